/*
 * Lets the user pick one or more folders in a Swing chooser that opens at the remembered folder.
 * It passes the folders' absolute paths to the GUI and remembers the first one under
 * lastOpenDirectory for the next time.
 */
package de.cylario.picture;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import javax.swing.JFileChooser;

public class SelectDirectoryToScanHandler extends AbstractEventHandler
        implements EventHandler<ActionEvent>, Loggable {

    private final TakenFixerGui takenFixerGui;

    public SelectDirectoryToScanHandler(TakenFixerGui takenFixerGui) {
        this.takenFixerGui = takenFixerGui;
    }

    @Override
    public void handle(ActionEvent event) {
        JFileChooser directoryChooser = createDirectoryChooserAndSetInitialFolder();
        // With a null parent the dialog has no owner window. The call blocks until the dialog
        // closes, and anything but approval leaves the GUI unchanged.
        int returnValue = directoryChooser.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = directoryChooser.getSelectedFiles();
            List<Path> directoryPaths = Arrays.stream(selectedFiles)
                    .map(f -> f.toPath().toAbsolutePath())
                    .collect(Collectors.toList());
            logger().info("selected files: {}", directoryPaths);
            takenFixerGui.setDirectoryPaths(directoryPaths);
            // Only the first folder, in the order the chooser returns them, is remembered.
            directoryPaths.stream().findFirst().ifPresent(this::storeLastVisitedDirectory);
        }
    }

    @Override
    protected String getPrefKey() {
        return "lastOpenDirectory";
    }
}
