package com.fr.gather_1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFormatUtilsTest {

    @Test
    public void padsWithZerosWithoutTruncating() {
        assertEquals("05", NumberFormatUtils.padZero(5, 2));
        assertEquals("00", NumberFormatUtils.padZero(0, 2));
        assertEquals("59", NumberFormatUtils.padZero(59, 2));
        assertEquals("125", NumberFormatUtils.padZero(125, 2));
    }

    @Test
    public void keywordMatchIgnoresCaseAndNull() {
        assertTrue(NumberFormatUtils.containsKeyword("AB2024001", "b20"));
        assertFalse(NumberFormatUtils.containsKeyword("AB2024001", "c"));
        assertFalse(NumberFormatUtils.containsKeyword(null, "b"));
    }
}
