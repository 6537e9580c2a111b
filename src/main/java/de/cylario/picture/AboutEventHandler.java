/*
 * Shows a small About dialog. The constructor reads build metadata once from the classpath
 * resource /version.properties. Each time handle fires, it builds a new utility window that lists
 * those values and a link to a web page, which opens in the system browser. The window is owned by
 * the primary stage and is modal to it, and its OK button closes it.
 */
package de.cylario.picture;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

class AboutEventHandler implements EventHandler<ActionEvent>, Loggable {
    private final Stage primaryStage;
    private final String version;
    private final String artifactId;
    private final String groupId;
    private final String buildTime;

    AboutEventHandler(Stage primaryStage) {
        this.primaryStage = primaryStage;
        Properties prop = new Properties();
        try(InputStream resourceAsStream = this.getClass()
                .getResourceAsStream("/version.properties")) {
            prop.load(resourceAsStream);
        } catch (IOException ex) {
            // A read failure is only logged. The Properties stay empty, so each field below
            // becomes null, and the labels then show the text "null".
            logger().error("Exception:", ex);
        }
        version = prop.getProperty("version");
        groupId = prop.getProperty("groupId");
        artifactId = prop.getProperty("artifactId");
        buildTime = prop.getProperty("buildTime");
    }

    @Override
    public void handle(ActionEvent event) {
        BorderPane border = new BorderPane();
        // A new stage is built on every event. The modality set below blocks the owner window, so
        // a second dialog can't be opened from it while this one is showing.
        Stage stage = new Stage(StageStyle.UTILITY);
        Label l0 = new Label("TakenFixer");
        Label l1 = new Label("ArtifactId: " + artifactId);
        Label l2 = new Label("GroupId: " + groupId);
        Label l3 = new Label("Version: " + version);
        Label l4 = new Label("Build Time: " + buildTime);
        String linkAsText = "http://www.takenfixer.example/";
        Hyperlink hl = new Hyperlink(linkAsText);
        // Desktop.browse can fail, for example when the platform has no supported desktop or
        // browser. Any such exception is logged only, and the dialog stays open.
        hl.setOnAction( clickEvent -> {
            try {
                Desktop.getDesktop().browse(new URI(linkAsText));
            } catch (Exception e) {
                logger().error("Exception:\n", e);
            }
        });
        VBox vbox = new VBox();
        vbox.setAlignment(Pos.CENTER);
        vbox.getChildren().addAll(l0, l1, l2, l3, l4, hl);
        Button okButton = new Button("OK");
        // As the default button, OK also closes the dialog when Enter is pressed.
        okButton.setDefaultButton(true);
        okButton.setOnAction(actionEvent -> stage.close());
        border.setCenter(vbox);
        HBox buttonHbox = new HBox();
        buttonHbox.getChildren().add(okButton);
        buttonHbox.setAlignment(Pos.CENTER);
        border.setBottom(buttonHbox);
        Scene about = new Scene(border, Color.WHITE);
        // initModality and initOwner must both be called before the stage is shown. WINDOW_MODAL
        // blocks input only to primaryStage and its ancestors, not to other windows.
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(primaryStage);
        stage.setScene(about);
        stage.setWidth(300.0);
        stage.setHeight(210.0);

        stage.show();
    }
}
