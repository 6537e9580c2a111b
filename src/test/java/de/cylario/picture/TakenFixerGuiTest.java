/*
 * Opens the real TakenFixerGui window in one test, checking its title and its first log row, then
 * presses About and reads that dialog's labels. Every access to JavaFX nodes goes through onFx,
 * which runs the code on the FX thread and hands back its result.
 */
package de.cylario.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Starts the window on the JavaFX thread, with the user preferences in a temp folder; needs a
 * display (xvfb-run).
 */
class TakenFixerGuiTest {

    @Test
    @SuppressWarnings("unchecked")
    void startShowsTheWindowAndAboutShowsTheBuild() throws Exception {
        // Set before the window starts so that any stored preferences go to an empty temp folder.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        // Starts the JavaFX toolkit; this can be called only once per JVM.
        Platform.startup(() -> { });
        Stage stage = onFx(() -> {
            Stage primaryStage = new Stage();
            new TakenFixerGui().start(primaryStage);
            return primaryStage;
        });

        assertEquals("Picture TakenFixer", stage.getTitle());
        // Assumes the scene root is a BorderPane whose center is the log table.
        TableView<LogRow> log = (TableView<LogRow>) ((BorderPane) stage.getScene().getRoot()).getCenter();
        String startMessage = onFx(() -> log.getItems().get(0).getMessage());
        assertTrue(startMessage.startsWith("Please choose the executable file (exiftool.exe)"), startMessage);

        List<String> aboutTexts = onFx(() -> {
            stage.getScene().getRoot().lookupAll(".button").stream()
                    .map(Button.class::cast).filter(button -> "About".equals(button.getText()))
                    .findFirst().orElseThrow().fire();
            // The About dialog is taken to be the first window other than the main stage.
            Window about = Window.getWindows().stream().filter(window -> window != stage).findFirst().orElseThrow();
            return about.getScene().getRoot().lookupAll(".label").stream()
                    .map(node -> ((Label) node).getText()).collect(Collectors.toList());
        });
        // Needs the project.version system property from the build; without it, the expected text
        // would be "Version: null".
        assertTrue(aboutTexts.contains("Version: " + System.getProperty("project.version")), aboutTexts::toString);
    }

    /**
     * Blocks the test thread for up to 30 seconds; a timeout or an exception in the action fails
     * the test.
     */
    private static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
