/*
 * Opens BlockActivity, checks that its support action bar is hidden, and checks that the first
 * text in its layout begins with the lock message.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.torderix.xworkerbee.AppTestBase;

public class BlockActivityTest extends AppTestBase {

    @Test
    public void showsTheBlockScreenWithoutActionBar() {
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();

        assertFalse(block.getSupportActionBar().isShowing());
        // Relies on the layout root being a ViewGroup whose first child is the message TextView.
        ViewGroup screen = (ViewGroup) ((ViewGroup) block.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) screen.getChildAt(0)).getText().toString().startsWith("Ứng dụng đã bị khóa."));
    }
}
