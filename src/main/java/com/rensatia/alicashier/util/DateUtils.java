/*
 * Converts between the date and time text forms the app exchanges and shows: compact
 * yyyyMMddHHmmss stamps with or without a zone offset, yyyy-MM-dd, day-first dd/MM/yyyy, and slash
 * forms for receipts. Most parsers report bad input as null or 0 rather than throwing, and most
 * formatters turn a null date into null, so failures surface as null text. GMT+8 output is
 * produced in two ways. shiftTimeZone moves the instant by the raw offset difference, so a
 * formatter in the device zone prints GMT+8 wall time. Other methods instead set GMT+8 on the
 * formatter itself. No formatter is kept in a field; each call builds its own.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Raw offset excludes daylight saving, so this is the standard offset all year. A GMT+8 zone
     * gives 28800000 / 60000 = 480, and zones west of Greenwich give negative values.
     */
    public static String getTimezoneOffsetMinutes() {
        return String.valueOf(TimeZone.getDefault().getRawOffset() / 60000);
    }

    /**
     * Parses in the device zone; any failure, including null input, is printed and returned as 0,
     * so 0 doubles as the failure value.
     */
    public static long parseToMillis(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * The result is moved so that formatting it in the device zone prints GMT+8 wall time; on a
     * GMT+0 device, 10:00 becomes a Date that prints 18:00.
     */
    public static Date toGmt8(Date localDate) {
        return shiftTimeZone(localDate, getDefaultTimeZone(), TimeZone.getTimeZone("GMT+8"));
    }

    public static String getDateTimeOrNow(String dateTime) {
        // Null or empty input becomes the current GMT+8 time in yyyy-MM-dd HH:mm:ss; any other
        // text is returned unchanged without checking its form.
        return TextUtils.isEmpty(dateTime) ? formatNowGmt8("yyyy-MM-dd HH:mm:ss") : dateTime;
    }

    public static String getWeekdayName(Context context, String date) {
        Date parsed = null;
        try {
            parsed = new SimpleDateFormat("dd/MM/yyyy").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The English locale keeps the day names fixed, so the switch matches whatever the device
        // language is; the localized text then comes from string resources.
        String weekDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(parsed);
        switch (weekDay) {
            case "Monday":
                return context.getString(R.string.weekday_monday);
            case "Tuesday":
                return context.getString(R.string.weekday_tuesday);
            case "Wednesday":
                return context.getString(R.string.weekday_wednesday);
            case "Thursday":
                return context.getString(R.string.weekday_thursday);
            case "Friday":
                return context.getString(R.string.weekday_friday);
            case "Saturday":
                return context.getString(R.string.weekday_saturday);
            case "Sunday":
                return context.getString(R.string.weekday_sunday);
            default:
                return weekDay;
        }
    }

    public static boolean isToday(String date) {
        Date today = new Date(System.currentTimeMillis());
        // Compares dd/MM/yyyy text in the device zone, so the argument must be in that exact
        // zero-padded day-first form to ever match.
        return new SimpleDateFormat("dd/MM/yyyy").format(today).equals(date);
    }

    public static String toSlashDate(String serverDate) {
        // Only dashes are replaced and the field order is kept, so yyyy-MM-dd becomes yyyy/MM/dd.
        return (serverDate == null || serverDate.isEmpty()) ? "" : serverDate.replace("-", "/");
    }

    public static Date parseDateWithZone(String compactWithZone) {
        // ZZZZ reads an offset such as +0800 after the 14 digits, and that offset fixes the
        // instant; text without it fails to parse and yields null.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssZZZZ");
        format.setTimeZone(TimeZone.getDefault());
        try {
            return format.parse(compactWithZone);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseCompactDateTime(String compact) {
        // The 14 digits are read as device-local time; a parse failure gives null.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return format.parse(compact);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toCompactDate(String date) {
        Date compactDate = null;
        // Lenient parsing rolls an out-of-range day into the next month instead of failing;
        // unparseable text leaves the date null, which formatCompactDate passes on as null.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            compactDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatCompactDate(compactDate);
    }

    public static String toIsoDateGmt8(String slashDate) {
        Date compactDate = null;
        // Midnight of the parsed day is shifted toward GMT+8 before formatting. On a GMT+10 device
        // the offset is 10h − 8h = 2h, so midnight moves to 22:00 and the result is the previous
        // day. On a device at GMT+8 or further west, the day is kept.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            compactDate = format.parse(slashDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatIsoDateGmt8(compactDate);
    }

    public static String convertGmt8ToLocal(String gmt8date) {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parses as GMT+8 and formats in the device zone, so 18:00 in GMT+8 reads 10:00 on a GMT+0
        // device; unparseable text gives an empty string, not null.
        local.setTimeZone(Calendar.getInstance().getTimeZone());
        SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date = new Date();
        try {
            date = gmt8.parse(gmt8date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return local.format(date);
    }

    // Moves the instant by the raw offset difference between the two zones
    public static Date shiftTimeZone(Date date, TimeZone fromTz, TimeZone toTz) {
        Date local = null;
        // A null date yields null.
        if (date != null) {
            // Only raw offsets are used, so daylight saving plays no part. From GMT+0 to GMT+8 the
            // offset is −8h, and subtracting it adds eight hours.
            int offset = fromTz.getRawOffset() - toTz.getRawOffset();
            local = new Date(date.getTime() - ((long) offset));
        }
        return local;
    }

    public static String formatSlashDateTimeFromString(String compactOrIso) {
        // Null or empty text is returned as it came. Otherwise the text must carry a zone offset,
        // and a parse failure gives null; the next two methods keep the same rule.
        return !TextUtils.isEmpty(compactOrIso) ? formatSlashDateTime(parseDateWithZone(compactOrIso)) : compactOrIso;
    }

    public static String formatDateOnlyFromString(String compactOrIso) {
        return !TextUtils.isEmpty(compactOrIso) ? formatDateDmy(parseDateWithZone(compactOrIso)) : compactOrIso;
    }

    public static String formatTimeOnlyFromString(String compactOrIso) {
        return !TextUtils.isEmpty(compactOrIso) ? formatTime(parseDateWithZone(compactOrIso)) : compactOrIso;
    }

    public static String formatIsoDateFromString(String compactOrIso) {
        // The text goes to toIsoDateGmt8, so it must be day-first dd/MM/yyyy rather than a compact
        // stamp.
        return !TextUtils.isEmpty(compactOrIso) ? toIsoDateGmt8(compactOrIso) : compactOrIso;
    }

    public static String formatTimeDateGmt8FromString(String compactOrIso) {
        // This and the next two methods read zone-less yyyyMMddHHmmss as device time, then shift
        // it to GMT+8 for display; bad text gives null.
        return !TextUtils.isEmpty(compactOrIso) ? formatTimeDateGmt8(parseCompactDateTime(compactOrIso)) : compactOrIso;
    }

    public static String formatDateGmt8FromString(String compactOrIso) {
        return !TextUtils.isEmpty(compactOrIso) ? formatDateGmt8(parseCompactDateTime(compactOrIso)) : compactOrIso;
    }

    public static String formatTimeGmt8FromString(String compactOrIso) {
        return !TextUtils.isEmpty(compactOrIso) ? formatTimeGmt8(parseCompactDateTime(compactOrIso)) : compactOrIso;
    }

    public static String formatSlashDateTime(Date date) {
        // Each formatter from here to formatDateDmyAlt returns null for a null date instead of
        // throwing.
        return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
    }

    public static String formatDateDmy(Date date) {
        return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    private static String formatTime(Date date) {
        return date == null ? null : new SimpleDateFormat("HH:mm:ss").format(date);
    }

    public static String formatSlashDateTimeLegacy(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
    }

    public static String formatCompactDateTimeWithZone(Date date) {
        // Z writes an offset such as +0800 after the digits, which is the form parseDateWithZone
        // reads back.
        return date == null ? null : new SimpleDateFormat("yyyyMMddHHmmssZ").format(date);
    }

    public static String formatIsoDateGmt8(Date date) {
        // This and the other GMT+8 formatters shift the date with toGmt8, then format in the
        // device zone.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(toGmt8(date));
    }

    public static String formatIsoDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatTimeDateGmt8(Date date) {
        return date == null ? null : new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(toGmt8(date));
    }

    public static String formatDateGmt8(Date date) {
        return date == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(toGmt8(date));
    }

    public static String formatCompactDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyyMMdd").format(date);
    }

    private static String formatTimeGmt8(Date date) {
        return date == null ? null : new SimpleDateFormat("HH:mm:ss").format(toGmt8(date));
    }

    public static String formatDateDmyAlt(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public static String getCurrentCompactTimestamp() {
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // GMT+8 is set on the formatter here instead of shifting the instant.
        localFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return localFormat.format(new Date());
    }

    public static String formatNowGmt8(String pattern) {
        SimpleDateFormat localFormat = new SimpleDateFormat(pattern);
        localFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return localFormat.format(new Date());
    }

    public static String getCurrentTimestampWithZone() {
        // Relies on the device zone and default locale implicitly; the next method sets both
        // explicitly.
        return new SimpleDateFormat("yyyyMMddHHmmssZ").format(new Date());
    }

    public static String getCurrentTimestampLocal() {
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.getDefault());
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(new Date());
    }

    public static String getCurrentIsoTimestampGmt8() {
        // 'T' is a literal separator, SSS adds milliseconds and ZZ adds an offset such as +0800.
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        localFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return localFormat.format(new Date());
    }

    public static String formatParsedTimeGmt8(String dateTime) {
        // Unparseable text makes both steps return null, and the current time is then printed in
        // the device zone without the GMT+8 shift.
        Date date = toGmt8(parseDateTime(dateTime));
        return new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(date == null ? new Date() : date);
    }

    /**
     * The time a receipt was printed, e.g. "2021/01/19 18:05".
     */
    public static String formatDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
    }

    /**
     * A transaction's time as a receipt shows it, e.g. "2021/01/19 18:05:12".
     */
    public static String formatDisplayTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
    }

    /**
     * The settlement time on a report, with seconds.
     */
    public static String formatSettleTime(Date date) {
        return formatDisplayTime(date);
    }

    /**
     * A summary's "yyyyMMdd" day as "yyyy/MM/dd"; any other text is returned unchanged.
     */
    public static String formatStatDate(String statDate) {
        try {
            // Parsing accepts text that merely begins with a valid day; any failure, including
            // null input, returns the input unchanged.
            return new SimpleDateFormat("yyyy/MM/dd").format(new SimpleDateFormat("yyyyMMdd").parse(statDate));
        } catch (Exception e) {
            return statDate;
        }
    }

    /**
     * A report's "dd/MM/yyyy" day as "yyyy/MM/dd"; any other text is returned unchanged.
     */
    public static String formatReportDate(String date) {
        try {
            // Follows the same fallback rule as formatStatDate, but with day-first input.
            return new SimpleDateFormat("yyyy/MM/dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
