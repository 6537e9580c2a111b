// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves.
package be.pw.jexif.enums.tag;

/**
 * An exiftool tag; exiftool takes its name in any case.
 */
public interface Tag {

    String name();
}
