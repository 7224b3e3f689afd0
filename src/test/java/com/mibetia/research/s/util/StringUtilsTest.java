/*
 * Pins StringUtils' expected outputs as fixed input and output pairs. The checks cover phone and
 * email checks, byte-size labels, masking the middle of a string, durations in Chinese units, and
 * padding to two digits.
 */
package com.mibetia.research.s.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text rules the forms and the Me tab rest on.
 */
public class StringUtilsTest {

    @Test
    public void mobileNumbersAndEmails() {
        assertTrue(StringUtils.isMobile("13800000001"));
        assertTrue(StringUtils.isMobile("19912345678"));
        assertFalse(StringUtils.isMobile("12800000001"));
        assertFalse(StringUtils.isMobile("1380000000"));
        assertFalse(StringUtils.isMobile("138000000012"));
        assertTrue(StringUtils.isEmail("stu.one@school.example.cn"));
        assertFalse(StringUtils.isEmail("stu@school"));
        assertFalse(StringUtils.isEmail("13800000001"));
    }

    @Test
    public void printSizeStepsThroughTheUnitsRoundingDown() {
        assertEquals("1023.0B", StringUtils.getPrintSize(1023));
        assertEquals("1.5KB", StringUtils.getPrintSize(1536));
        // 2047 / 1024 is 1.999..., so the expected "1.99KB" means extra decimals are cut off, not
        // rounded.
        assertEquals("1.99KB", StringUtils.getPrintSize(2047));
        assertEquals("1.5MB", StringUtils.getPrintSize(1024 * 1536));
        // The 2L keeps the product a long, since 2 * 1024 * 1024 * 1024 is past the int maximum.
        assertEquals("2.0GB", StringUtils.getPrintSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void hiddenStrFormatTimeAndAppendString() {
        assertEquals("138****5678", StringUtils.hiddenStr("13812345678", 3, 4, null));
        // Masking goes by position, not by matching text. The first three characters stay, the
        // next four become *, and the rest stays, even though 138 recurs.
        assertEquals("138****3800", StringUtils.hiddenStr("13813813800", 3, 4, null));
        // Spaces around the number are expected to be dropped before the first three characters
        // are counted.
        assertEquals("138****5678", StringUtils.hiddenStr(" 13812345678 ", 3, 4, null));
        assertEquals("a#c", StringUtils.hiddenStr("abc", 1, 1, "#"));
        assertEquals("5", StringUtils.hiddenStr("5", 0, 0, null));
        assertEquals("59秒", StringUtils.getFormatTime(59));
        assertEquals("1分0秒", StringUtils.getFormatTime(60));
        assertEquals("1小时2分5秒", StringUtils.getFormatTime(3725));
        assertEquals("00", StringUtils.appendString(null));
        assertEquals("05", StringUtils.appendString("5"));
        assertEquals("12", StringUtils.appendString("12"));
    }
}
