/*
 * Volley string request with response caching turned off, so every call goes to the network
 * instead of being answered from Volley's cache.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 서버 API 요청 (폼 파라미터를 보내고 문자열 응답을 받는다)
 */
public class ApiRequest extends StringRequest {

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setShouldCache(false);
    }
}
