/*
 * Contract for a tool session that reads each picture's EXIF info and passes it to a per-picture
 * callback.
 */
package de.cylario.picture;

import be.pw.jexif.JExifInfo;
import be.pw.jexif.exception.ExifError;
import be.pw.jexif.exception.JExifException;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

interface JExifToolWrapper {

    void execute(Consumer<Exception> exceptionConsumer, List<Path> pictures, JExifInfoConsumer<String, JExifInfo, Path> pictureConsumer) throws JExifException, ExifError;
}
