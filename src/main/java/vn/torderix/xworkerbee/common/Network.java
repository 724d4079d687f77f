/*
 * Wraps Retrofit calls so that callers get loading hooks and one success-or-failure callback. It
 * also hands out service proxies built by RequestManager, either with or without that class's
 * network check.
 */
package vn.torderix.xworkerbee.common;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Network {

    public static String NULL_RESPONSE = "null response";
    private static Network network;

    public static Network getInstance() {
        if (network == null) {
            network = new Network();
        }

        return network;
    }

    /**
     * showLoading runs on the calling thread before the call is enqueued. In both outcomes
     * hideLoading runs before the result callback. A response with a null body is reported to
     * onFailure with the NULL_RESPONSE message; Retrofit gives a null body for non-2xx statuses,
     * so those count as failures too.
     */
    public <T> void request(Call<T> call, final NetworkResponse<T> networkResponse) {
        networkResponse.showLoading();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                networkResponse.hideLoading();
                if (response.body() != null) {
                    networkResponse.onSuccess(response.body());
                } else {
                    networkResponse.onFailure(new Throwable(Network.NULL_RESPONSE));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                networkResponse.hideLoading();
                networkResponse.onFailure(t);
            }
        });
    }

    public <T> T createService(Context context, Class<T> tClass) {
        return RequestManager.getRequestManagerInstance(context)
                .create(tClass);
    }

    public <T> T createServiceWithoutCheckNetwork(Class<T> tClass) {
        return RequestManager.getRequestManagerInstanceNotCheckNetwork()
                .create(tClass);
    }
}
