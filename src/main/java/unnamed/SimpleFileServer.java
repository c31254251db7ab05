/*
 * Serves registered files over HTTP GET and reports each transfer's progress. addFile maps a
 * random file ID to a file and records the ID under its session. handleRequest finds the file by
 * the file_id query parameter and streams it through an EventNotifyFileInputStream, which reports
 * start, progress, finish and termination to FileTransferManager. Progress is pushed both by bytes
 * read and by a 2-second timer on the server's own handler thread. Each of the three maps is
 * shared across threads and guarded by locking on the map itself; removeSessionFiles and
 * closeSessionFiles drop a session's files and open stream.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.ParameterList;

public class SimpleFileServer {
    /**
     * Number of query fields parseURL returns.
     */
    private static final int PARAMNUM = 2;
    /**
     * Divisor for the progress step, so a byte-driven update fires about every hundredth of the
     * file.
     */
    private static final int DEFAULTCHUNCK = 100;
    /**
     * Timer period in milliseconds.
     */
    private static final int DEFAULTUPDATEPROGRESS = 2000;
    /**
     * The timer stops after this many consecutive ticks with no new bytes: 20 × 2000 ms = 40 s.
     */
    private static final int MAXUPDATECOUNT = 20;

    /**
     * Turns bytes read by the HTTP response into callbacks: onStarted on the first data,
     * onProgress with bytes since the last report, onFinished at end of stream with any unreported
     * remainder, and onTerminated when a read throws. mProgress is the running total. mUpdateSize
     * is the unreported count, shared with the timer thread under mUpdateSizeLock.
     */
    public class EventNotifyFileInputStream extends FileInputStream {
        private long mFileSize;

        private long mProgress;

        private String mSessionID;

        private TransferCallback mListener;

        /**
         * Consecutive timer ticks that found no new bytes.
         */
        private int mUpdateZeroCount;

        /**
         * Equals mFileSize / 100 in integer division: a 1,000,000-byte file gives 10,000, and a
         * file under 100 bytes gives 0, so every read reports.
         */
        private long mStepSize;

        private long mUpdateSize;

        private Object mUpdateSizeLock = new Object();

        /**
         * Set at end of stream, so a tick already queued reports nothing afterwards.
         */
        private boolean mFinished = false;

        public EventNotifyFileInputStream(String sessionID, File file, TransferCallback listener)
                throws FileNotFoundException {
            super(file);
            mFileSize = file.length();
            mSessionID = sessionID;
            mListener = listener;
            mProgress = 0;
            mUpdateZeroCount = 0;
            mStepSize = mFileSize / DEFAULTCHUNCK;
        }

        /**
         * A single byte counts as 1, and -1 is passed on at end of stream so addReadBytes sees the
         * end.
         */
        @Override
        public int read() throws IOException {
            int ret = 0;
            try {
                ret = super.read();
                addReadBytes(ret < 0 ? ret : 1);
            } catch (IOException e) {
                if (null != mListener) {
                    mListener.onTerminated(mSessionID);
                }
                clearUpdateProgressTimer();
                throw e;
            }
            return ret;
        }

        /**
         * The return value, -1 at end, is passed on unchanged as the byte count.
         */
        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int ret = 0;
            try {
                ret = super.read(buffer, byteOffset, byteCount);
                addReadBytes(ret);
            } catch (IOException e) {
                if (null != mListener) {
                    mListener.onTerminated(mSessionID);
                }
                clearUpdateProgressTimer();
                throw e;
            }
            return ret;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int ret = 0;
            try {
                ret = super.read(buffer);
                addReadBytes(ret);
            } catch (IOException e) {
                if (null != mListener) {
                    mListener.onTerminated(mSessionID);
                }
                clearUpdateProgressTimer();
                throw e;
            }
            return ret;
        }

        /**
         * Cancels any pending tick; has no effect when none is queued.
         */
        public void clearUpdateProgressTimer() {
            mPeriodicUpdateHandler.removeCallbacks(mUpdateProgessRunnable);
        }

        /**
         * Called after every read with its count. A count of zero or less ends the transfer: the
         * timer is cancelled, onFinished gets the remainder and the stream closes. Otherwise the
         * count is added and reported once it reaches the step. E.g. with step 10,000 and
         * 4096-byte reads, the third read brings mUpdateSize to 12,288, so onProgress reports
         * 12,288, the timer restarts and the count resets.
         */
        private void addReadBytes(int bytesRead) throws IOException {
            if (null != mListener) {
                synchronized (mUpdateSizeLock) {
                    if (bytesRead <= 0) {
                        clearUpdateProgressTimer();
                        mFinished = true;
                        mListener.onFinished(mSessionID, mUpdateSize);
                        close();
                        return;
                    }
                }

                // On the first positive read, the timer starts and the start is announced.
                if (0 == mProgress) {
                    scheduleUpdateProgressTimer(DEFAULTUPDATEPROGRESS);
                    mListener.onStarted(mSessionID);
                }

                mProgress += bytesRead;

                synchronized (mUpdateSizeLock) {
                    mUpdateSize += bytesRead;
                    // Each byte-driven report also restarts the timer, so the next tick comes 2000
                    // ms after the latest report.
                    if (mUpdateSize >= mStepSize) {
                        scheduleUpdateProgressTimer(DEFAULTUPDATEPROGRESS);
                        mListener.onProgress(mSessionID, mUpdateSize);
                        mUpdateZeroCount = 0;
                        mUpdateSize = 0;
                    }
                }
            }
        }

        /**
         * Runs on the handler thread and reports whatever has built up, zero included. It
         * reschedules itself until 20 ticks in a row find nothing; after that only a read that
         * reaches the step starts the timer again.
         */
        private void timeoutUpdateProgress() {
            synchronized (mUpdateSizeLock) {
                if (mFinished) {
                    return;
                }
                if (0 == mUpdateSize) {
                    mUpdateZeroCount++;
                } else {
                    mUpdateZeroCount = 0;
                }

                mListener.onProgress(mSessionID, mUpdateSize);
                mUpdateSize = 0;

                HwWifiDirectLog.logDebug("SimpleFileServer", "in timeoutUpdateProgress");

                // Stop the periodic updates after too many intervals without progress
                if (mUpdateZeroCount < MAXUPDATECOUNT) {
                    scheduleUpdateProgressTimer(DEFAULTUPDATEPROGRESS);
                }
            }
        }

        private Runnable mUpdateProgessRunnable = new Runnable() {
            @Override
            public void run() {
                timeoutUpdateProgress();
            }
        };

        /**
         * Removes a pending tick before posting, so at most one is queued per stream.
         */
        private void scheduleUpdateProgressTimer(int timout) {
            mPeriodicUpdateHandler.removeCallbacks(mUpdateProgessRunnable);
            mPeriodicUpdateHandler.postDelayed(mUpdateProgessRunnable, timout);
        }
    }

    /**
     * File ID to file. Entries stay until removeSessionFiles removes the session.
     */
    private HashMap<String, File> mFileList;
    /**
     * Source of the random file IDs.
     */
    private Random mRand;
    /**
     * Maps a session ID to the IDs of its files in the order they were added.
     */
    private HashMap<String, ArrayList<String>> mSessionFileIDList;
    /**
     * Maps a session ID to the latest stream opened for it; a new request in the same session
     * replaces the entry.
     */
    private HashMap<String, EventNotifyFileInputStream> mSessionCurrInputStream;

    private HandlerThread mProgressUpdateThread;

    /**
     * Posts the progress ticks; stays null if the thread has no looper.
     */
    private Handler mPeriodicUpdateHandler;

    public SimpleFileServer() {
        mFileList = new HashMap<String, File>();
        mRand = new SecureRandom();
        mSessionFileIDList = new HashMap<String, ArrayList<String>>();
        mSessionCurrInputStream = new HashMap<String, EventNotifyFileInputStream>();
        // One thread per server delivers all periodic progress updates; stop
        // ends it.
        mProgressUpdateThread = new HandlerThread("update sending progress thread");
        mProgressUpdateThread.start();
        // getLooper waits for the started thread and returns null only if the thread is not alive.
        if (mProgressUpdateThread.getLooper() != null) {
            mPeriodicUpdateHandler = new Handler(mProgressUpdateThread.getLooper());
        }
    }

    /**
     * Registers a readable file under a session and returns its new ID: a random value from 0 to
     * Integer.MAX_VALUE - 1 as decimal text, e.g. "1838451203". Returns null and records nothing
     * for a null or unreadable file or a null or empty session ID. The same file added twice gets
     * two IDs.
     */
    public String addFile(String sessionID, File file) {
        String fileID = null;
        if (file != null && file.canRead() && null != sessionID && sessionID.length() != 0) {
            fileID = String.valueOf(mRand.nextInt(Integer.MAX_VALUE));
            synchronized (mFileList) {
                mFileList.put(fileID, file);
            }
            synchronized (mSessionFileIDList) {
                if (!mSessionFileIDList.containsKey(sessionID)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(fileID);
                    mSessionFileIDList.put(sessionID, list);
                } else {
                    mSessionFileIDList.get(sessionID).add(fileID);
                }
            }
        }
        return fileID;
    }

    /**
     * The stream reports to FileTransferManager and is recorded under the session so
     * closeSessionFiles can close it. Returns null if the file can't be opened.
     */
    private HTTPResponse buildResponse(HTTPRequest httpReq, String sessionID, File fileItem) {
        try {
            EventNotifyFileInputStream inputStream = new EventNotifyFileInputStream(sessionID, fileItem,
                    FileTransferManager.getInstance());
            synchronized (mSessionCurrInputStream) {
                mSessionCurrInputStream.put(sessionID, inputStream);
            }
            HTTPResponse httpRes = new HTTPResponse();
            httpRes.setContentType("application/octet-stream");
            httpRes.setStatusCode(HttpURLConnection.HTTP_OK);
            httpRes.setContentLength(fileItem.length());
            httpRes.setContentInputStream(inputStream);
            return httpRes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Answers only GET; any other method gets a bad request. The file comes from the file_id
     * parameter, and session_id names the session whose stream and callbacks the download belongs
     * to. An unknown ID, an empty or unreadable file, or a failed open gets 404.
     */
    public void handleRequest(HTTPRequest httpReq) {
        if (httpReq.getMethod().equals("GET") == false) {
            httpReq.returnBadRequest();
        } else {
            String[] parms = parseURL(httpReq);
            File fileItem = null;
            synchronized (mFileList) {
                fileItem = mFileList.get(parms[0]);
            }
            if (null == fileItem || 0L == fileItem.length()
                    || false == fileItem.canRead()) {
                httpReq.returnResponse(404);
            } else {
                HTTPResponse httpRes = buildResponse(httpReq, parms[1], fileItem);
                if (null != httpRes) {
                    httpReq.post(httpRes);
                } else {
                    httpReq.returnResponse(404);
                }
            }
        }
    }

    /**
     * Returns the file_id and session_id values, in that order.
     */
    public String[] parseURL(HTTPRequest httpReq) {
        ParameterList localParameterList = httpReq.getParameterList();
        String fileId = localParameterList.getValue("file_id");
        String sessionId = localParameterList.getValue("session_id");
        String[] urlField = new String[PARAMNUM];
        urlField[0] = fileId;
        urlField[1] = sessionId;
        return urlField;
    }

    /**
     * Ends the handler thread; timer ticks posted afterwards never run.
     */
    public void stop() {
        if (null != mProgressUpdateThread) {
            mProgressUpdateThread.quit();
        }
    }

    /**
     * Forgets every file ID of the session, so later requests for them get 404, then drops the
     * session entry; an unknown session is ignored. The two maps are locked one at a time, never
     * together.
     */
    public void removeSessionFiles(String sessionID) {
        if (null != mSessionFileIDList && null != mFileList) {
            ArrayList<String> sessionFileIDList = null;
            synchronized (mSessionFileIDList) {
                sessionFileIDList = mSessionFileIDList.get(sessionID);
            }
            if (null != sessionFileIDList) {
                synchronized (mFileList) {
                    for (String fileid : sessionFileIDList) {
                        mFileList.remove(fileid);
                    }
                }
                synchronized (mSessionFileIDList) {
                    mSessionFileIDList.remove(sessionID);
                }
            }
        }
    }

    /**
     * Cancels the session's timer, closes its current stream and removes it from the map. Closing
     * mid-transfer makes the next read throw, which reports onTerminated. An unknown session
     * changes nothing.
     */
    public void closeSessionFiles(String sessionID) {
        synchronized (mSessionCurrInputStream) {
            EventNotifyFileInputStream inputEvent = mSessionCurrInputStream.get(sessionID);
            if (null != inputEvent) {
                inputEvent.clearUpdateProgressTimer();
                try {
                    inputEvent.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mSessionCurrInputStream.remove(sessionID);
        }
    }
}
