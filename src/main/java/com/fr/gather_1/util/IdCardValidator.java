/*
 * Checks an 18-character identity number in order: length, digit pattern, two-digit region prefix,
 * birth date in characters 7 to 14, then the weighted check character. The first step that fails
 * returns false.
 */
package com.fr.gather_1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class IdCardValidator {

    public static boolean isValid(String idNo) {
        if (idNo==null || idNo.length() != 18) {
            return false;
        }

        char[] code = new char[]{ '1', '0', 'X', '9', '8', '7', '6', '5',
                '4', '3', '2' }; // 最后一位（18位）有效数字
        long multiplyAfterAddUp = 0; // ∑aiki

        // 前17位全部为数字
        boolean match = Pattern.matches("^\\d{17}(\\d|X)$", idNo);
        // The pattern allows only an uppercase X as the last character, so a lowercase x fails
        // here.
        if (!match) {
            return false;
        }

        // 省、市代码错误
        String provOrCity = idNo.substring(0, 2);
        String provOrCityList = "11,12,13,14,15,21,22,23,31,32,33,34,"
                + "35,36,37,41,42,43,44,45,46,50,51,52,"
                + "53,54,61,62,63,64,65,71,81,82,91";
        // Each entry is two digits between commas, and provOrCity holds only digits, so contains
        // can match only a whole entry. For example, "10" is absent and is rejected.
        if (!provOrCityList.contains(provOrCity)) {
            return false;
        }

        // 日期超出有效期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Constants.LOCALE);
        // Month 13 or day 32 fails to parse instead of rolling over into a valid date.
        dateFormat.setLenient(false);
        Date birthDay;
        Date minBirthDay;
        Date maxBirthDay;
        try {
            birthDay = dateFormat.parse(idNo.substring(6, 14));
            minBirthDay = dateFormat.parse("19000101"); // 最小出生日期
            // Formatting today and parsing it back drops the time of day, giving today at
            // midnight. A birth date equal to today is therefore not after it, and it passes.
            maxBirthDay = dateFormat.parse(dateFormat.format(new Date()));  // 当前日期
            if (birthDay.before(minBirthDay) || birthDay.after(maxBirthDay)) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }

        // 验证最后一位
        for (int i = 0; i < 17; i++) {
            // The weight is 2^(17-i) mod 11: 7 for the first digit (131072 mod 11) and 2 for the
            // seventeenth. The compound assignment narrows the double product back into the long
            // sum.
            multiplyAfterAddUp += Integer.valueOf(idNo.substring(i, i + 1))
                    * (Math.pow(2, 17 - i) % 11);
        }
        // The sum mod 11 indexes code, so a remainder of 2 requires 'X' and a remainder of 0
        // requires '1'.
        if (idNo.charAt(17) != code[(int) (multiplyAfterAddUp % 11)]) {
            return false;
        }

        return true;
    }
}
