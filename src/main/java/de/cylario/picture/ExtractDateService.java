/*
 * Turns a file name into a date. The implementor supplies a regex and a DateTimeFormatter pattern,
 * and extractDate parses the regex's first capture group into a date at midnight.
 */
package de.cylario.picture;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

interface ExtractDateService extends Loggable {

    default LocalDateTime extractDate(String fileName) {
        Matcher matcher = this.getPattern().matcher(fileName);
        // find lets the pattern match anywhere in the name. No match raises NotParsableException,
        // while a match that is not a valid date raises the formatter's parse exception.
        if (matcher.find()) {
            String datePart = matcher.group(1);
            logger().debug("group 1: {}", datePart);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(getDateFormat());
            LocalDate result = LocalDate.parse(datePart, dateFormatter);
            return result.atStartOfDay();
        } else {
            throw new NotParsableException("filename '" + fileName + "' could not be parsed by regex '" + getPattern().pattern() + "'");
        }
    }

    Pattern getPattern();

    String getDateFormat();
}
