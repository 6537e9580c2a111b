/*
 * File-name conventions from which a date can be read. Each constant carries a display name, a
 * regex whose first group holds the date, and the format used to parse that group.
 */
package de.cylario.picture;

import java.util.Arrays;
import java.util.regex.Pattern;

enum PatternType implements ExtractDateService {
    /**
     * The greedy leading .* makes group 1 the text between the last two hyphens, so a-b-c-d yields
     * c. That text must be eight digits in year, month, day order.
     */
    WHATS_APP("WhatsApp", Pattern.compile(".*-(.*)-.*"), "yyyyMMdd");

    private final String patternName;
    private final Pattern pattern;
    private final String dateFormat;

    PatternType(String patternName, Pattern pattern, String dateFormat) {
        MyAsserts.assertNotEmpty("please provide a patternName", patternName);
        MyAsserts.assertNotEmpty("please provide a date format that should be used for parsing the date", dateFormat);
        MyAsserts.assertNotNull("please provide a regex pattern", pattern);
        this.patternName = patternName;
        this.pattern = pattern;
        this.dateFormat = dateFormat;
    }

    public String getPatternName() {
        return patternName;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * An unknown or null name falls back to WHATS_APP instead of failing.
     */
    public static PatternType fromName(String name) {
        return Arrays.stream(PatternType.values())
                .filter(v -> v.getPatternName().equals(name))
                .findFirst()
                .orElse(WHATS_APP);
    }
}
