package gank.com.andriodgamesdk.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.Date;
import java.util.List;

public class TimeUtil {

    /** Seconds since the epoch. */
    public static int getSecondTimestampTwo(Date date) {
        return (int) (date.getTime() / 1000);
    }

    /**
     * Minutes the package was in the foreground between begin and end (milliseconds), from the
     * usage stats; 0 when there are none (or PACKAGE_USAGE_STATS is not granted).
     */
    public static float getConditionUsageStatsList(Context context, long begin, long end, String packageName) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> list = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, begin, end);
        long foreground = 0;
        for (UsageStats stats : list) {
            if (packageName.equals(stats.getPackageName())) {
                foreground += stats.getTotalTimeInForeground();
            }
        }
        return foreground / 60000f;
    }
}
