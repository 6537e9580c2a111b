/*
 * Background JavaFX task that deletes backup files, meaning names ending in _original, from the
 * top level of each given folder. Each deletion is reported to both the log consumer and the
 * logger. A folder is skipped without any message if it is missing, is not a directory or is not
 * writable.
 */
package de.cylario.picture;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import javafx.concurrent.Task;

public class CleanupBackupEngine extends Task<Void> implements Loggable {

    private final List<Path> directoriesToCleanUp;
    /**
     * The glob *_original matches photo.jpg_original but not photo_original.jpg.
     */
    private final static String BACKUP_SUFFIX = "_original";
    private final Consumer<String> logConsumer;

    CleanupBackupEngine(List<Path> directoriesToCleanUp, Consumer<String> logConsumer) {
        // Only null is rejected; an empty list makes the task do nothing.
        if (directoriesToCleanUp == null) {
            throw new IllegalArgumentException("paths should not be empty");
        }
        this.directoriesToCleanUp = directoriesToCleanUp;
        this.logConsumer = logConsumer;
    }

    void cleanUpFiles() {
        directoriesToCleanUp.forEach(directoryToCleanUp -> {
            if (Files.exists(directoryToCleanUp) && Files.isDirectory(directoryToCleanUp)
                    && Files.isWritable(directoryToCleanUp)) {
                try (DirectoryStream<Path> backupFileStream = Files
                        .newDirectoryStream(directoryToCleanUp, "*" + BACKUP_SUFFIX)) {
                    logConsumer.accept("Start cleaning up files in directory: " + directoryToCleanUp.toAbsolutePath());
                    StreamSupport.stream(backupFileStream.spliterator(), false)
                            .forEach(backupFile -> {
                                String msg = "delete backup file '" + backupFile.toAbsolutePath() + "'";
                                logConsumer.accept(msg);
                                logger().info(msg);
                                try {
                                    // A failed delete is reported, and the loop moves on to the
                                    // next file.
                                    Files.delete(backupFile);
                                } catch (IOException deleteError) {
                                    logger().error("Exception", deleteError);
                                    String deletionFailedMsg = "deletion of file '" + backupFile.toAbsolutePath() + "' failed!";
                                    logConsumer.accept(deletionFailedMsg);
                                    logger().info(deletionFailedMsg);
                                }
                            });
                } catch(IOException ioException) {
                    logger().error("Exception", ioException);
                    logConsumer.accept(ioException.getMessage());
                    throw new RuntimeException("Exception during processing backup files");
                }
            }
        });
    }

    @Override
    protected Void call() throws Exception {
        cleanUpFiles();
        return null;
    }
}
