/*
 * Tests the password change screen reached from the drawer. Empty and mismatched fields are
 * refused locally with a toast and no wait. The server then rejects a wrong old password and
 * accepts the right one, after which the fields are cleared. The request built for a change must
 * keep both passwords out of its URL.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;

public class DoiMatKhauFragmentTest extends AppTestBase {

    private MainActivity main;

    /**
     * Fills all three fields and taps submit. Results come back as toasts.
     */
    private void submit(String oldPass, String newPass, String retype) {
        ((EditText) main.findViewById(R.id.fragment_doi_mat_khau_et_old_pass)).setText(oldPass);
        ((EditText) main.findViewById(R.id.fragment_doi_mat_khau_et_new_pass)).setText(newPass);
        ((EditText) main.findViewById(R.id.fragment_doi_mat_khau_et_retype_pass)).setText(retype);
        main.findViewById(R.id.fragment_doi_mat_khau_btn_submit).performClick();
    }

    private static String passwordOnServer() {
        // nv01 (id "1") is the seed's first user
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void changePasswordFromTheDrawerChecksFieldsAndTheOldPassword() {
        signIn("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_changepass, 0);
        waitUntil(() -> main.findViewById(R.id.fragment_doi_mat_khau_btn_submit) != null);

        submit("123456", "", "");
        // Local checks answer at once, so the toast is read straight away without waiting.
        assertEquals("Vui lòng nhập đầy đủ mật khẩu", ShadowToast.getTextOfLatestToast());
        submit("123456", "654321", "654312");
        assertEquals("Mật khẩu mới nhập lại không khớp", ShadowToast.getTextOfLatestToast());

        // A wrong old password is refused by the server, and the stored password stays 123456.
        submit("111111", "654321", "654321");
        waitUntil(() -> "Mật khẩu cũ không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", passwordOnServer());

        submit("123456", "654321", "654321");
        // The right old password changes the stored password to the new one.
        waitUntil(() -> "Đổi mật khẩu thành công".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", passwordOnServer());
        // After success, the old password field is emptied.
        assertEquals("", ((EditText) main.findViewById(R.id.fragment_doi_mat_khau_et_old_pass)).getText().toString());
        // Neither password shows in the URL.
        String url = RequestManager.getRequestManagerInstance(main).create(RequestInterface.class)
                .changePassword("123456", "654321", "1").request().url().toString();
        // The request is built but never run, only to inspect its URL. Neither value may appear
        // there, so both travel in another part of the request.
        assertFalse(url.contains("123456") || url.contains("654321"));
    }
}
