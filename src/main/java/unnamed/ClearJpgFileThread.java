package unnamed;

import java.io.File;
import java.util.List;

/**
 * Deletes the session's sent files that lie in the app's own files folder: the JPEG copies that
 * FtcService converted from HEIC. Files elsewhere belong to the user and stay.
 */
public class ClearJpgFileThread extends Thread {
    public final FileTransferManager manager;
    public final String sessionId;

    public ClearJpgFileThread(FileTransferManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        String filesDir = WiFiDirectFtUtils.getFilesDirPath();
        List files = FileTransferManager.callGetFileListFromDb(manager, sessionId);
        for (Object path : files) {
            if (filesDir != null && path instanceof String && ((String) path).startsWith(filesDir)) {
                WiFiDirectFtUtils.deleteFileSafely(new File((String) path));
            }
        }
    }
}
