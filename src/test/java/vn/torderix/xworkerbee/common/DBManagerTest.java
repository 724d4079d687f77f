/*
 * Round-trips notification records through the database singleton. It adds them, looks one up by
 * its number, lists unread and all records, marks one and then all as viewed, and deletes one,
 * checking order and counts at each step.
 */
package vn.torderix.xworkerbee.common;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.model.NotificationModel;

public class DBManagerTest extends AppTestBase {

    private static List<String> ids(List<NotificationModel> list) {
        List<String> ids = new ArrayList<>();
        for (NotificationModel n : list) {
            ids.add(n.getId());
        }
        return ids;
    }

    @Test
    public void storesListsMarksAndDeletesNotifications() {
        DBManager db = DBManager.getInstance();
        // The database is shared between tests, so leftover rows are deleted first to make the
        // counts and orders exact.
        for (NotificationModel n : db.getAllNotifications()) {
            db.deleteNotification(n);
        }
        db.addNotification(new NotificationModel("a", "Ca 1", "Vào ca", 1000, false));
        db.addNotification(new NotificationModel("b", "Ca 2", "Ra ca", 3000, false));
        db.addNotification(new NotificationModel("c", "Ca 3", "Lương", 2000, true));

        // The lookup goes by the number passed fourth to the constructor: 3000 finds b, and 4000
        // matches nothing and gives null.
        NotificationModel b = db.getNotification(3000);
        assertEquals("b", b.getId());
        assertEquals("Ra ca", b.getContent());
        assertFalse(b.isViewed());
        assertNull(db.getNotification(4000));
        // Lists come out by that number, highest first: b (3000), c (2000), a (1000). The unread
        // list skips c, which was added already viewed.
        assertEquals(List.of("b", "a"), ids(db.getNotificationNotYetView()));
        assertEquals(List.of("b", "c", "a"), ids(db.getAllNotifications()));

        b.setViewed(true);
        // Each update returns the rows changed. The single update gives 1. The mark-all gives 3
        // because every row is written, including b and c, which were already viewed.
        assertEquals(1, db.updateNotificationViewed(b));
        assertEquals(List.of("a"), ids(db.getNotificationNotYetView()));
        assertEquals(3, db.updateAllNotificationViewed());
        assertEquals(List.of(), ids(db.getNotificationNotYetView()));

        db.deleteNotification(b);
        assertEquals(List.of("c", "a"), ids(db.getAllNotifications()));
    }
}
