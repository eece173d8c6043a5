// Stand-in for the fuzzydateformatter library's FuzzyDateTimeFormatter: tells how long ago a date was, in English.
package si.gallevel.fuzzydateformatter;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FuzzyDateTimeFormatter {

    /**
     * Ignores the context and always answers in English; the library reads localized wording from
     * the context's resources.
     */
    public static String getTimeAgo(Context context, Date date) {
        long elapsed = System.currentTimeMillis() - date.getTime();
        long days = TimeUnit.MILLISECONDS.toDays(elapsed);
        if (days > 0) {
            return ago(days, "day");
        }
        long hours = TimeUnit.MILLISECONDS.toHours(elapsed);
        if (hours > 0) {
            return ago(hours, "hour");
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed);
        if (minutes > 0) {
            return ago(minutes, "minute");
        }
        return "just now";
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
