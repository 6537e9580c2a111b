// Stand-in for the ExifTool wrapper library be.pw.jexif, which no registry serves: it runs the real
// exiftool for each call.
package be.pw.jexif;

import be.pw.jexif.exception.ExifError;
import be.pw.jexif.exception.JExifException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Runs the exiftool named by the system property exiftool.path and talks to it in the charset of
 * exiftool.cli.encoding; both are read when the tool is created.
 */
public class JExifTool {

    private final String executable = System.getProperty("exiftool.path", "exiftool");
    private final Charset encoding = Charset.forName(System.getProperty("exiftool.cli.encoding", "UTF-8"));

    public JExifInfo getInfo(File file) throws JExifException, ExifError {
        return new JExifInfo(this, file);
    }

    /**
     * Each call runs and ends its own exiftool process, so none is left to stop.
     */
    public void stop() {
    }

    /**
     * The arguments go to exiftool as an argument file on its standard input, one a line, so
     * values keep their characters whatever the platform's charset. exiftool's errors come back
     * as ExifError.
     */
    String run(String... arguments) throws JExifException, ExifError {
        try {
            Process process = new ProcessBuilder(executable, "-@", "-").start();
            try (Writer argumentFile = new OutputStreamWriter(process.getOutputStream(), encoding)) {
                argumentFile.write(String.join("\n", arguments) + "\n");
            }
            String output = new String(process.getInputStream().readAllBytes(), encoding);
            String errors = new String(process.getErrorStream().readAllBytes(), encoding);
            if (process.waitFor() != 0) {
                throw new ExifError(errors.trim());
            }
            return output;
        } catch (IOException | InterruptedException ex) {
            throw new JExifException("exiftool '" + executable + "' could not be run", ex);
        }
    }
}
