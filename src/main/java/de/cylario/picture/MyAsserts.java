/*
 * Argument checks that throw IllegalArgumentException with the given message. One rejects null;
 * the other rejects null or empty strings but accepts blank ones.
 */
package de.cylario.picture;

import org.apache.commons.lang3.StringUtils;

class MyAsserts {

    static void assertNotNull(String message, Object objectToTest) {
        if (objectToTest == null) {
            throw new IllegalArgumentException(message);
        }
    }

    static void assertNotEmpty(String message, String stringToTest) {
        if (StringUtils.isEmpty(stringToTest)) {
            throw new IllegalArgumentException(message);
        }
    }
}
