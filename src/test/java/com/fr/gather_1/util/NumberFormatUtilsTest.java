package com.fr.gather_1.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFormatUtilsTest {

    @Test
    public void keywordMatchIgnoresCaseAndNull() {
        assertTrue(NumberFormatUtils.containsKeyword("AB2024001", "b20"));
        assertFalse(NumberFormatUtils.containsKeyword("AB2024001", "c"));
        assertFalse(NumberFormatUtils.containsKeyword(null, "b"));
    }
}
