package unnamed;

import com.huawei.android.wfdft.ftc.FtcService;

/**
 * Starts the control point (its HTTP server, which also serves the files) off the main thread.
 */
public class FileServiceStartThread extends Thread {
    public final FtcService service;

    public FileServiceStartThread(FtcService service, String name) {
        super(name);
        this.service = service;
    }

    @Override
    public void run() {
        FtcService.getDeviceManager(service).start();
    }
}
