/*
 * Tests of the salary screen, a ViewPager2 with the list on page 0 and one month's detail on page
 * 1. Tapping a row's detail link turns to page 1 and loads that month, and back returns to the
 * list. A refresh picks up server changes, and a user without salaries sees a message. Restarting
 * the activity must not make one tap turn the page twice, and late answers after leaving must not
 * leave the progress spinner up. row and items flatten the list and detail views to strings, and
 * spinnerShows finds the spinner among Robolectric's dialogs.
 */
package vn.torderix.xworkerbee.fragment.salary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.fragment.DrawerScreenBase;

public class SalaryFragmentTest extends DrawerScreenBase {

    @Test
    public void theListOpensADetailWithItsColumnsGoesBackAndRefreshes() throws Exception {
        open("1", R.id.nav_salary);
        RecyclerView list = main.findViewById(R.id.content_list_salary_rv);
        waitUntil(() -> list.getChildCount() == 2);
        // A row reads as number, name, net amount and date.
        assertEquals("1 Bảng lương tháng 01/2024 8,330,000 01/01/2024", row(list.getChildAt(0)));
        list.getChildAt(1).findViewById(R.id.item_salary_see_detail_tv).performClick();
        ViewPager2 pages = main.findViewById(R.id.viewpager);
        // The name check waits for February's detail, since the page can turn before the tapped
        // month's data is shown.
        waitUntil(() -> pages.getCurrentItem() == 1 && main.findViewById(R.id.fragment_salary_detail_name_tv) != null
                && text(R.id.fragment_salary_detail_name_tv).endsWith("02/2024"));
        assertEquals("05/03/2024 01/02/2024 7,940,000", text(R.id.fragment_salary_detail_create_tv) + " "
                + text(R.id.fragment_salary_detail_apply_date_tv) + " " + text(R.id.fragment_salary_detail_net_tv));
        // Each detail row adds "label value " so the string ends in a space; this section has two
        // rows, for days worked and base pay.
        assertEquals("Số ngày công: 24 Lương cơ bản: 8,000,000 ", items(R.id.detail_salary));
        assertEquals("Phụ cấp ăn trưa : 720,000 ", items(R.id.bonus_container));
        assertEquals("Bảo hiểm xã hội : 840,000 ", items(R.id.giam_tru_container));

        main.findViewById(R.id.fragment_salary_detail_back_btn).performClick();
        waitUntil(() -> pages.getCurrentItem() == 0);
        // Only the server's net amount of the first salary changes, so the list can show it only
        // after a real reload.
        server.data().getAsJsonArray("salaries").get(0).getAsJsonObject().addProperty("ThucNhan", "8,500,000");
        pullToRefresh(main.findViewById(R.id.fragment_salary_swipe_refresh_layout));
        waitUntil(() -> list.getChildCount() == 2 && row(list.getChildAt(0)).contains("8,500,000"));
    }

    @Test
    public void aUserWithoutSalariesReadsTheMessage() {
        open("2", R.id.nav_salary);
        waitUntil(() -> main.findViewById(R.id.fragment_salary_message_tv) != null
                && main.findViewById(R.id.fragment_salary_message_tv).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.message_salary_empty), text(R.id.fragment_salary_message_tv));
        // With no salaries, the scroll view holding the pages is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_salary_scrollview).getVisibility());
    }

    @Test
    public void aScreenStartedAgainTurnsThePageOncePerTap() {
        open("1", R.id.nav_salary);
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.content_list_salary_rv)).getChildCount() == 2);
        // Two full stop and restart cycles of the activity, each of which could leave another
        // page-turn handler attached.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        ViewPager2 pages = main.findViewById(R.id.viewpager);
        // Idling the main looper lets the pages settle after the restarts before the list is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> main.findViewById(R.id.content_list_salary_rv) != null && ((RecyclerView) main.findViewById(R.id.content_list_salary_rv)).getChildCount() == 2);
        List<Integer> selected = new ArrayList<>();
        // Registered after the restarts, so it records only the page selections caused by the tap
        // below.
        pages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        ((RecyclerView) main.findViewById(R.id.content_list_salary_rv)).getChildAt(1)
                .findViewById(R.id.item_salary_see_detail_tv).performClick();
        waitUntil(() -> pages.getCurrentItem() == 1);
        // Exactly one selection of page 1; a second entry would mean the tap turned the page more
        // than once.
        assertEquals(List.of(1), selected);
    }

    @Test
    public void answersAfterTheUserLeftAreDropped() throws Exception {
        open("1", R.id.nav_changepass);
        server.stop();
        go(R.id.nav_salary);
        // The spinner shows once the list request has been sent to the stopped server.
        runTasksUntil(SalaryFragmentTest::spinnerShows); // the list is asked
        go(R.id.nav_changepass); // before it fails
        waitForServer();

        // A fresh server and sign-in are needed because the first half stopped the server.
        startServer();
        signIn("1");
        go(R.id.nav_salary);
        waitUntil(() -> main.findViewById(R.id.content_list_salary_rv) != null
                && ((RecyclerView) main.findViewById(R.id.content_list_salary_rv)).getChildCount() == 2);
        // Holding the server's monitor keeps the detail request pending, so the user surely leaves
        // before the answer comes.
        synchronized (server) { // the server answers once this block ends
            ((RecyclerView) main.findViewById(R.id.content_list_salary_rv)).getChildAt(1)
                    .findViewById(R.id.item_salary_see_detail_tv).performClick();
            waitUntil(SalaryFragmentTest::spinnerShows); // the detail is asked
            go(R.id.nav_changepass);
        }
        waitForServer();
        // The answer that arrives after leaving must not leave the spinner showing.
        assertFalse(spinnerShows());
    }

    /** The pages' progress spinner is a plain dialog. */
    private static boolean spinnerShows() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Comparing the exact class leaves out subclasses such as AlertDialog, so confirmation
        // dialogs do not count as the spinner.
        return latest != null && latest.getClass() == Dialog.class && latest.isShowing();
    }

    private static String row(View row) {
        return String.join(" ", text(row.findViewById(R.id.item_salary_stt_tv)), text(row.findViewById(R.id.item_salary_name_tv)),
                text(row.findViewById(R.id.item_salary_receiver_tv)), text(row.findViewById(R.id.item_salary_date_tv)));
    }

    /** Label and value of each row of a detail section. */
    private String items(int section) {
        ViewGroup rows = main.findViewById(section);
        String text = "";
        // Every child of the section must hold bonus_title and bonus_value views; each row adds a
        // trailing space.
        for (int i = 0; i < rows.getChildCount(); i++) {
            text += text(rows.getChildAt(i).findViewById(R.id.bonus_title)) + " " + text(rows.getChildAt(i).findViewById(R.id.bonus_value)) + " ";
        }
        return text;
    }
}
