/*
 * Copies each JPEG's keyword tag into its description tags. In simulation it only reports what it
 * would copy. executeInternal checks the folders and collects the JPEG files. It then lets the
 * wrapper pass each file's tag info to copyCaptions, which builds one text report per picture.
 * Each report goes to both the GUI log consumer and the logger.
 */
package de.cylario.picture;

import be.pw.jexif.JExifInfo;
import be.pw.jexif.enums.tag.Description;
import be.pw.jexif.enums.tag.IFD0;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javafx.concurrent.Task;

import org.apache.commons.lang3.StringUtils;

public class CaptionCopyEngine extends AbstractImageManipulationEngine implements Loggable {

    public CaptionCopyEngine(List<Path> directoryToScan,
                             JExifToolWrapper jExifToolWrapper,
                             boolean simulate, Task<Void> runAfterExecution, Consumer<String> logConsumer) {
        super(directoryToScan, jExifToolWrapper, simulate, runAfterExecution, logConsumer);
    }

    @Override
    protected void executeInternal(boolean simulate, Runnable runAfterExecution) {
        try {
            checkFiles();
            logToTextPresenter("start processing copying keywords\n");
            List<Path> pictures = getJpegFilesFromDirectory(directoriesToScan);
            // The date and the running index supplied by the wrapper are not used here. Errors the
            // wrapper catches are passed to showExceptionOnGui.
            jExifToolWrapper.execute(this::showExceptionOnGui, pictures, (dateTimeOriginal, info, picture, runningIndex) -> {
                copyCaptions(simulate, info, picture);
            });
            logToTextPresenter("copying keywords finished!!\n");
        } catch (Exception ex) {
            logger().error("Exception:", ex);
            showExceptionOnGui(ex);
        }
    }

    private void copyCaptions(boolean simulate, JExifInfo info, Path picture) {
        try {
            StringBuilder sb = new StringBuilder();
            String keywords = info.getTagValue(Description.KEYWORDS);
            String imageDescription = info.getTagValue(IFD0.IMAGEDESCRIPTION);
            sb.append("image file: ").append(picture.toAbsolutePath()).append("\n");
            // An existing description is listed first, so the report shows the value the keywords
            // may replace.
            if (StringUtils.isNotEmpty(imageDescription)) {
                sb.append("\toverwriting image description: ").append(imageDescription).append("\n");
            }
            if (StringUtils.isNotEmpty(keywords)) {
                // In simulation nothing is written; only the report lines differ.
                if (simulate) {
                    sb.append("\tSIMULATION: would copy now keywords to image description\n")
                            .append("\tkeywords to copy: ").append(keywords).append("\n");
                } else {
                    sb.append("\tcopy now keywords to image description\n")
                            .append("\tkeywords to copy: ").append(keywords).append("\n");
                    // The same keyword string is written to both the IFD0 image description and
                    // the Description-group description.
                    info.setTagValue(IFD0.IMAGEDESCRIPTION, keywords);
                    info.setTagValue(Description.DESCRIPTION, keywords);
                }
            } else if (StringUtils.isEmpty(keywords)) {
                sb.append("\tno keywords found for copying!!");
            }
            // Every tag is dumped only at debug level, because this writes one log line per tag.
            if (logger().isDebugEnabled()) {
                info.getAllTagsValues().entrySet()
                        .forEach(e -> logger().debug("file: '{}' - key: '{}' - value: '{}'",
                                picture.toAbsolutePath(), e.getKey(), e.getValue()));
            }
            logToTextPresenter(sb.toString());
            logger().info(sb.toString());
        } catch (Exception ex) {
            logger().error("Exception:" , ex);
            showExceptionOnGui(ex);
        }
    }
}
