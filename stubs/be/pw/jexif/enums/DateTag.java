// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves.
package be.pw.jexif.enums;

import be.pw.jexif.enums.tag.Tag;

public enum DateTag implements Tag {
    DATETIMEORIGINAL;

    public Tag getTag() {
        return this;
    }
}
