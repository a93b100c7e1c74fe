/*
 * Turns a url and RequestParams into an OkHttp Request, copying the params in insertion order into
 * a form body for POST or into the query string for GET.
 */
package gank.com.andriodgamesdk.net.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class CommonRequest {

    /** POST with the params as a form body. */
    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    /** GET with the params in the query string. */
    public static Request createGetRequest(String url, RequestParams params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url; entries are appended
        // after any query the url already has, so a=1 added to ".../x?v=2" gives "?v=2&a=1".
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
