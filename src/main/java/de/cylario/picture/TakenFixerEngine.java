/*
 * Fills in a missing EXIF original date for JPEG pictures, using a date encoded in each file name.
 * executeInternal validates the input, collects the JPEGs from the configured directories and
 * hands them to the exif tool wrapper. The wrapper calls fixDateTaken for each picture with its
 * current original date, its EXIF handle and a running index. Pictures that already carry a date
 * are only reported. The rest get a date parsed with the chosen pattern, optionally moved to noon
 * and spread by the index, which is written only when not simulating.
 */
package de.cylario.picture;

import be.pw.jexif.JExifInfo;
import be.pw.jexif.enums.DateTag;
import be.pw.jexif.exception.ExifError;
import be.pw.jexif.exception.JExifException;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.function.Consumer;

import javafx.concurrent.Task;

public class TakenFixerEngine extends AbstractImageManipulationEngine implements Loggable {

    //constants
    private static final String SIMPLE_DATE_FORMAT_PATTERN_FOR_METADATA = "yyyy:MM:dd HH:mm:ss";


    private final boolean alignToNoon;
    /**
     * When set, each picture's date is shifted by its running index in seconds, so pictures
     * sharing one file-name date still get distinct, ordered timestamps.
     */
    private final boolean incrementOneSecondPerPicture;
    private final PatternType dateFormatPatternForFile;

    public TakenFixerEngine(List<Path> directoriesToScan, JExifToolWrapper jExifToolWrapper, boolean simulate, PatternType dateFormatPatternForFile, boolean alignToNoon, boolean incrementOneSecondPerPicture, Task<Void> runAfterExecution, Consumer<String> logConsumer) {
        super(directoriesToScan, jExifToolWrapper, simulate, runAfterExecution, logConsumer);
        MyAsserts.assertNotNull("please provide a pattern how to parse the filename!", dateFormatPatternForFile);
        this.dateFormatPatternForFile = dateFormatPatternForFile;
        this.alignToNoon = alignToNoon;
        this.incrementOneSecondPerPicture = incrementOneSecondPerPicture;
    }

    @Override
    protected void executeInternal(boolean simulate, Runnable runAfterExecution) {
        try {
            checkFiles();
            final List<Path> pictures = getJpegFilesFromDirectory(directoriesToScan);


            final DateTimeFormatter dateTimeFormatterForTag = DateTimeFormatter.ofPattern(SIMPLE_DATE_FORMAT_PATTERN_FOR_METADATA);
            // The formatter is built once and captured by the callback, so every picture in the
            // batch is formatted the same way.
            jExifToolWrapper.execute(this::showExceptionOnGui, pictures, (dateTimeOriginal, info, picture, runningIndex) -> fixDateTaken(simulate, dateTimeFormatterForTag, dateTimeOriginal, info, picture, runningIndex));
        } catch (final Exception ex) {
            // Any failure during setup or inside the wrapper ends the whole run and is reported
            // both to the log and on the GUI.
            logger().error("Exception:", ex);
            showExceptionOnGui(ex);
        }
    }

    private void fixDateTaken(boolean simulate, DateTimeFormatter dateTimeFormatterForTag, String dateTimeOriginal, JExifInfo info, Path picture, int runningIndex) {
        if (dateTimeOriginal != null) {
            final String existingDateMessage = "file '" + picture.toAbsolutePath() + "' - date taken: '" + dateTimeOriginal + "' - no action needed here!";
            logToTextPresenter(existingDateMessage);
            logger().info(existingDateMessage);
        }
        // Only this branch writes. The catch below keeps an unparsable file name or a failing tag
        // write from propagating out of the callback, and shows the error text instead.
        if (dateTimeOriginal == null) {
            final String fileName = picture.getFileName().toString();
            try {
                final LocalDateTime dateTimeFromFilenameAsDate =
                        dateFormatPatternForFile.extractDate(fileName);
                // Worked example: a file-name date of 2020-05-03 08:15:30 with noon alignment
                // becomes 12:00:30. With running index 3 it becomes 12:00:33, written as
                // 2020:05:03 12:00:33.
                LocalDateTime dateForTagging = alignToNoon(dateTimeFromFilenameAsDate);
                if (incrementOneSecondPerPicture) {
                    dateForTagging = dateForTagging.plusSeconds(runningIndex);
                }
                final String metaInfoDate = dateTimeFormatterForTag.format(dateForTagging);
                final String message = "file '" + picture.toAbsolutePath() + "' - date taken " + (simulate ? "would" : "will") + " be set to '" + metaInfoDate + "'";
                logToTextPresenter(message);
                logger().info(message);
                if (!simulate) {
                    info.setTagValue(DateTag.DATETIMEORIGINAL.getTag(), metaInfoDate);
                }
            } catch (ExifError | JExifException | NotParsableException | DateTimeParseException e) {
                logToTextPresenter(e.getMessage());
                logger().error("Exception:", e);
            }
        }
    }

    /**
     * Only hour and minute are replaced, so the seconds and nanoseconds parsed from the file name
     * survive. With the flag off the date is returned unchanged.
     */
    private LocalDateTime alignToNoon(LocalDateTime dateTimeFromFilenameAsDate) {
        return alignToNoon ? dateTimeFromFilenameAsDate.withHour(12).withMinute(0) : dateTimeFromFilenameAsDate;
    }


}
