/*
 * Builds the JavaFX window that drives the picture engines: a tab bar of controls on top, a
 * timestamped log table in the centre and an exit button at the bottom. The user picks directories
 * and the exif tool executable. The executable path and the chosen date pattern are persisted in
 * user preferences and restored at start-up. The simulate and execute buttons build an engine from
 * the current selections and run it on a new thread. Engines report back through actualizeText,
 * which queues each message onto the JavaFX thread before it touches the table.
 */
package de.cylario.picture;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

public class TakenFixerGui extends Application  implements Loggable {
    private static final String REGISTRY_KEY_FOR_EXIF_TOOL_PATH = "exifToolPath";
    private static final String REGISTRY_KEY_FOR_DATE_PATTERN = "datePattern";
    private static final String BUTTON_TEXT_CHOOSE_EXECUTABLE_FOR_EXIF_TOOL = "Choose Executable for Exif Tool";
    /**
     * Set from preferences at start-up or through setExifToolFile, and null until one of these
     * happens. The engine triggers dereference it without a null check.
     */
    private Path exifToolFile;
    /**
     * Stays null until directories are selected; both engine triggers check for that before
     * building an engine.
     */
    private List<Path> directoryPaths;

    private Preferences prefs;

    private TableView<LogRow> logEntryTable;
    /**
     * Backing list of the log table. It is changed only on the JavaFX thread, which is why
     * actualizeText goes through Platform.runLater.
     */
    private ObservableList<LogRow> logEntryRows = FXCollections.observableArrayList();

    private ComboBox<PatternType> patternTypeComboBox;
    private CheckBox checkBoxAlignToNoon;
    private CheckBox checkBoxCleanupAutomaticallyForFixingDateTaken;
    private CheckBox checkBoxCleanupAutomaticallyForCopyCaption;


    @Override
    public void start(Stage primaryStage) throws Exception {
        // Runs first, so the rest of this method sees the UTF-8 default. If the reflective field
        // lookup fails, start fails with that exception.
        forceUTF8();
        prefs = Preferences.userNodeForPackage(getClass());
        BorderPane border = new BorderPane();
        Scene scene = new Scene(border);

        // logEntryTable is created here, before any message can be posted, because actualizeText
        // scrolls it.
        createLogEntryGuiElements(border);
        TabPane tabPane = createButtons(primaryStage);
        border.setTop(tabPane);
        HBox hboxBottom = createBottomPane();
        border.setBottom(hboxBottom);
        primaryStage.setScene(scene);
        primaryStage.setTitle("Picture TakenFixer");
        initializeIcon(primaryStage);
        primaryStage.setWidth(800);
        primaryStage.setHeight(600);
        primaryStage.show();
        // Checked last, once prefs is loaded and the log table exists to receive the status
        // message.
        checkExifToolBinary();
    }

    private void createLogEntryGuiElements(BorderPane border) {
        logEntryTable = new TableView<>();
        logEntryTable.setEditable(false);

        // PropertyValueFactory looks up the LogRow properties named dateTime and message by
        // reflection, so these strings must match LogRow's accessors.
        final TableColumn<LogRow,String> colDateTime
                = new TableColumn<>("Date/Time");
        colDateTime.setPrefWidth(150);
        colDateTime.setCellValueFactory(
                new PropertyValueFactory<>("dateTime"));

        final TableColumn<LogRow,String> colMessage
                = new TableColumn<>("Message");
        colMessage.setPrefWidth(600);
        colMessage.setCellValueFactory(
                new PropertyValueFactory<>("message"));

        logEntryTable.setItems(logEntryRows);

        logEntryTable.getColumns().addAll(colDateTime, colMessage);

        border.setCenter(logEntryTable);
    }

    /**
     * There are three outcomes. With no stored path, the user is asked to choose one. A stored
     * path that no longer exists on disk asks for a new one. Otherwise the path in use is
     * announced. Going through setExifToolFile also writes the stored value back to preferences.
     */
    private void checkExifToolBinary() {
        String exifToolBinRegistryValue = prefs.get(REGISTRY_KEY_FOR_EXIF_TOOL_PATH, null);
        if (StringUtils.isBlank(exifToolBinRegistryValue)) {
            resetText();
            actualizeText("Please choose the executable file (exiftool.exe) for the exif tool clicking the button '" + BUTTON_TEXT_CHOOSE_EXECUTABLE_FOR_EXIF_TOOL + "'!!");

        } else {
            setExifToolFile(FileSystems.getDefault().getPath(exifToolBinRegistryValue));
            if (this.getExifToolFile() != null && !Files.exists(this.getExifToolFile())) {
                resetText();
                actualizeText("The currently configured executable for the exif tool '" + getExifToolFile().toAbsolutePath().toString() + "' is no more valid.\nPlease provide the executable path clicking the button '" + BUTTON_TEXT_CHOOSE_EXECUTABLE_FOR_EXIF_TOOL + "'");
            } else if (this.getExifToolFile() != null) {
                resetText();
                actualizeText("Using executable '" + getExifToolFile().toAbsolutePath().toString() + "' for setting meta data!");
            }
        }
    }

    /**
     * Sets the file.encoding property, then nulls the private defaultCharset field of Charset by
     * reflection, so the cached default is dropped instead of keeping the value chosen earlier.
     */
    private void forceUTF8() throws NoSuchFieldException, IllegalAccessException {
        //setting default charset and forcing JVM to set it as UTF-8
        System.setProperty("file.encoding","UTF-8");
        Field charset = Charset.class.getDeclaredField("defaultCharset");
        charset.setAccessible(true);
        charset.set(null,null);
    }

    private HBox createBottomPane() {
        HBox hbox = createHBoxForTab();

        Button buttonExit = new Button("Exit");
        buttonExit.setPrefSize(100, 20);
        buttonExit.setOnAction(event -> Platform.exit());
        StackPane stack = new StackPane();
        stack.getChildren().add(buttonExit);
        stack.setAlignment(Pos.CENTER_RIGHT);
        hbox.getChildren().add(stack);
        // Letting the stack grow pushes the exit button to the right edge of the bar.
        HBox.setHgrow(stack, Priority.ALWAYS);
        return hbox;
    }


    private Path getExifToolFile() {
        return exifToolFile;
    }

    /**
     * Also persists the absolute path, so the choice survives restarts and checkExifToolBinary
     * picks it up next time. A null argument throws here.
     */
    void setExifToolFile(Path exifToolFile) {
        this.exifToolFile = exifToolFile;
        prefs.put(REGISTRY_KEY_FOR_EXIF_TOOL_PATH, exifToolFile.toAbsolutePath().toString());
    }

    private List<Path> getDirectoryPaths() {
        return directoryPaths;
    }

    /**
     * Replaces the selection and clears the log before listing the chosen directories, one
     * tab-indented line each.
     */
    void setDirectoryPaths(List<Path> directoryPaths) {
        this.directoryPaths = directoryPaths;
        StringBuilder message = new StringBuilder();
        message.append("Selected directories:\n");
        directoryPaths.forEach(directoryPath -> message.append("\t").append(directoryPath).append("\n"));
        resetText();
        actualizeText(message.toString());
    }

    private void initializeIcon(Stage primaryStage) {
        primaryStage.getIcons().add(new Image(TakenFixerGui.class.getResourceAsStream("/icon.png")));
    }


    /**
     * Tabs appear in creation order: directory choice, fixing date taken, copying captions,
     * maintenance, settings. The settings tab creates patternTypeComboBox and checkBoxAlignToNoon,
     * which the date-taken buttons read only when clicked.
     */
    private TabPane createButtons(Stage primaryStage) {
        TabPane tabPane = new TabPane();
        createTabForDirectoryHandlingControls(tabPane);
        createTabForFixingDateTakenControls(tabPane);
        createTabForCopyCaptionControls(tabPane);
        createTabForMaintenanceControls(tabPane);
        createTabForSettingsControls(primaryStage, tabPane);

        return tabPane;
    }

    private void createTabForSettingsControls(Stage primaryStage, TabPane tabPane) {
        HBox hboxSettingsControls = createTabAndReturnContentHBox(tabPane, "Settings");

        Button buttonChooseExifToolBinary = new Button(BUTTON_TEXT_CHOOSE_EXECUTABLE_FOR_EXIF_TOOL);
        buttonChooseExifToolBinary.setOnAction(new SelectExifToolBinaryHandler(this));


        patternTypeComboBox = new ComboBox<>(FXCollections.observableArrayList(Arrays.asList(PatternType.values())));
        patternTypeComboBox.setConverter(new StringConverter<PatternType>() {
            @Override
            public String toString(PatternType object) {
                return object.getPatternName();
            }

            @Override
            public PatternType fromString(String string) {
                return PatternType.fromName(string);
            }
        });
        // Restores the last chosen pattern. With nothing stored, fromName receives null and the
        // box shows whatever it returns.
        final String datePatternName = prefs.get(REGISTRY_KEY_FOR_DATE_PATTERN, null);
        PatternType patternType = PatternType.fromName(datePatternName);
        patternTypeComboBox.setValue(patternType);
        // Every change, including the reset button below, is saved immediately under the
        // date-pattern key.
        patternTypeComboBox.valueProperty().addListener((observable, oldValue, newValue) -> prefs.put(REGISTRY_KEY_FOR_DATE_PATTERN, newValue.getPatternName()));

        Label patternFieldLabel = new Label("Date Pattern:");

        Button buttonResetToDefaultPattern = new Button("Reset to Default Pattern");
        buttonResetToDefaultPattern.setOnAction(event -> patternTypeComboBox.setValue(PatternType.WHATS_APP));

        checkBoxAlignToNoon = new CheckBox("Align to 12:00 o'clock");
        // Noon alignment is ticked by default on every start; its state is not persisted.
        checkBoxAlignToNoon.setSelected(true);
        checkBoxAlignToNoon.setTooltip(new Tooltip("Ticking this checkbox causes that the new value for date taken will be set to 12:00 o'clock."));

        hboxSettingsControls.getChildren().addAll(buttonChooseExifToolBinary, patternFieldLabel, patternTypeComboBox, buttonResetToDefaultPattern, checkBoxAlignToNoon);

        StackPane stack = new StackPane();
        Button buttonAbout = new Button("About");
        buttonAbout.setOnAction(new AboutEventHandler(primaryStage));
        stack.getChildren().add(buttonAbout);
        stack.setAlignment(Pos.CENTER_RIGHT);
        hboxSettingsControls.getChildren().add(stack);
        HBox.setHgrow(stack, Priority.ALWAYS);
    }

    private void createTabForMaintenanceControls(TabPane tabPane) {
        HBox hboxMaintenanceControls = createTabAndReturnContentHBox(tabPane, "Maintenance");

        Button buttonCleanupBackupFiles = new Button("Cleanup Backup Files");
        // Calls cleanUpFiles directly from the click handler, unlike the other engines, which get
        // their own thread. It works over whatever directories are currently selected.
        buttonCleanupBackupFiles.setOnAction(event -> {
            resetText();
            CleanupBackupEngine cleanupBackupEngine = new CleanupBackupEngine(getDirectoryPaths(), this::actualizeText);

            cleanupBackupEngine.cleanUpFiles();

        });
        hboxMaintenanceControls.getChildren().addAll(buttonCleanupBackupFiles);
    }

    private void createTabForCopyCaptionControls(TabPane tabPane) {
        HBox hboxCopyCaptionsForGoogleDescriptionsControls = createTabAndReturnContentHBox(tabPane, "Caption for Google Photos");

        // Each action tab has its own cleanup checkbox, and getCleanUpRunnable is given the one
        // matching the action.
        checkBoxCleanupAutomaticallyForCopyCaption = createCheckBoxForCleanupFlag();

        Button buttonCopyCaptionSimulate = createButton("Copy Keywords to Image Description [Simulation]",
                "Copy Keywords to Image Description Simulation\nmeans Exif Info will NOT be written to files.",
                () -> triggerCopyCaption(true));
        Button buttonCopyCaptionDoIt = createButton("Copy Keywords to Image Description  [Execution]",
                "Copy Keywords to Image Description Execution\nmeans Exif Info will be WRITTEN to files.",
                () -> triggerCopyCaption(false));
        hboxCopyCaptionsForGoogleDescriptionsControls.getChildren().addAll(checkBoxCleanupAutomaticallyForCopyCaption, buttonCopyCaptionSimulate, buttonCopyCaptionDoIt);
    }

    private void createTabForDirectoryHandlingControls(TabPane tabPane) {
        HBox hboxHandleDirectoriesControls = createTabAndReturnContentHBox(tabPane, "Choose Directory");

        Button buttonDirectoryToScan = new Button("Select Directory to Scan");
        buttonDirectoryToScan.setOnAction(new SelectDirectoryToScanHandler(this));

        hboxHandleDirectoriesControls.getChildren().add(buttonDirectoryToScan);

    }

    private void createTabForFixingDateTakenControls(TabPane tabPane) {
        HBox hboxFixMissingExifDateControls = createTabAndReturnContentHBox(tabPane, "Fix Missing Date Taken");
        checkBoxCleanupAutomaticallyForFixingDateTaken = createCheckBoxForCleanupFlag();


        Button buttonSimulate = createButton("Fix Date/Time [Simulation]",
                "Fix Date/Time Simulation\nmeans Exif Info will NOT be written to file.",
                () -> triggerExecutionOfTakenFixerEngine(true));


        Button buttonExecute = createButton("Fix Date/Time [Execution]",
                "Fix Date/Time Execution\nmeans Exif Info will be WRITTEN to file.",
                () -> triggerExecutionOfTakenFixerEngine(false));

        hboxFixMissingExifDateControls.getChildren().addAll(checkBoxCleanupAutomaticallyForFixingDateTaken, buttonSimulate, buttonExecute);
    }

    /**
     * Returns a new, unticked checkbox on each call, so the two action tabs do not share state.
     */
    private CheckBox createCheckBoxForCleanupFlag() {
        CheckBox checkBoxCleanupFilesAutomatically = new CheckBox("Cleanup Files Automatically");
        Tooltip tooltipCleanup = new Tooltip("Cleanup Files Automatically after Action is run");
        checkBoxCleanupFilesAutomatically.setTooltip(tooltipCleanup);
        return checkBoxCleanupFilesAutomatically;
    }

    private HBox createTabAndReturnContentHBox(TabPane tabPane, String tabTitle) {
        Tab newTab = new Tab(tabTitle);
        newTab.setClosable(false);
        HBox hBoxForTab = createHBoxForTab();
        newTab.setContent(hBoxForTab);
        tabPane.getTabs().add(newTab);
        return hBoxForTab;
    }

    /**
     * Shared by every tab and by the bottom bar, giving all of them the same padding, spacing and
     * background.
     */
    private HBox createHBoxForTab() {
        HBox hbox = new HBox();
        hbox.setPadding(new Insets(5.0, 5.0, 5.0, 5.0));
        hbox.setSpacing(5.0);
        hbox.setStyle("-fx-background-color: #5850F2;");
        return hbox;
    }

    /**
     * The supplied Runnable is run on each click, so the simulate and execute buttons differ only
     * in the boolean they pass.
     */
    private Button createButton(String buttonText, String tooltipText, Runnable triggerEvent) {
        Button button = new Button(buttonText);
        Tooltip tooltip = new Tooltip(tooltipText);
        button.setTooltip(tooltip);
        button.setOnAction(event -> triggerEvent.run());
        return button;
    }


    /**
     * Does nothing when no directory has been selected, unlike the date-taken trigger, which asks
     * the user to choose one.
     */
    private void triggerCopyCaption(boolean simulate) {
        try {
            if (getDirectoryPaths() != null) {
                StringBuilder message = new StringBuilder();
                message.append(simulate ? "simulate" : "executeInternal").append(" copying keywords to image description in directories:\n");

                getDirectoryPaths().forEach(directoryPath -> message.append("\t").append(directoryPath).append("\n"));
                message.append("with exif tool:\n").append(exifToolFile.toAbsolutePath()).append("\n");
                resetText();
                actualizeText(message.toString());

                // The optional cleanup task is handed to the engine as its after-execution task.
                // Messages reach the log both through the consumer and through the engine's
                // message property.
                CaptionCopyEngine cce = new CaptionCopyEngine(getDirectoryPaths(), new JExifToolWrapperImpl(exifToolFile), simulate, getCleanUpRunnable(checkBoxCleanupAutomaticallyForCopyCaption), this::actualizeText);
                cce.messageProperty().addListener((observable, oldMessage, newMessage) ->
                        actualizeText(newMessage));
                // A new thread per click keeps the JavaFX thread free while the engine works.
                new Thread(cce).start();

            }
        } catch (Exception e) {
            logger().error("Exception:", e);
            actualizeText(e.getMessage());
        }
    }

    /**
     * Clears the log first, then requires a directory selection. The summary and the engine both
     * read the executable and the combo box value. If either is null, the resulting exception is
     * reported through the catch below.
     */
    private void triggerExecutionOfTakenFixerEngine(boolean simulate) {
        try {
            resetText();

            if (getDirectoryPaths() != null) {
                StringBuilder message = new StringBuilder();
                message.append(simulate ? "simulate" : "executeInternal").append(" setting meta data in directories:\n");

                getDirectoryPaths().forEach(directoryPath -> message.append("\t").append(directoryPath).append("\n"));
                message.append("with exif tool:\n").append(exifToolFile.toAbsolutePath()).append("and pattern:\n").append(patternTypeComboBox.getValue().getPatternName()).append(": (").append(patternTypeComboBox.getValue().getPattern()).append(")/(").append(patternTypeComboBox.getValue().getDateFormat()).append(")\n");
                actualizeText(message.toString());

                // The one-second-per-picture increment is always on from this GUI; only noon
                // alignment comes from a checkbox.
                TakenFixerEngine tfe = new TakenFixerEngine(getDirectoryPaths(), new JExifToolWrapperImpl(exifToolFile), simulate, patternTypeComboBox.getValue(), checkBoxAlignToNoon.isSelected(), true, getCleanUpRunnable(checkBoxCleanupAutomaticallyForFixingDateTaken), this::actualizeText);

                tfe.messageProperty().addListener((observable, oldMessage, newMessage) ->
                        actualizeText(newMessage));
                new Thread(tfe).start();


            } else {
                actualizeText("Please choose a directory to scan!");
            }
        } catch (Exception e) {
            logger().error("Exception:", e);
            actualizeText(e.getMessage());
        }
    }

    /**
     * Returns a cleanup engine bound to the current directories when the box is ticked, otherwise
     * null. The engines receive this value as their after-execution task.
     */
    private Task<Void> getCleanUpRunnable(CheckBox checkBoxToCheck) {
        if (checkBoxToCheck.isSelected()) {
            return new CleanupBackupEngine(getDirectoryPaths(), this::actualizeText);
        } else {
            return null;
        }
    }

    /**
     * Callable from worker threads, because the append and scroll are queued with
     * Platform.runLater. Each row is stamped when the queued update runs, not when the message was
     * produced.
     */
    private void actualizeText(String newMessage) {
        try {
            Platform.runLater(() -> {
                logEntryRows.add(new LogRow(getCurrentDateTime(), newMessage));
                // Scrolls so the newest row is in view.
                logEntryTable.scrollTo(logEntryRows.size());
            });
        } catch (Exception e) {
            logger().error("Exception: ", e);
        }
    }

    private String getCurrentDateTime(){
        // Millisecond timestamps keep entries written in quick succession distinguishable.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss,SSS"));
    }

    private void resetText() {
        // Only empties the table. Updates still queued by actualizeText will appear after the
        // clear.
        logEntryRows.clear();
    }



}
