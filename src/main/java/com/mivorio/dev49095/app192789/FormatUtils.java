/*
 * Formats durations, percentages and byte sizes as display strings, and narrows long to int with a
 * range check. Size formatting walks the index-aligned unitSizes and unitNames arrays and picks
 * the first, and so largest, 1024-based unit whose quotient is at least one.
 */
package com.mivorio.dev49095.app192789;

import java.util.Locale;

public final class FormatUtils
{
    /**
     * Ordered largest first; the final 1 lets any size of at least one byte match.
     */
    static final long[] unitSizes = new long[]{0x10000000000L, 0x40000000L, 0x100000L, 0x400L, 0x1L};
    static final String[] unitNames = new String[]{"TB", "GB", "MB", "KB", "bytes"};

    public static int toIntExact(final long value)
    {
        // Throws rather than truncating: 2^31 is rejected while 2^31 - 1 passes.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        return (int) value;
    }

    public static String formatTime(final int timeTotalSec)
    {
        // Zero and negative totals keep this default. 3725 seconds gives 1:02:05 and 125 gives
        // 2:05.
        String result = "0:00";
        if (timeTotalSec >= 3600)
        {
            final int timeHour = timeTotalSec / 3600;
            final int timeMin = timeTotalSec % 3600 / 60;
            final int timeSec = timeTotalSec % 60;
            result = String.format("%d:%02d:%02d", timeHour, timeMin, timeSec);
        }
        else if (timeTotalSec > 0)
        {
            final int timeMin = timeTotalSec / 60;
            final int timeSec = timeTotalSec % 60;
            result = String.format("%d:%02d", timeMin, timeSec);
        }
        return result;
    }

    public static String formatPercent(final int portion, final int total)
    {
        // Divides in double, so 1 of 3 gives 33%; a total of 0 prints Infinity or NaN rather than
        // throwing.
        return String.format("%.0f%%", (double) portion / total * 100.0);
    }

    public static String formatSizeRange(final long minSizeBytes, final long maxSizeBytes, final String pattern)
    {
        String result = "0 of <unknown> bytes";
        // The unit comes from the maximum and the minimum is scaled by the same unit. For example,
        // 1572864 of 3145728 bytes passes 1.5, 3.0 and MB to pattern. A maximum below one byte
        // keeps the default.
        double d = maxSizeBytes;
        for (int i = 0; i < unitSizes.length; i++)
        {
            final double v = d / unitSizes[i];
            if (v >= 1.0)
            {
                d = minSizeBytes;
                final double min = d / unitSizes[i];
                result = String.format(Locale.US, pattern, min, v, unitNames[i]);
                break;
            }
        }
        return result;
    }

    public static String formatSize(final long sizeBytes, final String pattern)
    {
        String result = "<unknown> bytes";
        double d = sizeBytes;
        for (int i = 0; i < unitSizes.length; i++)
        {
            final double v = d / unitSizes[i];
            if (v >= 1.0)
            {
                result = String.format(Locale.US, pattern, v, unitNames[i]);
                break;
            }
        }
        return result;
    }

    public static String formatMillis(final int timeMillis)
    {
        return formatTime(timeMillis / 1000);
    }
}
