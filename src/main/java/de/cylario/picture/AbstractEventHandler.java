/*
 * Base for dialog handlers that remember the last folder the user picked. Both chooser factories
 * read the remembered path, and storeLastVisitedDirectory writes it. They all use the key the
 * subclass returns from getPrefKey, so different handlers keep separate entries.
 */
package de.cylario.picture;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser;

import javax.swing.JFileChooser;

abstract class AbstractEventHandler {

    /**
     * getClass() is the runtime subclass, so handlers in the same package share one per-user node
     * and are told apart only by their keys.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(getClass());

    JFileChooser createDirectoryChooserAndSetInitialFolder() {
        String lastOpenDir = prefs.get(getPrefKey(), null);
        JFileChooser directoryChooser = new JFileChooser();
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        directoryChooser.setMultiSelectionEnabled(true);
        directoryChooser.setDialogTitle("Please choose directories with JPEG files");
        // A stored path that no longer exists is ignored, and the chooser keeps its default start
        // folder.
        if (lastOpenDir != null) {
            Path file = FileSystems.getDefault().getPath(lastOpenDir);
            if (Files.exists(file)) {
                directoryChooser.setCurrentDirectory(file.toFile());
            }
        }
        return directoryChooser;
    }

    FileChooser createFileChooserAndSetInitialFolder() {
        String lastOpenDir = prefs.get(getPrefKey(), null);
        FileChooser fileChooser = new FileChooser();
        if (lastOpenDir != null) {
            Path file = FileSystems.getDefault().getPath(lastOpenDir);
            if (Files.exists(file)) {
                fileChooser.setInitialDirectory(file.toFile());
            }
        }
        return fileChooser;
    }

    /**
     * A null path is ignored. The path is stored as an absolute path, so a later run can resolve
     * it whatever the working directory is.
     */
    void storeLastVisitedDirectory(Path currentlyVisitedDirectory) {
        if (currentlyVisitedDirectory != null) {
            prefs.put(getPrefKey(), currentlyVisitedDirectory.toAbsolutePath().toString());
        }
    }

    protected abstract String getPrefKey();
}
