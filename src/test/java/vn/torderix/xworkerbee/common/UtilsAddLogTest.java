/*
 * Checks that Utils.addLog lines arrive in the server's log list. One is written directly, and one
 * comes from the day-off request screen after its reply.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;

public class UtilsAddLogTest extends AppTestBase {

    @Test
    public void linesReachTheServerLogAlsoFromADayOffReply() {
        JsonArray logs = server.data().getAsJsonArray("logs");
        // LOG_ERROR shows up on the server as logType 1, with the two strings as message and
        // description.
        Utils.addLog(RuntimeEnvironment.getApplication(), "1", Constant.LOG_ERROR, "Camera-Fail", "no frame");
        // Logging runs asynchronously, so the test waits for the server's list to grow.
        waitUntil(() -> logs.size() == 1);
        assertTrue(logs.get(0).toString(), logs.get(0).toString().contains(
                "\"logType\":\"1\",\"message\":\"Camera-Fail\",\"description\":\"no frame\""));

        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dayoff, 0);
        // The reason spinner fills from the server, and selecting position 1 below needs at least
        // two entries.
        waitUntil(() -> main.findViewById(R.id.spReason) != null
                && ((Spinner) main.findViewById(R.id.spReason)).getCount() > 1);
        ((TextView) main.findViewById(R.id.tvFromDate)).setText("20/03/2024");
        ((Spinner) main.findViewById(R.id.spReason)).setSelection(1);
        // Idled so the selection is handled before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSubmitDateOff).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The day-off reply adds a second line of type 0 named DayOff, whose description is the
        // request URL for user 1.
        waitUntil(() -> logs.size() == 2);
        assertTrue(logs.get(1).toString(), logs.get(1).toString().matches(
                ".*\"logType\":\"0\",\"message\":\"DayOff\",\"description\":\"http[^\"]*/YeuCauNghi\\?idNhanVien=1&.*"));
    }
}
