/*
 * Tests of the leave request form, where the user asks for several days, one date or one shift.
 * The tests check the refusal messages in the order the form checks them, and the confirmation
 * question. They check the request stored in the server's dayOffRequests, the form being cleared,
 * a duplicate being refused, and a failure once a reason is gone. The last test checks that
 * answers arriving after the user left are dropped. open() starts on the form as user 1 and waits
 * for the four reasons, and asked() reads the first stored request back as one string.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.torderix.xworkerbee.R;

public class XinNghiPhepFragmentTest extends DrawerScreenBase {

    @Test
    public void severalDaysAreAskedAndTheFormIsCleared() {
        open();
        main.findViewById(R.id.fragment_xin_nghi_phep_radio_btn_manydate).performClick();
        pickDate(R.id.tvFromDate, 2030, 1, 23);
        pickDate(R.id.tvToDate, 2030, 1, 25);
        select(R.id.spReason, 3);
        // In several-days mode the question names both the from date and the to date.
        assertEquals("Bạn chắc chắn muốn xin nghỉ phép ngày 23/01/2030 đến ngày 25/01/2030 ?", send(R.id.btnSubmitDateOff));
        assertEquals("Xin nghỉ phép thành công", confirm());
        // asked() gives type, from, to, shiftId and reasonId; a days request has an empty shiftId,
        // hence the double space before reason 3.
        assertEquals("days 23/01/2030 25/01/2030  3", asked());
        // After a successful request, both date fields are empty.
        assertEquals("", text(R.id.tvFromDate) + text(R.id.tvToDate));
    }

    @Test
    public void refusalsComeInOrderThenAShiftIsAskedOnceAndAGoneReasonFails() {
        // Giving the account an empty SUN list leaves Sunday with no shift.
        server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("weekPlan").add("SUN", new JsonArray());
        open();
        // With nothing picked, the date check is the first refusal.
        assertEquals("Vui lòng chọn ngày xin nghỉ phép", send(R.id.btnSubmitDateOff));
        main.findViewById(R.id.fragment_xin_nghi_phep_radio_btn_manydate).performClick();
        pickDate(R.id.tvFromDate, 2030, 1, 25);
        pickDate(R.id.tvToDate, 2030, 1, 23);
        // A from date after the to date is refused before any shift or reason check.
        assertEquals("Từ ngày không được phép lớn hơn Đến ngày", send(R.id.btnSubmitDateOff));
        main.findViewById(R.id.fragment_xin_nghi_phep_radio_btn_shift).performClick();
        pickDate(R.id.tvFromDate, 2030, 1, 20); // a Sunday: no shift that day
        pickDate(R.id.tvToDate, 2030, 1, 20);
        // 20/01/2030 has no shift, so shift mode has nothing to choose.
        assertEquals("Vui lòng chọn ca", send(R.id.btnSubmitDateOff));
        main.findViewById(R.id.fragment_xin_nghi_phep_radio_btn_onedate).performClick();
        pickDate(R.id.tvFromDate, 2030, 1, 21);
        // Picking a Monday in one-date mode selects its shift in the spinner.
        assertEquals("Ca hành chính", ((Spinner) main.findViewById(R.id.fragment_off_spShift)).getSelectedItem());
        assertEquals("Vui lòng chọn lý do xin nghỉ", send(R.id.btnSubmitDateOff));
        select(R.id.spReason, 2);
        assertEquals("Bạn chắc chắn muốn xin nghỉ phép ngày 21/01/2030 ?", send(R.id.btnSubmitDateOff));
        assertEquals("Xin nghỉ phép thành công", confirm());
        // The one-date request is stored as type shift, with shift 1 and reason 2.
        assertEquals("shift 21/01/2030 21/01/2030 1 2", asked());

        pickDate(R.id.tvFromDate, 2030, 1, 21);
        send(R.id.btnSubmitDateOff);
        // The same date again is refused by the server as already requested.
        assertEquals("Bạn đã xin nghỉ phép rồi", confirm());
        // The form still lists the reason that the server has removed, so the next request is
        // refused.
        server.data().getAsJsonArray("dayOffReasons").remove(1); // dropped on the server while the form is open
        pickDate(R.id.tvFromDate, 2030, 1, 22);
        send(R.id.btnSubmitDateOff);
        assertEquals("Xin nghỉ phép không thành công", confirm());
        // Only the first request was stored; the duplicate and the failed one added nothing.
        assertEquals(1, server.data().getAsJsonArray("dayOffRequests").size());
    }

    @Test
    public void answersThatComeAfterTheUserLeftAreDropped() throws InterruptedException {
        open("1", R.id.nav_changepass);
        go(R.id.nav_dayoff);
        go(R.id.nav_changepass); // before the reasons come
        waitForServer();

        open();
        pickDate(R.id.tvFromDate, 2030, 1, 23);
        select(R.id.spReason, 3);
        send(R.id.btnSubmitDateOff);
        // The server is stopped after the confirmation dialog opened, so the request sent on
        // confirming fails.
        server.stop();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasksUntil(() -> !confirmation.isShowing()); // the request is sent
        go(R.id.nav_changepass); // before it fails
        waitForServer();
        // No toast at all means the late failure was not reported on the screen the user moved to.
        assertNull(ShadowToast.getLatestToast());
    }

    private void open() {
        open("1", R.id.nav_dayoff);
        Spinner reasons = main.findViewById(R.id.spReason);
        waitUntil(() -> reasons.getAdapter() != null);
        assertEquals(4, reasons.getCount());
        assertEquals("Việc gia đình", reasons.getItemAtPosition(3));
    }

    private static String asked() {
        // Only the first stored request is read; the tests that call this expect a single
        // successful request.
        JsonObject r = server.data().getAsJsonArray("dayOffRequests").get(0).getAsJsonObject();
        return String.join(" ", r.get("type").getAsString(), r.get("from").getAsString(), r.get("to").getAsString(),
                r.get("shiftId").getAsString(), r.get("reasonId").getAsString());
    }
}
