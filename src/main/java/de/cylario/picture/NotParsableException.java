/*
 * Unchecked exception thrown when a file name doesn't match a date regex.
 */
package de.cylario.picture;

class NotParsableException extends RuntimeException {

    NotParsableException(String message) {
        super(message);
    }
}
