// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves: it runs the real
// exiftool for each call.
package be.pw.jexif;

import be.pw.jexif.enums.tag.Tag;
import be.pw.jexif.exception.ExifError;
import be.pw.jexif.exception.JExifException;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tags of one picture, read once when it is created; exiftool's tag names ignore case.
 */
public class JExifInfo {

    private final JExifTool exifTool;
    private final File file;
    private final Map<String, String> tags = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    JExifInfo(JExifTool exifTool, File file) throws JExifException, ExifError {
        this.exifTool = exifTool;
        this.file = file;
        // -S prints a line "TagName: value" for each tag.
        for (String line : exifTool.run("-S", file.getAbsolutePath()).split("\n")) {
            int separator = line.indexOf(": ");
            if (separator > 0) {
                tags.put(line.substring(0, separator), line.substring(separator + 2));
            }
        }
    }

    /**
     * The value as exiftool prints it, or null when the picture has no such tag.
     */
    public String getTagValue(Tag tag) {
        return tags.get(tag.name());
    }

    /**
     * exiftool keeps its backup of the picture beside it, as name_original.
     */
    public void setTagValue(Tag tag, String value) throws ExifError, JExifException {
        exifTool.run("-" + tag.name() + "=" + value, file.getAbsolutePath());
        tags.put(tag.name(), value);
    }

    public Map<String, String> getAllTagsValues() {
        return tags;
    }
}
