/*
 * Working replacement for the ww.com.core file helpers: only the external storage check the
 * app uses.
 */
package ww.com.core;

import android.os.Environment;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return true when the external storage (the "SD card") is mounted and writable
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
