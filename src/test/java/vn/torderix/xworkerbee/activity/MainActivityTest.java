/*
 * Tests MainActivity for signed-in user 1: the drawer header, moving to each fragment in
 * frame_container, the bell's unread badge, the update icon when the server reports a newer
 * version, logout when the user is locked on the server, the back button and confirmed logout.
 * shown first waits for all server calls and posted answers, so it reads the fragment that is in
 * place after they settle. badge reads the count from the BadgeDrawable layered into the bell icon
 * and returns null when that layer holds some other drawable.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.BadgeDrawable;
import vn.torderix.xworkerbee.fragment.ChamCongFragment;
import vn.torderix.xworkerbee.fragment.DoiMatKhauFragment;
import vn.torderix.xworkerbee.fragment.LateFragment;
import vn.torderix.xworkerbee.fragment.NotificationFragment;
import vn.torderix.xworkerbee.fragment.ReportFragment;
import vn.torderix.xworkerbee.fragment.XinNghiPhepFragment;
import vn.torderix.xworkerbee.fragment.salary.SalaryFragment;

public class MainActivityTest extends AppTestBase {

    private static MainActivity open() {
        signIn("1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Class<?> shown(MainActivity main) {
        waitForServer();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f == null ? null : f.getClass();
    }

    private static Menu toolbarMenu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static String badge(MainActivity main) {
        // The bell icon must be a LayerDrawable; any other icon type makes this cast throw.
        LayerDrawable bell = (LayerDrawable) toolbarMenu(main).findItem(R.id.action_notify).getIcon();
        Drawable badge = bell.findDrawableByLayerId(R.id.badge_notification_item);
        return badge instanceof BadgeDrawable ? ((BadgeDrawable) badge).getCount() : null;
    }

    @Test
    public void drawerHeaderItemsAndBellOpenTheirScreens() {
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // The header texts come from signIn("1"), which stores user code NV0 + "1" = NV01, the
        // matching full name and the job title.
        assertEquals("Nhân viên 1", ((TextView) header.findViewById(R.id.nav_header_tv_fullname)).getText().toString());
        assertEquals("Mã NV: NV01", ((TextView) header.findViewById(R.id.nav_header_tv_usercode)).getText().toString());
        assertEquals("Chức vụ: Nhân viên", ((TextView) header.findViewById(R.id.nav_header_tv_jobtitle)).getText().toString());
        assertEquals(ChamCongFragment.class, shown(main));

        // items and screens are parallel arrays: each menu click must replace the fragment with
        // the class at the same index. The last entry brings back the starting ChamCongFragment.
        int[] items = {R.id.nav_dayoff, R.id.nav_late, R.id.nav_salary, R.id.nav_report,
                R.id.nav_changepass, R.id.nav_notify, R.id.nav_checkinout};
        Class<?>[] screens = {XinNghiPhepFragment.class, LateFragment.class, SalaryFragment.class,
                ReportFragment.class, DoiMatKhauFragment.class, NotificationFragment.class, ChamCongFragment.class};
        Menu menu = nav.getMenu();
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i], shown(main));
        }
        toolbarMenu(main).performIdentifierAction(R.id.action_notify, 0);
        assertEquals(NotificationFragment.class, shown(main));
    }

    @Test
    public void badgeShowsUnreadCountAndNewerVersionShowsUpdateIcon() {
        // The server reports version 3.2.0, which must count as newer than the app's own version.
        // The badge must read 2 for user 1's unread items in the data.
        server.data().addProperty("version", "3.2.0");
        MainActivity main = open();
        View update = main.findViewById(R.id.app_bar_main_iv_update);
        waitUntil(() -> update.getVisibility() == View.VISIBLE && "2".equals(badge(main)));
    }

    @Test
    public void userLockedOnServerIsLoggedOutOnResume() {
        // The first user in the data, id 1, is locked before the screen opens, so the check must
        // log them out and open LoginActivity.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("locked", true);
        MainActivity main = open();
        waitUntil(main::isFinishing);
        assertNull(AppSettings.getInstance().getUserId());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the slide run its course and draws the frame that ends it. */
    private static void settle(DrawerLayout drawer) {
        // One second of looper time covers the drawer's slide. computeScroll draws the frame that
        // ends it, and idle runs the work that frame posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTogglesDrawerAndLogoutAsksThenClearsSession() {
        MainActivity main = open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The first back opens the closed drawer and the second closes it; the asserts between
        // them check each state.
        main.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is showing, but the user stays signed in until the positive button is
        // clicked.
        assertEquals("1", AppSettings.getInstance().getUserId());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, after which the user id is cleared and
        // LoginActivity is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppSettings.getInstance().getUserId());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
