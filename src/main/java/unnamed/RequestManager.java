/*
 * Lazily builds one request queue on the first call and returns it afterwards; synchronized stops
 * two first calls from racing to create two queues.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나만 쓰는 요청 큐
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Uses the application context, so no activity is held.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
