/*
 * Base for background jobs that process the JPEG files in chosen folders through a
 * JExifToolWrapper. As a JavaFX Task, call runs execute. execute passes the simulate flag to the
 * subclass's executeInternal and then starts the optional follow-up task on a new thread. The
 * helpers check the folders, list their JPEG files and send messages and stack traces to
 * logConsumer, which carries every report this class produces.
 */
package de.cylario.picture;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.concurrent.Task;

abstract class AbstractImageManipulationEngine extends Task<Void> {

    final List<Path> directoriesToScan;
    final JExifToolWrapper jExifToolWrapper;
    private final boolean simulate;
    private final Task<Void> runAfterExecution;
    private final Consumer<String> logConsumer;

    AbstractImageManipulationEngine(List<Path> directoriesToScan,
                                    JExifToolWrapper jExifToolWrapper,
                                    boolean simulate, Task<Void> runAfterExecution,
                                    Consumer<String> logConsumer) {
        MyAsserts.assertNotNull("please provide a directory that should be scanned!", directoriesToScan);
        this.directoriesToScan = directoriesToScan;
        this.jExifToolWrapper = jExifToolWrapper;
        this.simulate = simulate;
        this.runAfterExecution = runAfterExecution;
        this.logConsumer = logConsumer;
    }

    /**
     * runAfterExecution arrives here as a Runnable, but execute also starts it once this method
     * returns.
     */
    protected abstract void executeInternal(boolean simulate, Runnable runAfterExecution);

    public void execute() {
        executeInternal(simulate, runAfterExecution);
        // The follow-up starts only if executeInternal returns normally. It runs on its own
        // thread, not on the JavaFX application thread.
        if (runAfterExecution != null) {
            new Thread(runAfterExecution).start();
        }
    }

    @Override
    protected Void call() throws Exception {
        execute();
        return null;
    }

    /**
     * Stops at the first folder that is missing or not writable and throws a RuntimeException, so
     * the folders after it are not checked.
     */
    void checkFiles() {
        directoriesToScan.forEach(directoryToScan -> {
            if (!Files.exists(directoryToScan)) {
                throw new RuntimeException("directory '" + directoryToScan.toAbsolutePath()
                        + "' doesn't exist");
            }
            if (!Files.isWritable(directoryToScan)) {
                throw new RuntimeException("directory '" + directoryToScan.toAbsolutePath()
                        + "' is not readable");
            }
        });
    }

    List<Path> getJpegFilesFromDirectory(List<Path> directoriesToScan) throws IOException {
        List<Path> result = new ArrayList<>();
        directoriesToScan.forEach(directoryToScan -> {
            // The glob matches only names ending in .jpg or .jpeg that sit directly in the folder;
            // subfolders are not searched. A folder that can't be listed is reported and skipped,
            // and the other folders are still listed.
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(directoryToScan, "*.{jpg,jpeg}")) {
                for (Path file : directoryStream) {
                    result.add(file);
                }
            } catch (IOException ex) {
                showExceptionOnGui(ex);
            }
        });
        return result;
    }

    /**
     * Sends the message and then the full stack trace to the consumer as two separate entries.
     */
    void showExceptionOnGui(Exception ex) {
        logConsumer.accept(ex.getMessage());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        logConsumer.accept(stringWriter.toString());
    }

    void logToTextPresenter(String message) {
        logConsumer.accept(message);
    }
}
