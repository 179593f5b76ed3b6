package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 서버 통신 (byte[] 응답)
 */
public class ByteArrayRequest extends oc<byte[]> {
    private final oe.b<byte[]> listener;
    private Map<String, String> requestHeaders;
    public Map<String, String> responseHeaders;

    public ByteArrayRequest(int method, String url, oe.b<byte[]> listener, oe.a errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);
        a(false);
        this.listener = listener;
        requestHeaders = headers;
    }

    @Override
    protected Map<String, String> m() {
        return requestHeaders;
    }

    @Override
    protected void a(byte[] response) {
        listener.a(response);
    }

    @Override
    protected oe<byte[]> a(nz response) {
        responseHeaders = response.c;
        return oe.a(response.b, or.a(response));
    }
}
