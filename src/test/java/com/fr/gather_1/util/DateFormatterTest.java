package com.fr.gather_1.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void emptyOrInvalidInputGivesNull() {
        assertNull(DateFormatter.convert(null, "yyyyMMdd", "yyyy/M/d"));
        assertNull(DateFormatter.convert("", "yyyy/M/d", "yyyyMMdd"));
        assertNull(DateFormatter.convert("abc", "yyyy/M/d", "yyyyMMdd"));
        assertNull(DateFormatter.convert("19800230", "yyyyMMdd", "yyyy/M/d"));
    }
}
