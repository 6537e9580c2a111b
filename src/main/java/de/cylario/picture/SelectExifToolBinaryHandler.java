/*
 * Lets the user choose the ExifTool executable in a JavaFX file chooser filtered to .exe files,
 * and hands its path to the GUI. It remembers the file's folder under a key of its own, separate
 * from the scan-folder key.
 */
package de.cylario.picture;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.FileChooser;

public class SelectExifToolBinaryHandler extends AbstractEventHandler
        implements EventHandler<ActionEvent>, Loggable {

    private final TakenFixerGui takenFixerGui;

    public SelectExifToolBinaryHandler(TakenFixerGui takenFixerGui) {
        this.takenFixerGui = takenFixerGui;
    }

    @Override
    protected String getPrefKey() {
        return "lastOpenDirectoryForExifToolChooser";
    }

    @Override
    public void handle(ActionEvent event) {
        FileChooser fileChooser = createFileChooserAndSetInitialFolder();
        FileChooser.ExtensionFilter extFilter =
                new FileChooser.ExtensionFilter("Executable file (*.exe)",
                        "*.exe");
        fileChooser.getExtensionFilters().add(extFilter);

        // A null result means the dialog was cancelled, and nothing changes.
        File file = fileChooser.showOpenDialog(null);
        if (file != null && file.exists()) {
            takenFixerGui.setExifToolFile(file.toPath());
            // The parent folder is stored rather than the file, because the chooser's initial
            // directory must be a folder.
            if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
                storeLastVisitedDirectory(file.toPath().getParent());
            }
        }
    }
}
