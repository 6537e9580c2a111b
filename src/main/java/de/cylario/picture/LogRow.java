/*
 * Read-only pair of a timestamp text and a message. Each is held in a JavaFX string property and
 * exposed only through plain getters.
 */
package de.cylario.picture;

import javafx.beans.property.SimpleStringProperty;

public class LogRow {

    private final SimpleStringProperty dateTime;
    private final SimpleStringProperty message;

    public LogRow(String dateTime, String message) {
        this.dateTime = new SimpleStringProperty(dateTime);
        this.message = new SimpleStringProperty(message);
    }

    public String getDateTime() {
        return dateTime.get();
    }

    public String getMessage() {
        return message.get();
    }
}
