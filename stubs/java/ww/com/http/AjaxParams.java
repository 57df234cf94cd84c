/*
 * Working replacement for the ww.com.http request parameters: an ordered map of text
 * parameters that OkHttpRequest sends as a form body or a query.
 */
package ww.com.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Adds a parameter, or replaces the value of one with the same key (it keeps its place).
     * A null key is ignored and a null value is sent as an empty string.
     */
    public void addParameters(String key, String value) {
        if (key == null) {
            return;
        }
        params.put(key, value == null ? "" : value);
    }

    /** The parameters in the order they were added. */
    Map<String, String> asMap() {
        return Collections.unmodifiableMap(params);
    }
}
