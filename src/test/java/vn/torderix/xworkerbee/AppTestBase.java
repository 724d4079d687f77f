package vn.torderix.xworkerbee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import timekeeping.server.TimekeepingServer;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.RequestManager;

/**
 * Each test gets the server stand-in fresh from its seed, on the same port for the whole run
 * (RequestManager keeps the Retrofit it first built), and no signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    private static int port;
    protected static TimekeepingServer server;

    @Before
    public void startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = TimekeepingServer.start(port);
        port = server.getPort();
        Constant.URL_BASE = server.baseUrl();
        AppSettings.getInstance().logout();
        AppSettings.getInstance().setNotificationReminder(null);
    }

    /** Stores the seeded user as a successful login does, its device bound on the server. */
    protected static void signIn(String userId) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (userId.equals(user.getAsJsonObject().get("id").getAsString())) {
                user.getAsJsonObject().addProperty("device", "");
            }
        }
        AppSettings settings = AppSettings.getInstance();
        settings.setAccountCode("DEMO");
        settings.setUserId(userId);
        settings.setUserCode("NV0" + userId);
        settings.setUserFullName("Nhân viên " + userId);
        settings.setUserJobTitle("Nhân viên");
        settings.setCheckRadius(1);
        settings.setUserUUID("");
    }

    /**
     * Runs the main looper until no call is queued or running and every answer has been handled,
     * so no answer of one screen (or test) lands after it is gone.
     */
    @After
    public void waitForServer() {
        Dispatcher[] dispatchers = Arrays.stream(new retrofit2.Retrofit[]{
                RequestManager.getRequestManagerInstance(RuntimeEnvironment.getApplication()),
                RequestManager.getRequestManagerInstanceNotCheckNetwork(),
                RequestManager.getRequestManagerInstanceReport(RuntimeEnvironment.getApplication())})
                .map(r -> ((OkHttpClient) r.callFactory()).dispatcher()).toArray(Dispatcher[]::new);
        // A call posts its answer before it counts as finished: check the calls first, then that
        // the posted answers have run.
        waitUntil(() -> Arrays.stream(dispatchers).allMatch(d -> d.runningCallsCount() + d.queuedCallsCount() == 0)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Pulls the layout down: runs the refresh listener the screen registered. */
    protected static void pullToRefresh(View swipeLayout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
    }

    /** Runs main-looper tasks one at a time until the condition holds; later answers wait. */
    protected static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 200 && !reached; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }
}
