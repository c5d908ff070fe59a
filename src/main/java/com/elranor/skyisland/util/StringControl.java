/*
 * Text helpers: one trims a string by byte count, the other formats a date relative to a reference
 * date using localized string resources.
 */
package com.elranor.skyisland.util;

import android.content.Context;

import com.elranor.skyisland.app.R;

import java.util.Date;

public class StringControl {

    public static String subStringByByte(String orignal, int subcount) {
        String reStr = "";
        int reInt = 0;
        if (orignal == null) {
            return "";
        }
        char[] tempChar = orignal.toCharArray();
        // The limit is checked before each char is added, so the last char may push past subcount:
        // with UTF-8 as the default charset, "ab中" and subcount 3 count 1, 2, then 5 bytes and
        // return all three chars. A subcount of 0 or less returns the empty string.
        for (int kk = 0; (kk < tempChar.length && subcount > reInt); kk++) {
            String s1 = String.valueOf(tempChar[kk]);
            byte[] b = s1.getBytes();
            reInt += b.length;
            reStr += tempChar[kk];
        }
        return reStr;
    }

    /*
    *根据日期显示相对于当前的时间
     */
    @SuppressWarnings("deprecation")
    public static String wisdomForTime(Context context, Date date, Date today) {


        int year, month, day, hour, minutes, tMonth, tYear, tDay, thours, tminutes;
        year = date.getYear();
        month = date.getMonth();
        day = date.getDate();
        hour = date.getHours();
        minutes = date.getMinutes();
        tDay = today.getDate();
        tYear = today.getYear();
        tMonth = today.getMonth();
        thours = today.getHours();
        tminutes = today.getMinutes();
        String dateString = "";

        // Minutes are zero-padded (5 becomes "05"); the hour is not.
        String fenzhong = "";
        if (minutes < 10) {
            fenzhong = "0" + minutes;
        } else {
            fenzhong += minutes;
        }
        if (year == tYear) {
            if (tMonth == month) {
                // Only dates in the same year and month reach here, so a date on the last day of
                // the previous month shows as month and day, not yesterday; a date later in the
                // month than today yields an empty string.
                if (tDay - day == 1) {
                    dateString += context.getResources().getString(R.string.yesterday) + " " + hour + ":" + fenzhong;
                } else if (tDay - day == 0) {
                    // Within the last hour, whole minutes elapsed are shown; for example, 14:05
                    // against 14:47 gives 42.
                    if (today.getTime() - date.getTime() < 60 * 60 * 1000) {
                        int minuteInt = (int) ((today.getTime() - date.getTime()) / (60 * 1000));
                        String minuteStrings = context.getResources().getString(R.string.fenzhongqian);
                        // A plural form is used only when the singular resource differs from the
                        // Chinese text and more than one minute has passed.
                        if (!context.getResources().getString(R.string.fenzhongqian).equals("分钟前") && minuteInt > 1) {
                            minuteStrings = context.getResources().getString(R.string.fenzhongqians);
                        }
                        dateString += minuteInt + " " + minuteStrings;
                    } else {
                        dateString += context.getResources().getString(R.string.today) + " " + hour + ":" + fenzhong;
                    }
                } else if (tDay - day > 1) {
                    dateString += (month + 1) + context.getResources().getString(R.string.month) + day + context.getResources().getString(R.string.day) + hour + ":" + fenzhong;
                }
            } else {
                dateString += (month + 1) + context.getResources().getString(R.string.month) + day + context.getResources().getString(R.string.day) + hour + ":" + fenzhong;
            }
        } else {
            // Date.getYear() counts from 1900
            dateString += (year + 1900) + context.getResources().getString(R.string.year) + (month + 1) + context.getResources().getString(R.string.month) + day + context.getResources().getString(R.string.day) + hour + ":" + fenzhong;
        }

        return dateString;
    }
}
