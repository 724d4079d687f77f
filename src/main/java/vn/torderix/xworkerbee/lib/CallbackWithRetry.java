package vn.torderix.xworkerbee.lib;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Failed calls are retried on a clone of the call, and this same callback receives each retry's
 * result.
 */
public abstract class CallbackWithRetry<T> implements Callback<T> {

    private static final String TAG = CallbackWithRetry.class.getSimpleName();

    private final static int TOTAL_RETRIES = 2;

    private final Call<T> call;

    private int retryCount = 0;

    public CallbackWithRetry(Call<T> call) {
        this.call = call;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The count is checked before it increments, so failures one and two each start a retry
        // (TOTAL_RETRIES = 2), and the third, the last retry's, completes.
        if (retryCount++ < TOTAL_RETRIES) {
            Log.v(TAG, "Retrying... (" + retryCount + " out of " + TOTAL_RETRIES + ")");
            retry();
        } else {
            onRetryCompleted();
        }
    }

    private void retry() {
        // A Retrofit call runs only once, so a clone is enqueued instead.
        call.clone().enqueue(this);
    }

    public abstract void onRetryCompleted();
}
