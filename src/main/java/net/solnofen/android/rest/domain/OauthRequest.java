package net.solnofen.android.rest.domain;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.solnofen.android.RequestManager;
import net.solnofen.android.activity.ForcedUpdateActivity;
import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.activity.NetworkErrorActivity;
import net.solnofen.android.model.SharedPrefManager;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CollectionData;

/**
 * A call to one of the server's endpoints. Request bodies are sent as JSON (GSON), and the
 * response body is parsed with GSON into the endpoint's response type. Each call carries
 * "Authorization: Bearer <token>" when an access token is saved.
 *
 * JSON conventions: dates are epoch milliseconds (JSON numbers), enums their constant names.
 * An error response (any non-2xx status) carries a RestError body such as
 * {"errorCode": 2001, "message": "...", "error": "...", "status": 404}; statusCode is filled
 * from the HTTP status when the body leaves it out.
 */
public class OauthRequest<T> {

    /** The Gson for server JSON: Date fields as epoch milliseconds. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    if (date == null) {
                        out.nullValue();
                    } else {
                        out.value(date.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            })
            // Gives each CollectionData an empty array of its item type for a body without items.
            .registerTypeAdapter(CollectionData.class, new InstanceCreator<CollectionData>() {
                @Override
                public CollectionData createInstance(Type type) {
                    Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                    return new CollectionData((Object[]) Array.newInstance(TypeToken.get(itemType).getRawType(), 0));
                }
            })
            .create();

    public static final Gson PURE_GSON = new Gson();

    private final RestEndpoint endpoint;
    private final int method;
    private final Context context;
    private final LoadingView loadingView;
    private final String url;
    private final Object body;

    public OauthRequest(RestEndpoint endpoint, int method, Context context, LoadingView loadingView, String... args) {
        this(null, endpoint, method, context, loadingView, args);
    }

    public OauthRequest(Object body, RestEndpoint endpoint, int method, Context context, LoadingView loadingView) {
        this(body, endpoint, method, context, loadingView, new String[0]);
    }

    private OauthRequest(Object body, RestEndpoint endpoint, int method, Context context, LoadingView loadingView, String[] args) {
        this.body = body;
        this.endpoint = endpoint;
        this.method = method;
        this.context = context.getApplicationContext();
        this.loadingView = loadingView;
        Object[] encoded = new Object[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                encoded[i] = URLEncoder.encode(String.valueOf(args[i]), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        this.url = String.format(endpoint.getEndpoint(), encoded);
    }

    public void onSuccess(T response) {
    }

    public void onFail(RestError error) {
    }

    /** Runs on Volley's worker thread right after parsing, before onSuccess. */
    public void onWorkerThreadAfterParse(T response) {
    }

    /** Runs after onSuccess or onFail. */
    public void onComplete() {
    }

    public void execute() {
        Request<T> request = new Request<T>(method, url, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authorizationHeaders(context);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (body == null) {
                    return null;
                }
                try {
                    return GSON.toJson(body).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    T result = GSON.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")), endpoint.getResponseType());
                    onWorkerThreadAfterParse(result);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                hideLoading();
                onSuccess(response);
                onComplete();
            }

            @Override
            public void deliverError(VolleyError error) {
                hideLoading();
                onFail(toRestError(error));
                onComplete();
            }
        };
        request.setShouldCache(false);

        if (loadingView != null) {
            loadingView.showLoading();
        }
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /** The bearer token of the saved session, for every call to the server. */
    static Map<String, String> authorizationHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = SharedPrefManager.getInstance(context).getAccessToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /**
     * Reads the error body, and opens the network error screen when the server is unreachable or
     * answers 5xx, or the forced update screen for FORCED_UPDATE.
     */
    private RestError toRestError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        RestError restError = null;
        if (response != null) {
            try {
                restError = GSON.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")), RestError.class);
            } catch (Exception e) {
                // Not a RestError body: only the status and the text are kept.
            }
        }
        if (restError == null) {
            restError = new RestError();
            restError.setMessage(response != null ? new String(response.data) : String.valueOf(error));
        }
        if (response != null && restError.getStatusCode() == 0) {
            restError.setStatusCode(response.statusCode);
        }

        if (error instanceof NoConnectionError || error instanceof TimeoutError || (response != null && response.statusCode >= 500)) {
            // NetworkErrorActivity tells a server failure from a connection failure by whether
            // the device is online.
            startActivity(NetworkErrorActivity.getStartIntent(context));
        } else if (restError.getErrorCode() == RestError.ErrorCode.FORCED_UPDATE.getErrorCode()) {
            startActivity(ForcedUpdateActivity.createIntent(context));
        }
        return restError;
    }

    private void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
