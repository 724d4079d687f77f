/*
 * Tests of the monthly work report. It shows one row per day of the chosen month, built from
 * check-in and check-out records in the test server's data. Picking another month and pulling to
 * refresh both reload the rows. record adds a finished shift to the server, and row joins a row's
 * five text fields with "|" so a whole row can be compared at once. A second test checks that a
 * request failing after the user left does not disturb anything.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import vn.torderix.xworkerbee.R;

public class ReportFragmentTest extends DrawerScreenBase {

    @Test
    public void theMonthHasADayPerRowFromTheCheckInsAndAnotherMonthOrARefreshReloads() throws Exception {
        YearMonth now = YearMonth.now();
        String first = now.atDay(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        record(first, "08:00", "12:30");
        open("1", R.id.nav_report);
        RecyclerView rows = main.findViewById(R.id.fragment_report_rv_2);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(now.lengthOfMonth(), rows.getAdapter().getItemCount());
        // 08:00 to 12:30 is 4.50 hours worked, counted as 0.50 of a work day.
        assertEquals("Ngày: " + first + "|Giờ vào: 08:00|Giờ ra: 12:30|Giờ làm thực tế: 4.50|Số công: 0.50", row(rows.getChildAt(0)));

        pickDate(R.id.fragment_report_tv_date, 2024, 2, 1);
        assertEquals("02/2024", text(R.id.fragment_report_tv_date));
        // February 2024 is a leap-year month, so it has 29 rows.
        assertEquals(29, rows.getAdapter().getItemCount());
        // A day without a record still gets a row, with empty times and zero totals.
        assertEquals("Ngày: 01/02/2024|Giờ vào: |Giờ ra: |Giờ làm thực tế: 0.00|Số công: 0.00", row(rows.getChildAt(0)));

        record("01/02/2024", "08:00", "17:00");
        pullToRefresh(main.findViewById(R.id.fragment_report_srl));
        // Waiting for the row to end in "1.00" keeps the test from reading the old "0.00" row that
        // stays on screen until the reload lands.
        waitUntil(() -> rows.getChildCount() > 0 && row(rows.getChildAt(0)).endsWith("1.00"));
        // 08:00 to 17:00 is 9.00 hours, counted as a full 1.00 work day.
        assertEquals("Ngày: 01/02/2024|Giờ vào: 08:00|Giờ ra: 17:00|Giờ làm thực tế: 9.00|Số công: 1.00", row(rows.getChildAt(0)));
    }

    @Test
    public void aFailureAfterTheUserLeftIsDropped() {
        open("1", R.id.nav_changepass);
        server.stop();
        go(R.id.nav_report);
        go(R.id.nav_changepass); // before the report fails
        // No assertion: the test passes as long as the failure that arrives after leaving throws
        // nothing.
        waitForServer();
    }

    /** A finished shift as the server stores a check-in and its check-out. */
    private static void record(String date, String in, String out) {
        // Gson's JsonParser.parseString is lenient, so single quotes and unquoted keys are
        // accepted; times are "dd/MM/yyyy HH:mm:ss".
        server.data().getAsJsonArray("records").add(JsonParser.parseString("{userId:'1',date:'" + date
                + "',shiftId:'1',checkIn:{time:'" + date + " " + in + ":00'},checkOut:{time:'" + date + " " + out + ":00'}}"));
    }

    private static String row(View row) {
        return String.join("|", text(row.findViewById(R.id.tvNgay)), text(row.findViewById(R.id.tvGioVao)),
                text(row.findViewById(R.id.tvGioRa)), text(row.findViewById(R.id.tvSoGio)), text(row.findViewById(R.id.tvSoCong)));
    }
}
