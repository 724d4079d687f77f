/*
 * Checks CallbackWithRetry against the stopped test server. A version request that keeps failing
 * must reach onFailure three times and then onRetryCompleted exactly once, and onResponse must
 * never run.
 */
package vn.torderix.xworkerbee.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;
import vn.torderix.xworkerbee.model.VersionModel;

public class CallbackWithRetryTest extends AppTestBase {

    @Test
    public void aCallThatKeepsFailingIsTriedThreeTimesThenCompletesOnce() {
        server.stop();
        List<String> events = new ArrayList<>();
        Call<VersionModel> call = RequestManager.getRequestManagerInstanceNotCheckNetwork().create(RequestInterface.class).getVersion();
        call.enqueue(new CallbackWithRetry<VersionModel>(call) {
            @Override
            public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {
                events.add("response");
            }

            @Override
            public void onFailure(Call<VersionModel> call, Throwable t) {
                events.add("failure");
                // The event is recorded before control passes to the base class, which, by the
                // expected list, retries after each failure until the third and then reports
                // completion.
                super.onFailure(call, t);
            }

            @Override
            public void onRetryCompleted() {
                events.add("completed");
            }
        });
        waitForServer();
        // The exact list also proves that no response arrived and that the completion comes once,
        // last.
        assertEquals(List.of("failure", "failure", "failure", "completed"), events);
    }
}
