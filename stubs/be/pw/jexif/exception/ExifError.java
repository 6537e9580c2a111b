// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves.
package be.pw.jexif.exception;

/**
 * An error that exiftool itself reported.
 */
public class ExifError extends Exception {

    public ExifError(String message) {
        super(message);
    }
}
