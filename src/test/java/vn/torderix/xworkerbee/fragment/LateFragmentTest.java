/*
 * Tests the form for coming late or leaving early, opened from the drawer. Picking a date loads
 * that day's shift, and the type spinner decides which time is asked. Submit refuses in a fixed
 * order until every field is filled, then asks for confirmation and shows the server's answer as a
 * toast. asked() flattens the first stored request for a one-line comparison.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vn.torderix.xworkerbee.R;

public class LateFragmentTest extends DrawerScreenBase {

    @Test
    public void comingLateIsAskedForTheShiftOfThePickedDay() {
        // Waits for the reason list from the server and checks that position 2 is the seeded
        // reason.
        open();
        pickDate(R.id.tvLateDate, 2030, 1, 21);
        // 21/01/2030 has the seeded shift, so the shift spinner selects it.
        assertEquals("Ca hành chính", ((Spinner) main.findViewById(R.id.spShift)).getSelectedItem());
        select(R.id.spLateType, 1);
        // Type 1 labels the time field as arrival time.
        assertEquals("Giờ vào:", text(R.id.tvLateHourTitle));
        pickTime(9, 5);
        select(R.id.spLateReason, 2);
        assertEquals("Bạn chắc chắn muốn xin đi trễ ngày 21/01/2030 ?", send(R.id.btnLateSubmit));
        assertEquals("Xin đi trễ thành công", confirm());
        // Stored as date, type 1, 09:05, shift id 1 and reason id 2 from position 2.
        assertEquals("21/01/2030 1 09:05 1 2", asked());
        // Success clears the date and time fields, so their joined text is empty.
        assertEquals("", text(R.id.tvLateDate) + text(R.id.tvLateHourValue));
    }

    @Test
    public void refusalsComeInOrderThenARepeatIsAlreadyAskedAndAGoneReasonFails() {
        // An empty SUN list in the account's week plan leaves Sundays without a shift.
        server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("weekPlan").add("SUN", new JsonArray());
        open();
        // Each refusal names the first missing field: date, then type, then time, then shift, then
        // reason.
        assertEquals("Vui lòng chọn ngày", send(R.id.btnLateSubmit));
        pickDate(R.id.tvLateDate, 2030, 1, 20); // a Sunday: no shift that day
        assertEquals("Vui lòng chọn loại xin", send(R.id.btnLateSubmit));
        select(R.id.spLateType, 2);
        assertEquals("Vui lòng chọn giờ về sớm", send(R.id.btnLateSubmit));
        pickTime(16, 30);
        // The Sunday has no shift, so the shift check refuses even though a time is set.
        assertEquals("Vui lòng chọn ca", send(R.id.btnLateSubmit));
        // Picking a weekday with a shift clears that refusal and moves on to the reason.
        pickDate(R.id.tvLateDate, 2030, 1, 22);
        assertEquals("Vui lòng chọn lý do về sớm", send(R.id.btnLateSubmit));
        select(R.id.spLateReason, 1);
        send(R.id.btnLateSubmit);
        assertEquals("Xin về sớm thành công", confirm());
        // Type 2 at 16:30 with reason position 1 is stored with reason id 1.
        assertEquals("22/01/2030 2 16:30 1 1", asked());

        pickDate(R.id.tvLateDate, 2030, 1, 22);
        select(R.id.spLateType, 2);
        pickTime(16, 30);
        select(R.id.spLateReason, 1);
        send(R.id.btnLateSubmit);
        // The same day and type again still reaches the server, whose answer says it was already
        // asked.
        assertEquals("Bạn đã xin về sớm ngày 22/01/2030 rồi", confirm());
        server.data().getAsJsonArray("lateReasons").remove(0); // dropped on the server while the form is open
        pickDate(R.id.tvLateDate, 2030, 1, 23);
        send(R.id.btnLateSubmit);
        // The stored reason was removed from the server, so a new day with that reason fails.
        assertEquals("Xin về sớm không thành công", confirm());
        // Only the first request was stored. Neither the repeat nor the failed one added a record.
        assertEquals(1, server.data().getAsJsonArray("lateRequests").size());
    }

    private void open() {
        open("1", R.id.nav_late);
        Spinner reasons = main.findViewById(R.id.spLateReason);
        waitUntil(() -> reasons.getAdapter() != null);
        assertEquals("Hỏng xe", reasons.getItemAtPosition(2));
    }

    private void pickTime(int hour, int minute) {
        // Opens the time picker from the time field, sets hour and minute, and confirms with no
        // wait.
        main.findViewById(R.id.tvLateHourValue).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String asked() {
        JsonObject r = server.data().getAsJsonArray("lateRequests").get(0).getAsJsonObject();
        // Joins date, type, time, shift id and reason id with spaces, so one string compares the
        // whole stored request.
        return String.join(" ", r.get("date").getAsString(), r.get("type").getAsString(), r.get("time").getAsString(),
                r.get("shiftId").getAsString(), r.get("reasonId").getAsString());
    }
}
