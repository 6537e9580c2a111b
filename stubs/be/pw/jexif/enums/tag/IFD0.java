// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves.
package be.pw.jexif.enums.tag;

public enum IFD0 implements Tag {
    IMAGEDESCRIPTION
}
