// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves.
package be.pw.jexif.exception;

/**
 * exiftool could not be run or talked to.
 */
public class JExifException extends Exception {

    public JExifException(String message, Throwable cause) {
        super(message, cause);
    }
}
