package com.fr.gather_1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void convertsBetweenPatterns() {
        assertEquals("1980/3/15", DateFormatter.convert("19800315", "yyyyMMdd", "yyyy/M/d"));
        assertEquals("19800315", DateFormatter.convert("1980/3/15", "yyyy/M/d", "yyyyMMdd"));
        assertEquals("2024年1月9日", DateFormatter.convert("20240109235959", "yyyyMMddHHmmss", "yyyy年M月d日"));
    }

    @Test
    public void emptyOrInvalidInputGivesNull() {
        assertNull(DateFormatter.convert(null, "yyyyMMdd", "yyyy/M/d"));
        assertNull(DateFormatter.convert("", "yyyy/M/d", "yyyyMMdd"));
        assertNull(DateFormatter.convert("abc", "yyyy/M/d", "yyyyMMdd"));
        assertNull(DateFormatter.convert("19800230", "yyyyMMdd", "yyyy/M/d"));
    }

    @Test
    public void currentDateTimeIsFourteenDigits() {
        assertTrue(DateFormatter.getCurrentDateTime().matches("\\d{14}"));
    }
}
