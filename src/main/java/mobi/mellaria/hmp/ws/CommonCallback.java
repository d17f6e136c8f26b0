/*
 * Decorator for Retrofit callbacks used by the clients. On either outcome it first hands any
 * response headers to APIUtils.checkIfAppUpdateNeeded, then forwards the same arguments unchanged
 * to the wrapped callback.
 */
package mobi.mellaria.hmp.ws;

import android.content.Context;

import mobi.mellaria.hmp.utils.APIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Wraps a callback: checks each answer's API version header, then hands the result on. Accepts
 * null answers and errors, which some clients pass on their own.
 */
public class CommonCallback<T> implements Callback<T> {

    private final Context context;
    private final Callback<T> callback;

    public CommonCallback(Context context, Callback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void success(T t, Response response) {
        // The header check runs before forwarding, so it happens even when the wrapped callback is
        // null.
        if (response != null && response.getHeaders() != null) {
            APIUtils.checkIfAppUpdateNeeded(context, response.getHeaders());
        }
        if (callback != null) {
            callback.success(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure the headers come from the error's HTTP response, which network errors do not
        // have.
        if (error != null && error.getResponse() != null && error.getResponse().getHeaders() != null) {
            APIUtils.checkIfAppUpdateNeeded(context, error.getResponse().getHeaders());
        }
        if (callback != null) {
            callback.failure(error);
        }
    }
}
