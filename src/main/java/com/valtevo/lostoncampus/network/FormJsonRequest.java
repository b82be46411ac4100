/*
 * Volley request that sends a map of form parameters with optional headers and parses the response
 * body as a single JSON object. Volley asks for headers and parameters while it builds the
 * request. It parses the body on a worker thread and then hands the parsed object to
 * deliverResponse, which passes it to the listener given to the constructor.
 */
package com.valtevo.lostoncampus.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private Map<String, String> headers;


    public FormJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
        this.headers = headers;


    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. When the header names none,
            // HttpHeaderParser falls back to Volley's default charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The cache headers travel with the result so Volley's cache can store the response.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and a body that is not a JSON object both reach the error
            // listener as a ParseError, not as a thrown exception.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        this.listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the body. A null map gives no body.
        return params;
    }
}
