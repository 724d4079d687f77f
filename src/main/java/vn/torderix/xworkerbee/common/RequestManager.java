package vn.torderix.xworkerbee.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import vn.torderix.xworkerbee.activity.NetworkActivity;

/**
 * One Retrofit per kind of call, built on Constant.URL_BASE the first time it is asked for and
 * kept for the life of the process.
 */
public class RequestManager {

    private static Retrofit retrofit;
    private static Retrofit retrofitNotCheckNetwork;
    private static Retrofit retrofitReport;

    /**
     * Checks the network first: offline, the NetworkActivity screen is opened. The Retrofit is
     * returned either way.
     */
    public static Retrofit getRequestManagerInstance(Context context) {
        checkNetwork(context);
        if (retrofit == null) {
            retrofit = build(new OkHttpClient());
        }
        return retrofit;
    }

    /**
     * For calls made with no screen in front, such as the log and the reminder receiver.
     */
    public static Retrofit getRequestManagerInstanceNotCheckNetwork() {
        if (retrofitNotCheckNetwork == null) {
            retrofitNotCheckNetwork = build(new OkHttpClient());
        }
        return retrofitNotCheckNetwork;
    }

    /**
     * For the slow calls (the report, the photo upload): longer timeouts, same network check.
     */
    public static Retrofit getRequestManagerInstanceReport(Context context) {
        checkNetwork(context);
        if (retrofitReport == null) {
            retrofitReport = build(new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build());
        }
        return retrofitReport;
    }

    private static Retrofit build(OkHttpClient client) {
        // Lenient, so the plain-text reply of insetLog can be read as a String. Callbacks run on
        // the main looper, as the screens that handle them expect.
        return new Retrofit.Builder()
                .baseUrl(Constant.URL_BASE)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }

    /**
     * Opens NetworkActivity only if it is not already up; NetworkActivity clears the flag when
     * it closes.
     */
    private static void checkNetwork(Context context) {
        if (!CCApplication.isNetworkConnected(context) && !CCApplication.getInstance().isCheckNetworkVisible()) {
            CCApplication.getInstance().setCheckNetworkVisible(true);
            Intent intent = new Intent(context, NetworkActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
