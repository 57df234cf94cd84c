/*
 * Working replacement for the ww.com.core logger: writes to android.util.Log under the tag
 * given to init. Long messages are split so logcat does not cut them off.
 */
package ww.com.core.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    private static final String DEFAULT_TAG = "Logger";
    /** logcat drops the tail of longer entries, so messages are written in pieces of this size */
    private static final int CHUNK_SIZE = 4000;
    private static final int JSON_INDENT = 2;

    private static volatile String tag = DEFAULT_TAG;

    private Logger() {
    }

    /**
     * Sets the tag every later message is written under. An empty tag keeps the default one.
     */
    public static void init(String logTag) {
        tag = (logTag == null || logTag.length() == 0) ? DEFAULT_TAG : logTag;
    }

    public static void d(String message) {
        write(Log.DEBUG, message);
    }

    public static void i(String message) {
        write(Log.INFO, message);
    }

    public static void e(String message) {
        write(Log.ERROR, message);
    }

    /**
     * Writes a JSON object or array indented at debug level. Text that is not JSON is written
     * as it is, at error level, with a note.
     */
    public static void json(String json) {
        if (json == null || json.trim().length() == 0) {
            write(Log.DEBUG, "Empty/Null json content");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                write(Log.DEBUG, new JSONObject(text).toString(JSON_INDENT));
                return;
            }
            if (text.startsWith("[")) {
                write(Log.DEBUG, new JSONArray(text).toString(JSON_INDENT));
                return;
            }
        } catch (JSONException e) {
            write(Log.ERROR, "Invalid json: " + e.getMessage() + "\n" + text);
            return;
        }
        write(Log.ERROR, "Invalid json: " + text);
    }

    private static void write(int priority, String message) {
        String text = message == null ? "null" : message;
        String currentTag = tag;
        if (text.length() <= CHUNK_SIZE) {
            Log.println(priority, currentTag, text);
            return;
        }
        for (int start = 0; start < text.length(); start += CHUNK_SIZE) {
            int end = Math.min(text.length(), start + CHUNK_SIZE);
            Log.println(priority, currentTag, text.substring(start, end));
        }
    }
}
