package com.mivorio.dev49095.app192789;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an episode's date text: a feed's RFC 822 date, or a plain year-month-day or year.
 */
final class DateParser {

    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", "yyyy" };

    /**
     * Text that fits no pattern gives the start of the epoch, so callers always get a date.
     */
    static Date parse(String text) {
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // Try the next pattern.
            }
        }
        return new Date(0);
    }
}
