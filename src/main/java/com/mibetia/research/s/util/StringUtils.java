/*
 * Helpers for text checks and formatting: empty and URL tests, regex checks for integers, email
 * and mobile numbers, file size display, grade numerals, durations in Chinese units and masking
 * the middle of a string. Each method is static and independent of the others.
 */
package com.mibetia.research.s.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 检测是否为空
     *
     * @param src 待检测的字符串
     * @return true为空，false为不是
     */
    public static boolean isNullOrEmpty(String src) {
        return null == src || "".equals(src);
    }

    public static boolean isWebUrl(String imageUrl) {
        // A null argument throws NullPointerException.
        return imageUrl.startsWith("http://") || imageUrl.startsWith("https://");
    }

    public static boolean isInteger(String val) {
        // The digit part uses *, so the empty string and a lone sign also match.
        String eL = "^[-\\+]?[\\d]*$";
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(val);
        return m.matches();
    }

    public static boolean isEmail(String email) {
        // Accepts a local part of letters, digits, underscore, dash or dot, then either a domain
        // ending in two to four letters or a bracketed numeric address.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Pads a short string with one leading zero: "5" gives "05", null or "" gives "00", "12"
     * stays, and "123" becomes "0123".
     */
    public static String appendString(String str) {
        String s;
        if (StringUtils.isNullOrEmpty(str)) {
            s = "00";
        } else if (str.length() == 2) {
            s = str;
        } else {
            s = "0" + str;
        }
        return s;
    }


    /**
     * 手机号验证
     *
     * @param str               手机号
     */
    public static boolean isMobile(String str) {
        Pattern pattern = Pattern
                .compile("^[1](([3|5|8][\\d])|([4][5,6,7,8,9])|([6][5,6])|([7][3,4,5,6,7,8])|([9][8,9]))[\\d]{8}$"); // 验证手机号
        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }

    /**
     * Divides by 1024 per unit and truncates to two decimals: 1536 gives "1.5KB", and 500 gives
     * "500.0B" because the value is a double.
     */
    public static String getPrintSize(long filesize) {
        double size = filesize;
        //如果字节数少于1024，则直接以B为单位
        if (size < 1024) {
            return String.valueOf(size) + "B";
        }
        //逐级除以1024，保留两位小数（舍去多余位）
        double kb = new BigDecimal(size / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (kb < 1024) {
            return String.valueOf(kb) + "KB";
        }
        double mb = new BigDecimal(kb / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        if (mb < 1024) {
            return String.valueOf(mb) + "MB";
        }
        return String.valueOf(new BigDecimal(mb / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()) + "GB";
    }

    public static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // The size comes from the stream's available count; a missing file gives zero.
                size = fis.available();
            }
        }
        return size;
    }

    /**
     * Maps "1" to "9" to the Chinese numerals; any other id is returned unchanged, and null throws
     * in the switch.
     */
    public static String getGradeNameById(String id) {
        switch (id) {
            case "1":
                id = "一";
                break;
            case "2":
                id = "二";
                break;
            case "3":
                id = "三";
                break;
            case "4":
                id = "四";
                break;
            case "5":
                id = "五";
                break;
            case "6":
                id = "六";
                break;
            case "7":
                id = "七";
                break;
            case "8":
                id = "八";
                break;
            case "9":
                id = "九";
                break;
        }

        return id;
    }

    /**
     * 时间处理,有时长转换为时间显示
     *
     * @param time 秒数
     */
    public static String getFormatTime(int time) {
        String timeFormat = "";
        if (time < 60) {
            timeFormat = time + "秒";
        } else if (time >= 60 && time < 3600) {
            String fen = (time / 60) + "";
            String miao = (time % 60) + "";
            timeFormat = fen + "分" + miao + "秒";
        } else {
            String shi = (time / 3600) + "";
            String fen = ((time % 3600) / 60) + "";
            String miao = (time % 3600) % 60 + "";
            timeFormat = shi + "小时" + fen + "分" + miao + "秒";
        }
        return timeFormat;
    }

    /**
     * Keeps first characters at the start and lastIndex characters at the end and replaces the
     * rest with mark, one per character: "13812345678" with 3 and 4 gives "138****5678". The
     * length check runs before trimming, and substring throws if first plus lastIndex exceed the
     * trimmed length.
     */
    public static String hiddenStr(String str, Integer first, Integer lastIndex, String mark) {
        if (str.length() <= 1) {
            return str;
        }
        //替换的字符串
        if (mark == null) {
            mark = "*";
        }
        StringBuilder buffer = new StringBuilder();
        str = str.trim();
        String middle = str.substring(first, str.length() - lastIndex);
        for (int i = 0, len = middle.length(); i < len; i++) {
            buffer.append(mark);
        }
        // The middle is replaced at its own position, not where its text first occurs.
        str = new StringBuilder(str).replace(first, first + middle.length(), buffer.toString()).toString();
        return str;
    }


}
