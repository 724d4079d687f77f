/*
 * Tests LoginActivity against the local server, with device id dev-42 and camera, storage and
 * location permissions granted. submit fills in the account code, user name and password and
 * clicks login. expectToast submits with password 123456, waits for one exact toast, then clears
 * the toasts so the next wait cannot match an old one. The tests cover refused logins, a
 * successful login that stores the user and opens MainActivity, and copying the device id.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.RequestInterface;
import vn.torderix.xworkerbee.common.RequestManager;

public class LoginActivityTest extends AppTestBase {
    private LoginActivity login;

    @Before
    public void openLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // This is the device id the later assertions expect: it is bound on the server, stored as
        // the user's UUID and copied to the clipboard.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String account, String user, String password) {
        ((EditText) login.findViewById(R.id.etUserCode)).setText(account);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private void expectToast(String account, String user, String text) {
        submit(account, user, "123456");
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void refusesEmptyFieldsUnknownLockedAndExpiredAccounts() {
        // The attempts are, in order: an empty account field, an unknown account code, a locked
        // account and an expired account. None of them may store a user id or start a screen.
        expectToast("", "nv01", "Vui lòng điền mã tài khoản, tên đăng nhập và mật khẩu");
        expectToast("NOPE", "nv01", "Tài khoản không hợp lệ!");
        expectToast("DEMO", "nv03", "Rất tiếc. Tài khoản của bạn đã bị khoá!!!");
        expectToast("HETHAN", "nv04", "Rất tiếc. Tài khoản của bạn đã hết hạn!!!");
        assertEquals(null, AppSettings.getInstance().getUserId());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void successStoresUserSendsPlayerIdAndOpensMain() {
        submit("DEMO", "nv01", "123456");
        // The first user in the data is nv01. The wait ends once the server has recorded a
        // playerId for that user.
        JsonObject nv01 = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        waitUntil(() -> nv01.has("playerId"));

        // The server must hold the same id that the app saved under player_id in its preferences.
        String playerId = login.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE)
                .getString("player_id", null);
        assertEquals(playerId, nv01.get("playerId").getAsString());
        // After login, the server has bound dev-42 to the user, and AppSettings returns it as the
        // UUID.
        assertEquals("dev-42", nv01.get("device").getAsString());
        AppSettings settings = AppSettings.getInstance();
        assertEquals("1", settings.getUserId());
        assertEquals("DEMO", settings.getAccountCode());
        assertEquals("Nguyễn Văn An", settings.getUserFullName());
        assertEquals("dev-42", settings.getUserUUID());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The password goes in the request body, out of the URL that servers and proxies log.
        assertFalse(RequestManager.getRequestManagerInstance(login).create(RequestInterface.class)
                .login("DEMO", "nv01", "123456", "dev-42").request().url().toString().contains("123456"));
    }

    @Test
    public void copiesTheShownDeviceIdToTheClipboard() {
        // Copies the device id shown on the login screen. The clipboard's first item and the
        // confirmation toast are checked.
        login.findViewById(R.id.login_activity_imei_copy_tv).performClick();

        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dev-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(login.getString(R.string.message_copy_done), ShadowToast.getTextOfLatestToast());
    }
}
