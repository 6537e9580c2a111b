/*
 * Runs one ExifTool session over a list of pictures. It points JExifTool at the configured
 * executable and reads each file's tags in list order. For each file it passes the
 * DateTimeOriginal value, the tag info, the path and a zero-based index to the callback, and it
 * stops the tool at the end.
 */
package de.cylario.picture;

import be.pw.jexif.JExifInfo;
import be.pw.jexif.JExifTool;
import be.pw.jexif.enums.DateTag;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

public class JExifToolWrapperImpl implements Loggable, JExifToolWrapper {

    private final Path exifToolExecutable;

    public JExifToolWrapperImpl(Path exifToolExecutable) {
        if (exifToolExecutable == null) {
            throw new IllegalArgumentException("please provide the executable " +
                    "that should be used to set jpeg metadata!");
        }
        this.exifToolExecutable = exifToolExecutable;
    }

    @Override
    public void execute(Consumer<Exception> exceptionConsumer, List<Path> pictures, JExifInfoConsumer<String, JExifInfo, Path> dateTimeOriginalJExifInfoConsumer) {
        try {
            // System properties are JVM-wide, so any JExifTool created later in this process also
            // gets this executable and UTF-8.
            System.setProperty("exiftool.path", exifToolExecutable.toAbsolutePath().toString());
            System.setProperty("exiftool.cli.encoding", "UTF-8");
            JExifTool exifTool = new JExifTool();
            try {
                int runningIndex = 0;
                for (Path picture : pictures) {
                    JExifInfo info = exifTool.getInfo(picture.toFile());
                    String dateTimeOriginal = info.getTagValue(DateTag.DATETIMEORIGINAL.getTag());
                    dateTimeOriginalJExifInfoConsumer.manipulateExif(dateTimeOriginal, info, picture, runningIndex++);
                }
            } finally {
                exifTool.stop();
            }
        } catch (Exception ex) {
            logger().error("Exception:", ex);
            exceptionConsumer.accept(ex);
        }
    }
}
