package jalralio.sutil.dropbox;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the maker's Dropbox uploader: Dropbox can't be reached here, so the file is stored
 * in a local folder that stands for the account (system property dropbox.dir, default "dropbox"
 * in the working folder).
 */
public class DropBoxUploader {

    /**
     * false for a null file, an empty token or a failed copy.
     */
    public static boolean upload(File archivo, String token) {
        if (archivo == null || token == null || token.isEmpty()) {
            return false;
        }
        try {
            FileUtils.copyFileToDirectory(archivo, new File(System.getProperty("dropbox.dir", "dropbox")));
            return true;
        } catch (IOException ex) {
            Logger.getLogger(DropBoxUploader.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
