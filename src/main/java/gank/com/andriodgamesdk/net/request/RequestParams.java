/*
 * Ordered string map of request params; putting a key again replaces its value but keeps the key's
 * first position.
 */
package gank.com.andriodgamesdk.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();

    /** A null value is kept as "". */
    public void put(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
    }
}
