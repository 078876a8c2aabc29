/*
 * Builds a multipart/form-data body by hand for Volley and passes the raw network response to the
 * listener. getBody writes each form field, then each file part, opening each with the per-request
 * boundary, and ends with the closing boundary. The content type header carries that same
 * boundary. Headers come from OauthRequest.authorizationHeaders using the application context, and
 * the response is handed over unparsed, with Volley's cache headers.
 */
package net.solnofen.android.rest.domain;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the getParams() fields as form parts and the getByteData() files
 * as file parts, with the same Bearer token header as OauthRequest.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Made from the clock at construction. The same string must appear in the content type and in
     * every delimiter of the body, so it is fixed per request.
     */
    private final String boundary = "boundary" + System.currentTimeMillis();
    private final Context context;
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Context context, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Holds the application context, so the request keeps no reference to an activity passed
        // in as context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** The file parts, by field name. */
    public Map<String, DataPart> getByteData() {
        // Returns null here, so the body has only form fields unless a subclass overrides this.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return OauthRequest.authorizationHeaders(context);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // Files follow all form fields. Each gets its field name, a filename and an
            // octet-stream type, then its raw bytes and a CRLF.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    out.write(entry.getValue().data);
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The boundary with two trailing dashes ends the body, as multipart/form-data requires
            // after the last part.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Rethrown unchecked because getBody may only declare AuthFailureError, while write
            // and getBytes declare IOException.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is not parsed; the listener gets the status, headers and bytes as received.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        private String fileName;
        private byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
