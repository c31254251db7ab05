package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * The wait of one device check: a latch that also keeps whether the authentication succeeded.
 */
public class CachedDevice extends CountDownLatch {
    private volatile boolean ready = false;

    public CachedDevice(int count) {
        super(count);
    }

    public void setAuthResult(boolean result) {
        ready = result;
    }

    /**
     * True only when setAuthResult(true) was called before the latch opened.
     */
    public boolean isReady() {
        return ready;
    }
}
