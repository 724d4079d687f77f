/*
 * Robolectric tests of the notification screen opened from the drawer. They cover the unread count
 * on the toolbar bell, the "new" marks on list rows, and marking user 1's notifications read on
 * the server. They also cover reloading when a notification broadcast arrives, and what happens
 * when the user leaves before answers come. badge reads the bell's count, allReadOnServer scans
 * the test server's data, and newMark reads one row's mark, so each test can poll screen and
 * server together through waitUntil.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.common.BadgeDrawable;

public class NotificationFragmentTest extends DrawerScreenBase {

    /** The unread count drawn on the toolbar bell. */
    public static String badge(MainActivity main) {
        // The bell item can be missing before the toolbar menu is inflated; then the result is
        // null instead of an exception.
        MenuItem bell = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notify);
        Drawable badge = bell == null ? null : ((LayerDrawable) bell.getIcon())
                .findDrawableByLayerId(R.id.badge_notification_item);
        // Null until the badge layer is a BadgeDrawable, so checks such as "2".equals(badge(main))
        // stay false while waiting instead of throwing.
        return badge instanceof BadgeDrawable ? ((BadgeDrawable) badge).getCount() : null;
    }

    private static boolean allReadOnServer() {
        for (JsonElement n : server.data().getAsJsonArray("notifications")) {
            JsonObject o = n.getAsJsonObject();
            // Only user "1" is counted and isRead 0 means unread; other users' rows are ignored,
            // and an empty array counts as all read.
            if ("1".equals(o.get("userId").getAsString()) && o.get("isRead").getAsInt() == 0) {
                return false;
            }
        }
        return true;
    }

    private static int newMark(RecyclerView list, int row) {
        // row is the index of a laid-out child view, not an adapter position.
        return list.getChildAt(row).findViewById(R.id.list_item_notification_tv_new).getVisibility();
    }

    @Test
    public void drawerListShowsNewMarksMarksAllReadAndReloadsOnPush() {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // User 1 starts with two unread notifications, shown on the bell before the list is
        // opened.
        waitUntil(() -> "2".equals(badge(main)));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notify, 0);
        waitUntil(() -> main.findViewById(R.id.activity_notification_recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.activity_notification_recycler_view);
        // Opening the list marks everything read on the server and drops the badge to "0", while
        // the three rows are drawn.
        waitUntil(() -> list.getChildCount() == 3 && allReadOnServer() && "0".equals(badge(main)));
        assertEquals(View.GONE, newMark(list, 0));
        // The two rows that were unread keep their mark, although the server has them read by now.
        assertEquals(View.VISIBLE, newMark(list, 1));
        assertEquals(View.VISIBLE, newMark(list, 2));

        // An unread notification for user 1 is added straight into the server data, as if it had
        // just been pushed.
        server.data().getAsJsonArray("notifications").add(JsonParser.parseString(
                "{\"id\":\"9\",\"userId\":\"1\",\"title\":\"09/03/2024\",\"contents\":\"Ca mới\",\"isRead\":0}"));
        main.sendBroadcast(new Intent("vn.torderix.xworkerbee.RECEIVED_NOTIFICATION"));
        // The broadcast reloads the list to four items and marks the new one read too; otherwise
        // allReadOnServer would stay false.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && allReadOnServer());
    }

    @Test
    public void answersAfterTheUserLeftChangeNothingOnScreen() throws InterruptedException {
        open("1", R.id.nav_changepass);
        go(R.id.nav_notify);
        go(R.id.nav_changepass); // before the list comes: nothing was shown, nothing is marked read
        waitForServer();
        // Leaving before the list arrived sent no mark-read request, so user 1 still has unread
        // rows.
        assertFalse(allReadOnServer());

        go(R.id.nav_notify);
        RecyclerView list = main.findViewById(R.id.activity_notification_recycler_view);
        runTasksUntil(() -> list.getAdapter() != null); // the list shows, marking read is sent
        go(R.id.nav_changepass); // before the server confirms it
        // Once the mark-read request is sent, it still completes after the user leaves, and the
        // bell still drops to "0".
        waitUntil(() -> allReadOnServer() && "0".equals(badge(main)));
    }
}
