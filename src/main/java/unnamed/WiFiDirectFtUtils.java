/*
 * Static helpers for the Wi-Fi Direct file transfer screens and services. They find and create the
 * save folder and its .temp subfolder, copy shared content into that folder under a free name, and
 * clean it up. They also check URIs and paths against the app's private storage, produce random
 * PINs and session ids, and handle small Activity and window tasks. getFileSavedDir2 is the root
 * that every path helper builds on; getTempFileSavedDir creates .temp, while getExistingTempDir
 * only reports it. filePathList and filePathListEnabled are process-wide static state shared by
 * their setters, the getter and clearFilePathList, and most methods log and return null, false, ""
 * or -1 instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.android.util.HwNotchSizeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class WiFiDirectFtUtils {

    /**
     * Gate for clearFilePathList: while it is false, the shared list is left untouched, and a
     * static boolean starts out false.
     */
    public static boolean filePathListEnabled;

    /**
     * Shared list of paths; setFilePathList replaces the reference rather than copying, so
     * clearFilePathList empties whatever list the caller passed in.
     */
    public static List<String> filePathList = new ArrayList();

    /**
     * Fallback extension-to-MIME table keyed by upper-case extension, filled by the static block
     * and consulted by getMimeType only when the platform map has no entry.
     */
    public static HashMap extensionMimeTypes = new HashMap();

    /**
     * True when the SDK level is at least Q, or when the release string is literally "Q" or "10";
     * the release string is logged before the test.
     */
    public static boolean isQOrLater() {
        String curVersion = Build.VERSION.RELEASE;
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "WiFiDirectFtUtils: build version = " + curVersion);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || "Q".equals(curVersion) || "10".equals(curVersion);
    }

    /**
     * Scans every running service the ActivityManager reports and compares only the class name, so
     * a class with the same name in another package also matches. Null arguments, a missing
     * manager or an empty list give false.
     */
    public static boolean isFtcServiceRunning(Context context, String className) {
        ActivityManager activityManager;
        if (context == null || className == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "isFtcServiceRunning context or className is null");
            return false;
        }
        Object activityManagerObj = context.getSystemService("activity");
        if (activityManagerObj instanceof ActivityManager) {
            activityManager = (ActivityManager) activityManagerObj;
        } else {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
            int rsiSize = runningServiceInfos.size();
            for (int i = 0; i < rsiSize; i++) {
                if (className.equals(runningServiceInfos.get(i).service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejects URIs whose text begins with the app's own file-provider authority or with its
     * private data directory. This is a plain prefix test on toString(), so any other spelling of
     * a URI passes; null gives false.
     */
    public static boolean isShareableUri(Uri fileUri) {
        boolean isShareable = false;
        if (fileUri == null) {
            return false;
        }
        if (fileUri.toString().startsWith("content://com.huawei.wfdft.internal.app.file.provider") || fileUri.toString().startsWith("file:///data/data/com.huawei.android.wfdft")) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "cannot share wfdft private uri");
        } else {
            isShareable = true;
        }
        return isShareable;
    }

    /**
     * Matches by substring: a udn counts as this device when it contains the local udn from
     * DeviceInfo. A null udn is always treated as this device. When the local udn is missing,
     * every non-null udn is foreign; when it is known, a udn containing the text "null" also
     * counts as this device.
     */
    public static boolean isMyselfDevice(String udn) {
        String hereUdn = DeviceInfo.getUdn();
        if (udn == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "isMySelfDevice udn is null.");
            return true;
        } else if (hereUdn == null) {
            return false;
        } else {
            if (udn.contains("null")) {
                return true;
            }
            return udn.contains(hereUdn);
        }
    }

    /**
     * Accepts strings made only of ASCII digits, with no sign or spaces, so "12345" passes but
     * "-1" and "12a" do not; null gives false. Passing here does not guarantee that parseSessionId
     * succeeds, because long digit runs overflow int.
     */
    public static boolean isSessionIdNumeric(String sessionId) {
        if (sessionId == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "isSessionIdNumeric sessionId is null");
            return false;
        } else if (Pattern.compile("[0-9]*").matcher(sessionId).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when at least one activity can handle an ACTION_VIEW intent for this URI and MIME type;
     * a null context or URI gives false.
     */
    public static boolean isSupportedFileType(Context context, Uri fileUri, String fileType) {
        boolean isSupportedType = false;
        if (context == null || fileUri == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "isSupportedFileType context is null");
            return false;
        }
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "isSupportedFileType");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(fileUri, fileType);
        // Only activities that startActivity could actually reach are counted.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            HwWifiDirectLog.logWarn("WiFiDirectFtUtils", "isSupportedFileType:NO application to handle MIME type:" + fileType);
        } else {
            isSupportedType = true;
        }
        return isSupportedType;
    }

    /**
     * fileUri must be non-null, because toString() is called before any check. The URI fails if
     * the package name appears anywhere in its text or, after that, in its authority; a URI with
     * no authority passes.
     */
    public static boolean isValidUri(Uri fileUri) {
        String uriString = fileUri.toString();
        String logInfo;
        if (!TextUtils.isEmpty(uriString) && uriString.contains("com.huawei.android.wfdft")) {
            logInfo = "fileUri is invalid";
        } else {
            String authority = fileUri.getAuthority();
            if (TextUtils.isEmpty(authority) || !authority.contains("com.huawei.android.wfdft")) {
                return true;
            }
            logInfo = "authority is invalid";
        }
        HwWifiDirectLog.logWarn("WiFiDirectFtUtils", logInfo);
        return false;
    }

    /**
     * Deletes a file from the app's internal files directory only when it exists there.
     * Context.deleteFile accepts only a bare name, so fileName must contain no path separator.
     */
    public static void deleteAppFile(String fileName) {
        Context context = AppContextHolder.getContext();
        if (new File(context.getFilesDir().getPath() + File.separator + fileName).exists()) {
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "WiFiDirectFtUtils: deleteTempFile: fileName is exist.");
            context.deleteFile(fileName);
            return;
        }
        HwWifiDirectLog.logWarn("WiFiDirectFtUtils", "WiFiDirectFtUtils: deleteTempFile: fileName is not exist.");
    }

    /**
     * Inserts "(seqNo)" before the last dot and keeps any directory prefix: "photo.jpg" with 2
     * becomes "photo(2).jpg", and "notes" becomes "notes(2)". The candidate is tested under the
     * temp folder; if that name is taken, the method recurses with seqNo + 1, so an existing
     * "photo(2).jpg" yields "photo(3).jpg".
     */
    public static String buildUniqueFileName(String fileName, int seqNo) {
        if (fileName == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "renameFile oldFileName is null");
            return null;
        }
        int start = fileName.lastIndexOf(File.separator) + 1;
        StringBuilder buffer = new StringBuilder();
        buffer.append(fileName.substring(0, start));
        int idx = fileName.lastIndexOf(".");
        if (idx != -1) {
            buffer.append(fileName.substring(start, idx));
            buffer.append("(");
            buffer.append(seqNo);
            buffer.append(")");
            buffer.append(fileName.substring(idx));
        } else {
            buffer.append(fileName.substring(start));
            buffer.append("(");
            buffer.append(seqNo);
            buffer.append(")");
        }
        String rightNewFileName = buffer.toString();
        String rightNewFileFullPath = getTempFileSavedDir() + File.separator + rightNewFileName;
        if (!new File(rightNewFileFullPath).exists()) {
            return buffer.toString();
        }
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "renameFile: new file name exist, rename again");
        return buildUniqueFileName(fileName, seqNo + 1);
    }

    /**
     * Broadcasts the given action with a boolean "Result" extra, delivered only to receivers that
     * hold the app's interface permission; any failure to send is logged and swallowed.
     */
    public static void sendCheckDeviceResult(String action, boolean result) {
        Intent intent = new Intent(action);
        intent.putExtra("Result", result);
        try {
            AppContextHolder.getContext().sendBroadcast(intent, "com.huawei.android.wfdft.permission.ACCESS_INTERFACE");
        } catch (IllegalArgumentException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "sendCheckDeviceResult failed IllegalArgumentException");
        } catch (Exception e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "sendCheckDeviceResult failed exception");
        }
    }

    public static void setFilePathListEnabled(boolean enabled) {
        filePathListEnabled = enabled;
    }

    /**
     * Stores the reference exactly as given; a null list makes clearFilePathList do nothing.
     */
    public static void setFilePathList(List<String> filePaths) {
        filePathList = filePaths;
    }

    /**
     * Chooses light or dark navigation-bar icons from the suggestion for the current bar colour: a
     * suggestion of 1 clears SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, and any other value sets it. The
     * bit masks keep all the other visibility flags as they were.
     */
    public static void setNavigationBarIconColor(Activity activity) {
        if (activity == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "setNavigationBarIconColor activity is null");
        } else if (AppContextHolder.getContext() == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "setNavigationBarIconColor context is null");
        } else if (ImmersionStyle.getSuggestionForgroundColorStyle(activity.getWindow().getNavigationBarColor()) == 1) {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * On a notched screen, sets the layout's top padding to element 1 of the notch size array and
     * the other three sides to 0, replacing any padding already set. Arrays with fewer than two
     * entries, or a null layout, are ignored.
     */
    public static void applyNotchPadding(RelativeLayout layout) {
        if (HwNotchSizeUtil.hasNotchInScreen()) {
            int[] notchSizeArray = HwNotchSizeUtil.getNotchSize();
            if (layout != null && notchSizeArray != null && notchSizeArray.length > 1) {
                layout.setPadding(0, notchSizeArray[1], 0, 0);
            }
        }
    }

    /**
     * Copies the content behind fileUri into the temp folder and returns the destination path. It
     * returns null for null arguments or for a destination that resolves outside the temp folder.
     */
    public static String copyAttachmentToTemp(Context context, Uri fileUri, String fileName) {
        FileInputStream fileInputStream = null;
        FileOutputStream outputStream = null;
        if (context == null || fileUri == null || fileName == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment context/uri/fileName is null");
            return null;
        }
        String filePath = getTempFileSavedDir() + File.separator + fileName;
        try {
            File destFile = new File(filePath);
            // On a name clash, generateSeqNo reads the existing "(n)" suffixes in the folder and
            // buildUniqueFileName turns the next number into a free name. For example, if the
            // listing holds "a.txt" and "a(1).txt", then "a.txt" becomes "a(2).txt".
            if (destFile.exists()) {
                filePath = getTempFileSavedDir() + File.separator + buildUniqueFileName(fileName, generateSeqNo(filePath));
                destFile = new File(filePath);
            }
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
            // Only a FileInputStream is read from; any other stream type is closed at once, and
            // the copy loop below is skipped.
            if (inputStream instanceof FileInputStream) {
                fileInputStream = (FileInputStream) inputStream;
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                }
            }
            // Canonicalisation resolves ".." and symbolic links, so a fileName such as "../x" is
            // refused here with null before the output file is opened.
            if (!destFile.getCanonicalPath().startsWith(getTempFileSavedDir())) {
                HwWifiDirectLog.logError("WiFiDirectFtUtils", "not in temp folder");
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                    }
                }
                return null;
            }
            outputStream = new FileOutputStream(destFile);
            if (fileInputStream != null) {
                // Copies in 1 KB chunks until read() returns -1, writing only the len bytes that
                // were actually read.
                byte[] buf = new byte[1024];
                while (true) {
                    int len = fileInputStream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, len);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                    return filePath;
                }
            }
            return filePath;
        } catch (FileNotFoundException | SecurityException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get exception");
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                }
            }
            return filePath;
        } catch (IOException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment failed");
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                    return filePath;
                }
            }
            return filePath;
        } catch (Exception e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment error");
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                    return filePath;
                }
            }
            return filePath;
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
                }
            }
            throw th;
        }
    }

    /**
     * Skips the call for a null or finishing activity, so no dialog is shown on an activity that
     * is being torn down.
     */
    public static void showDialogSafely(Activity activity, int dialogId) {
        if (activity != null && !activity.isFinishing()) {
            activity.showDialog(dialogId);
        }
    }

    /**
     * Starts CacheClearTask on a new thread named clearCacheFileThread and returns at once without
     * waiting; a null context does nothing.
     */
    public static void clearCacheFiles(Context context) {
        if (context != null) {
            Thread clearCacheFileThread = new Thread(new CacheClearTask(context));
            clearCacheFileThread.setName("clearCacheFileThread");
            clearCacheFileThread.start();
        }
    }

    /**
     * Empties the shared list in place, but only when it is enabled and non-null; this also
     * empties any reference to that list the caller still holds.
     */
    public static void clearFilePathList() {
        if (filePathList != null && filePathListEnabled) {
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "clearFilePathList: sFilePathList");
            filePathList.clear();
        }
    }

    /**
     * Closes the output before the input. Each close has its own try, so a failure on one still
     * lets the other close.
     */
    public static void closeStreams(FileInputStream inputStream, FileOutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get outStream exception");
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                HwWifiDirectLog.logError("WiFiDirectFtUtils", "shareAttachment get inputStream exception");
            }
        }
    }

    /**
     * Resolves the implicit intent against installed services and returns a copy pinned to the
     * package and class of the single match. Zero matches, several matches or a null context give
     * null.
     */
    public static Intent createExplicitIntent(Context context, Intent implicitIntent) {
        if (context == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "createExplicitFromImplicitIntent context is null");
            return null;
        }
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "createExplicitFromImplicitIntent resolveInfo is null.");
            return null;
        }
        ServiceInfo serviceInfo = resolveInfo.get(0).serviceInfo;
        ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Null and missing files are only logged, and the boolean from delete() decides which outcome
     * is logged; nothing is returned to the caller.
     */
    public static void deleteFileSafely(File tempFile) {
        if (tempFile == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "deleteTempFile file is null");
        } else if (tempFile.exists()) {
            if (tempFile.delete()) {
                HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "WiFiDirectFtUtils: deleteTempFile is success.");
            } else {
                HwWifiDirectLog.logWarn("WiFiDirectFtUtils", "WiFiDirectFtUtils: deleteTempFile is fail.");
            }
        } else {
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "WiFiDirectFtUtils: deleteTempFile: fileName is not exist.");
        }
    }

    /**
     * Works on the temp folder without creating it, by way of getExistingTempDir. With isOneFile
     * true, every entry is deleted regardless of age. Otherwise only entries unchanged for at
     * least 10800000 ms (three hours) are deleted: a file modified four hours ago (14400000 ms)
     * goes, and one modified two hours ago stays.
     */
    public static void deleteExpiredTempFiles(boolean isOneFile) {
        String tempDirStr = getExistingTempDir();
        if (tempDirStr == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "deleteTempFile path is null. ");
            return;
        }
        File tempDir = new File(tempDirStr);
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "deleteTempFile temp file don't exist so delete cancel");
        } else if (tempDir.listFiles() != null && tempDir.listFiles().length > 0) {
            File[] tempFiles = tempDir.listFiles();
            if (tempFiles != null) {
                int tempFilesLength = tempFiles.length;
                for (int i = 0; i < tempFilesLength; i++) {
                    if (tempFiles[i] != null) {
                        long modifyTime = tempFiles[i].lastModified();
                        long currentTime = System.currentTimeMillis();
                        if (isOneFile || currentTime - modifyTime >= 10800000) {
                            // Deletion reaches one level only: listFiles() is not recursive, and
                            // delete() fails on a non-empty subfolder, which is only logged.
                            if (!tempFiles[i].delete()) {
                                HwWifiDirectLog.logError("WiFiDirectFtUtils", "deleteTempFile: delete file failed ");
                            } else {
                                HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "deleteTempFile: delete file success ");
                            }
                        }
                    }
                }
                return;
            }
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "deleteTempFile files is null");
        }
    }

    /**
     * Finishes the activity, logging any exception thrown by finish() instead of propagating it; a
     * null activity is ignored.
     */
    public static void finishActivitySafely(Activity activity) {
        if (activity != null) {
            String logError;
            try {
                activity.finish();
                return;
            } catch (SecurityException | BadParcelableException e) {
                logError = "finish activity exception";
            } catch (Exception e) {
                logError = "finish activity error";
            }
            HwWifiDirectLog.logError("WiFiDirectFtUtils", logError);
        }
    }

    /**
     * Renames within the same folder: the new path is the old path up to its last "/" plus the
     * trimmed new name, so "/sdcard/a/x.txt" with " y.txt " gives "/sdcard/a/y.txt". Null or empty
     * arguments, a missing source or a SecurityException give "". The boolean from renameTo is
     * only logged, so the new path is returned whether or not the rename took effect.
     */
    public static String renameFile(String oldPath, String newName) {
        if (oldPath == null || "".equals(oldPath) || "".equals(newName) || newName == null) {
            return "";
        }
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return "";
        }
        String newFileName = newName.trim();
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newFileName;
        File newFile = new File(newPath);
        try {
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "file rename " + oldFile.renameTo(newFile));
        } catch (SecurityException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "file renameTo exception");
            return "";
        } catch (Exception e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "file renameTo failed");
        }
        return newPath;
    }

    /**
     * Builds a six-character PIN of decimal digits, each drawn independently from
     * getSecureRandom(), so leading zeros are possible and there are 10^6 possible PINs.
     */
    public static String generatePinPassword() {
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "generate pin Password.");
        StringBuilder pinPassword = new StringBuilder(6);
        SecureRandom random = getSecureRandom();
        String pinAllowableChars = "0123456789";
        while (pinPassword.length() < 6) {
            pinPassword.append(pinAllowableChars.charAt(random.nextInt(pinAllowableChars.length())));
        }
        return pinPassword.toString();
    }

    /**
     * Returns the next free suffix number for a full path. The result is one more than the largest
     * number found between the last "(" and ")" of sibling names that share the base-name prefix;
     * siblings "a.txt", "a(1).txt" and "a(4).txt" give 5. A null path gives 0, and a path without
     * a separator, a failed listing or a single match gives 1.
     */
    public static int generateSeqNo(String oldFileName) {
        if (oldFileName == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "generateSeqNo seqNo is null");
            return 0;
        }
        String fileName = getFileName(oldFileName);
        if (fileName == null) {
            return 1;
        }
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) {
            idx = fileName.length() - 1;
        }
        String[] listFileNames = new File(oldFileName.substring(0, oldFileName.lastIndexOf(File.separator))).list(new PrefixFilenameFilter(fileName.substring(0, idx)));
        if (listFileNames == null || listFileNames.length == 1) {
            return 1;
        }
        int maxSeqNo = 0;
        for (String tempFileName : listFileNames) {
            if (tempFileName != null) {
                int seqNoStart = tempFileName.lastIndexOf("(");
                int seqNoEnd = tempFileName.lastIndexOf(")");
                // Names equal to the original are ignored, and ++seqNoStart moves past "(" and
                // also rejects an empty "()". A non-numeric or overflowing suffix such as "(x)" is
                // logged and skipped.
                if (!tempFileName.equals(fileName) && seqNoStart != -1 && seqNoEnd != -1 && ++seqNoStart < seqNoEnd) {
                    try {
                        int numFromFileName = Integer.parseInt(tempFileName.substring(seqNoStart, seqNoEnd));
                        if (numFromFileName >= maxSeqNo) {
                            maxSeqNo = numFromFileName;
                        }
                    } catch (IndexOutOfBoundsException | NumberFormatException e) {
                        HwWifiDirectLog.logError("WiFiDirectFtUtils", "generateSeqNo failed");
                    }
                }
            }
        }
        return maxSeqNo + 1;
    }

    public static String getContactsPackageName() {
        return SystemPropertiesEx.get("ro.packagename.contacts", "com.android.contacts");
    }

    /**
     * Uses the same .temp location as getTempFileSavedDir but never creates it, and returns null
     * when the folder does not exist, so cleanup does not create an empty folder.
     */
    public static String getExistingTempDir() {
        String tempDir = getFileSavedDir2() + File.separator + ".temp";
        if (!new File(tempDir).exists()) {
            return null;
        }
        return tempDir;
    }

    /**
     * Returns the text after the last separator, so "/x/y.png" gives "y.png"; null, or a path
     * without a separator, gives null.
     */
    public static String getFileName(String filePath) {
        if (filePath != null) {
            int index = filePath.lastIndexOf(File.separator);
            if (index != -1) {
                return filePath.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<String> getFilePathList() {
        return filePathList;
    }

    /**
     * Picks the storage root: primary external storage when it is mounted, otherwise the first
     * mounted volume in the storage manager's list. A fixed subfolder name, chosen by a system
     * property, is appended and created if needed; if creation fails, the bare root is returned.
     */
    public static String getFileSavedDir2() {
        String path = null;
        String multiuserPath = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            Object storObj = AppContextHolder.getContext().getSystemService("storage");
            if (storObj instanceof StorageManager) {
                StorageManager storageManager = (StorageManager) storObj;
                StorageVolume[] storageVolume = StorageManagerEx.getVolumeList(storageManager);
                int i = 0;
                while (true) {
                    if (i >= storageVolume.length) {
                        break;
                    }
                    multiuserPath = StorageVolumeEx.getPath(storageVolume[i]);
                    if ("mounted".equals(StorageManagerEx.getVolumeState(storageManager, multiuserPath))) {
                        path = multiuserPath;
                        break;
                    }
                    i++;
                }
            }
        }
        if ("156".equals(SystemPropertiesEx.get("ro.config.hw_optb", "0"))) {
            multiuserPath = path + "/WLAN Direct";
        } else {
            multiuserPath = path + "/Wi-Fi Direct";
        }
        if (new File(multiuserPath).exists()) {
            return multiuserPath;
        }
        if (new File(multiuserPath).mkdirs()) {
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "getFileSavedDir(): mkdirs success ");
            return multiuserPath;
        }
        HwWifiDirectLog.logWarn("WiFiDirectFtUtils", "getFileSavedDir(): mkdirs failed ");
        return path;
    }

    /**
     * Joins the save folder and filename, with no check that the file exists.
     */
    public static String getFileSavedPath(String filename) {
        String basePath = getFileSavedDir2();
        StringBuilder buffer = new StringBuilder(1024);
        buffer.append(basePath).append(File.separator).append(filename);
        return buffer.toString();
    }

    /**
     * Returns the canonical path unless it lies inside the app's data directory. Both sides are
     * canonicalised, so ".." segments and symbolic links cannot get past the prefix test. Null
     * input, a private path or any error gives "".
     */
    public static String getShareableFilePath(String filePath) {
        String logError;
        if (filePath == null) {
            return "";
        }
        File file = new File(filePath);
        try {
            if (file.getCanonicalPath().startsWith(AppContextHolder.getContext().getDataDir().getCanonicalPath())) {
                HwWifiDirectLog.logError("WiFiDirectFtUtils", "cannot share wfdft private file");
                return "";
            }
            return file.getCanonicalPath();
        } catch (IOException | SecurityException e) {
            logError = "cannot get path";
        } catch (Exception e) {
            logError = "get path failed";
        }
        HwWifiDirectLog.logError("WiFiDirectFtUtils", logError);
        return "";
    }

    /**
     * Takes the text after the last dot and looks it up lower-cased in MimeTypeMap, then
     * upper-cased in extensionMimeTypes. For "clip.RMVB", "rmvb" is tried first and, if the
     * platform does not know it, "RMVB" gives "video/rmvb"; null or a path without a dot gives
     * null.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "getMimeType fileName is null");
            return null;
        }
        int lastDot = path.lastIndexOf(".");
        if (lastDot == -1) {
            return null;
        }
        String extension = path.substring(lastDot + 1);
        String mime = null;
        String lowerCaseExtension = extension.toLowerCase(Locale.ROOT);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (mimeTypeMap != null) {
            mime = mimeTypeMap.getMimeTypeFromExtension(lowerCaseExtension);
            HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "mimeType = " + mime);
            if (mime == null) {
                mime = (String) extensionMimeTypes.get(extension.toUpperCase(Locale.ROOT));
            }
        }
        return mime;
    }

    /**
     * Keeps the given type only if its text before the first "-" is all digits, so "12-x" passes
     * while "phone-1" does not. Null, blank or rejected input gets the fixed default instead.
     */
    public static String getPrimaryDeviceType2(String primarytype) {
        HwWifiDirectLog.logInfo("WiFiDirectFtUtils", "getPrimaryDeviceType() deviceType = " + primarytype);
        Pattern pattern = Pattern.compile("[0-9]*");
        if (primarytype == null || primarytype.trim().equals("") || !pattern.matcher(primarytype.split("-")[0]).matches()) {
            return "10-0050F204-5";
        }
        return primarytype;
    }

    /**
     * Fills a new array of byteCount bytes from a fresh getSecureRandom() instance; a negative
     * count throws NegativeArraySizeException.
     */
    public static byte[] generateRandomBytes(int byteCount) {
        byte[] result = new byte[byteCount];
        getSecureRandom().nextBytes(result);
        return result;
    }

    /**
     * Requests the SHA1PRNG algorithm by name and falls back to the default SecureRandom when no
     * provider offers it; each call builds a new instance.
     */
    public static SecureRandom getSecureRandom() {
        try {
            return SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "getSecureRandomInstance NoSuchAlgorithmException");
            return new SecureRandom();
        }
    }

    /**
     * A random decimal id in [0, Integer.MAX_VALUE) for one device check.
     */
    public static String createSessionId() {
        return String.valueOf(getSecureRandom().nextInt(Integer.MAX_VALUE));
    }

    /**
     * Random bytes from generateRandomBytes rendered by HexUtils.toHexString; byteCount counts the
     * random bytes, not the output characters.
     */
    public static String generateRandomHexString(int byteCount) {
        return HexUtils.toHexString(generateRandomBytes(byteCount));
    }

    /**
     * Inverse of createSessionId: the decimal text is parsed as an int. Null, non-numeric or
     * out-of-range text is logged and gives -1, which no id from createSessionId can equal.
     */
    public static int parseSessionId(String sessionId) {
        if (sessionId != null) {
            try {
                return Integer.parseInt(sessionId);
            } catch (NumberFormatException e) {
            }
        } else {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "getSessionId sessionId is null");
            return -1;
        }
        HwWifiDirectLog.logError("WiFiDirectFtUtils", "session id is illegal");
        return -1;
    }

    /**
     * Returns the .temp subfolder of the save folder and creates it when absent. If creation
     * fails, the save folder itself is returned, so callers may end up writing beside the saved
     * files.
     */
    public static String getTempFileSavedDir() {
        String basePath = getFileSavedDir2();
        String tempFilePath = basePath + File.separator + ".temp";
        if (new File(tempFilePath).exists()) {
            return tempFilePath;
        }
        if (new File(tempFilePath).mkdirs()) {
            return tempFilePath;
        }
        HwWifiDirectLog.logError("WiFiDirectFtUtils", "getTempFileSavedDir: create directory failed ");
        return basePath;
    }

    public static String getFilesDirPath() {
        return AppContextHolder.getContext().getFilesDir().getPath();
    }

    /**
     * Opens the Wi-Fi panel action inside the settings package with an extra flag set. A missing
     * activity is logged rather than thrown, and a null context does nothing.
     */
    public static void goToWlanSettings(Context context) {
        if (context == null) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "goToSettingWlan context is null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.panel.action.WIFI");
            intent.setPackage("com.android.settings");
            intent.putExtra("use_emui_ui", true);
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwWifiDirectLog.logError("WiFiDirectFtUtils", "setWlan: ActivityNotFoundException");
        }
    }

    static {
        // These entries are consulted only when MimeTypeMap returns null, and the keys must be
        // upper case because getMimeType upper-cases the extension before the lookup.
        extensionMimeTypes.put("F4V", "video/f4v");
        extensionMimeTypes.put("FLV", "video/flv");
        extensionMimeTypes.put("RMVB", "video/rmvb");
    }
}
