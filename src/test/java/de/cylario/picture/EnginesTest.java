/*
 * Tests the picture engines against the exiftool at /usr/bin/exiftool, on blank JPEGs created in a
 * fresh temp folder for each test. The helpers build each engine with the temp folder as its only
 * directory and log::add as its logger, so every message lands in the shared log list that the
 * assertions search. exiftool is also run directly, both to seed tags before an engine runs and to
 * read the tags back afterwards.
 */
package de.cylario.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the engines as TakenFixerGui joins them, with the real exiftool, on pictures in a temp folder.
 */
class EnginesTest {

    private static final Path EXIFTOOL = Path.of("/usr/bin/exiftool");

    @TempDir
    Path dir;

    /**
     * Collects each logged message for the current test; JUnit creates a new instance per test, so
     * the list starts empty each time.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    void fixDateTakenWritesTheDateFromTheFileNameAndKeepsExistingDates() throws Exception {
        jpeg("IMG-20190314-WA0001.jpg");
        jpeg("IMG-20190315-WA0002.jpg");
        exiftool("-overwrite_original", "-DateTimeOriginal=2001:02:03 04:05:06", jpeg("IMG-20200101-WA0003.jpg").toString());
        jpeg("holiday.jpg");
        TakenFixerEngine engine = takenFixer(false);
        List<Path> pictures = engine.getJpegFilesFromDirectory(List.of(dir));

        engine.execute();

        // The seconds of each written date are expected to be the picture's index in the list from
        // getJpegFilesFromDirectory, so the expectation follows that list's order. For example,
        // IMG-20190314-WA0001.jpg at index 0 gives charAt(11) = '4' and "2019:03:14 12:00:00". The
        // 2020 file keeps its seeded 2001 date, and holiday.jpg gets no date at all.
        for (int runningIndex = 0; runningIndex < pictures.size(); runningIndex++) {
            String name = pictures.get(runningIndex).getFileName().toString();
            String expected = name.startsWith("IMG-2019031")
                    ? "2019:03:1" + name.charAt(11) + " 12:00:0" + runningIndex
                    : name.startsWith("IMG-2020") ? "2001:02:03 04:05:06" : "";
            assertEquals(expected, dateTimeOriginal(pictures.get(runningIndex)), name);
        }
        assertTrue(log.contains("filename 'holiday.jpg' could not be parsed by regex '.*-(.*)-.*'"), log::toString);
        // The backup name follows exiftool's convention of writing name_original next to the
        // changed picture.
        assertTrue(Files.exists(dir.resolve("IMG-20190314-WA0001.jpg_original")));
    }

    @Test
    void fixDateTakenSimulationOnlyLogs() throws Exception {
        Path picture = jpeg("IMG-20190314-WA0001.jpg");

        takenFixer(true).execute();

        assertTrue(log.contains("file '" + picture + "' - date taken would be set to '2019:03:14 12:00:00'"), log::toString);
        assertEquals("", dateTimeOriginal(picture));
        // One file means the simulation run left neither a changed picture nor a backup behind.
        assertEquals(1, Files.list(dir).count());
    }

    @Test
    void copyKeywordsWritesThemToTheImageDescription() throws Exception {
        Path tagged = jpeg("tagged.jpg");
        exiftool("-overwrite_original", "-Keywords=beach", "-Keywords=sun", tagged.toString());
        Path untagged = jpeg("untagged.jpg");

        captionCopy(false).execute();

        // The two keywords are expected to be joined with ", " and written to both
        // ImageDescription and Description.
        assertEquals("beach, sun", exiftool("-s3", "-ImageDescription", tagged.toString()));
        assertEquals("beach, sun", exiftool("-s3", "-Description", tagged.toString()));
        assertTrue(log.contains("image file: " + untagged + "\n\tno keywords found for copying!!"), log::toString);
    }

    @Test
    void copyKeywordsSimulationOnlyLogs() throws Exception {
        Path tagged = jpeg("tagged.jpg");
        exiftool("-overwrite_original", "-Keywords=beach", tagged.toString());

        captionCopy(true).execute();

        assertTrue(log.stream().anyMatch(line -> line.contains("SIMULATION: would copy now keywords")), log::toString);
        assertEquals("", exiftool("-s3", "-ImageDescription", tagged.toString()));
        assertEquals(1, Files.list(dir).count());
    }

    @Test
    void cleanupDeletesOnlyTheBackups() throws Exception {
        Path picture = jpeg("a.jpg");
        // A hand-made backup stands in for one written by exiftool, and notes.txt checks that
        // other files are left alone.
        Path backup = Files.copy(picture, dir.resolve("a.jpg_original"));
        Path other = Files.writeString(dir.resolve("notes.txt"), "keep");

        new CleanupBackupEngine(List.of(dir), log::add).cleanUpFiles();

        assertFalse(Files.exists(backup));
        assertTrue(Files.exists(picture) && Files.exists(other));
        assertTrue(log.contains("delete backup file '" + backup + "'"), log::toString);
    }

    @Test
    void rulesThatTheJobsRestOn() {
        // The WhatsApp pattern yields only the day, at midnight, while the 12:00 time in the fix
        // test comes from the engine.
        assertEquals(LocalDateTime.of(2019, 3, 14, 0, 0), PatternType.WHATS_APP.extractDate("IMG-20190314-WA0001.jpg"));
        assertThrows(NotParsableException.class, () -> PatternType.WHATS_APP.extractDate("holiday.jpg"));
        // A null name falls back to the WhatsApp pattern.
        assertEquals(PatternType.WHATS_APP, PatternType.fromName(null));

        new CaptionCopyEngine(List.of(dir.resolve("missing")), new JExifToolWrapperImpl(EXIFTOOL), false, null, log::add).execute();
        // A missing directory is reported as the very first log line rather than thrown.
        assertEquals("directory '" + dir.resolve("missing") + "' doesn't exist", log.get(0));
    }

    private TakenFixerEngine takenFixer(boolean simulate) {
        return new TakenFixerEngine(List.of(dir), new JExifToolWrapperImpl(EXIFTOOL), simulate, PatternType.WHATS_APP, true, true, null, log::add);
    }

    private CaptionCopyEngine captionCopy(boolean simulate) {
        return new CaptionCopyEngine(List.of(dir), new JExifToolWrapperImpl(EXIFTOOL), simulate, null, log::add);
    }

    private Path jpeg(String name) throws IOException {
        Path picture = dir.resolve(name);
        // A blank 8x8 JPEG written by ImageIO carries no EXIF dates or keywords, so an empty
        // read-back means nothing was written.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture.toFile());
        return picture;
    }

    private static String dateTimeOriginal(Path picture) throws Exception {
        return exiftool("-s3", "-DateTimeOriginal", picture.toString());
    }

    /**
     * stderr is merged into the output so exiftool's error text becomes the message of a failed
     * exit-code check; with -s3, a missing tag reads back as "".
     */
    private static String exiftool(String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of(EXIFTOOL.toString()));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), output);
        return output;
    }
}
