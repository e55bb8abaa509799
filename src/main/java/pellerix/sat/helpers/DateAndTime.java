/*
 * Formats the current time and measures the gap between two stored timestamps, both through the
 * one pattern held by each instance.
 */
package pellerix.sat.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database stores them, "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class DateAndTime {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public String getDateTimeFormated() {
        return format.format(new Date());
    }

    public long getDateTimeDifferenceSeconds(String later, String earlier) throws ParseException {
        // Integer division drops the fraction, so a 1.9-second gap gives 1. A string not in the
        // pattern throws ParseException.
        return (format.parse(later).getTime() - format.parse(earlier).getTime()) / 1000;
    }
}
