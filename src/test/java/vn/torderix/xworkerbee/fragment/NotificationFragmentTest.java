package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.common.BadgeDrawable;

public class NotificationFragmentTest extends AppTestBase {

    /** The unread count drawn on the toolbar bell. */
    public static String badge(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        if (toolbar.getMenu().findItem(R.id.action_notify) == null) {
            return null;
        }
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_notify).getIcon();
        return icon.findDrawableByLayerId(R.id.badge_notification_item) instanceof BadgeDrawable
                ? ((BadgeDrawable) icon.findDrawableByLayerId(R.id.badge_notification_item)).getCount() : null;
    }

    private static int unreadOnServer() {
        int unread = 0;
        for (JsonElement n : server.data().getAsJsonArray("notifications")) {
            if ("1".equals(n.getAsJsonObject().get("userId").getAsString())
                    && n.getAsJsonObject().get("isRead").getAsInt() == 0) {
                unread++;
            }
        }
        return unread;
    }

    @Test
    public void drawerListShowsNewMarksMarksAllReadAndReloadsOnPush() {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "2".equals(badge(main)));

        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_notify, 0);
        waitUntil(() -> main.findViewById(R.id.activity_notification_recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.activity_notification_recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3
                && unreadOnServer() == 0 && "0".equals(badge(main)));
        int[] marks = new int[3];
        for (int i = 0; i < 3; i++) {
            marks[i] = list.getChildAt(i).findViewById(R.id.list_item_notification_tv_new).getVisibility();
        }
        assertEquals(View.GONE, marks[0]);
        assertEquals(View.VISIBLE, marks[1]);
        assertEquals(View.VISIBLE, marks[2]);

        JsonObject pushed = new JsonObject();
        pushed.addProperty("id", "9");
        pushed.addProperty("userId", "1");
        pushed.addProperty("title", "09/03/2024");
        pushed.addProperty("contents", "Ca mới");
        pushed.addProperty("isRead", 0);
        server.data().getAsJsonArray("notifications").add(pushed);
        main.sendBroadcast(new Intent("vn.torderix.xworkerbee.RECEIVED_NOTIFICATION"));
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && unreadOnServer() == 0);
    }
}
