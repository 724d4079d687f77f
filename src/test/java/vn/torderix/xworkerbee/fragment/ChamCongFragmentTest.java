/*
 * Tests the screen the main activity opens on, against the test server. A location fix sets a
 * valid or invalid status text, and tapping the button opens the camera only where allowed. The
 * returned photo is uploaded and a success or failure panel shows, and the button background
 * switches between the checkin and checkout drawables. setUp grants permissions, enables location
 * and signs user 1 in. openAt plants a last known network fix, and returnPhoto plays the camera
 * round trip.
 */
package vn.torderix.xworkerbee.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.CustomCameraActivity;
import vn.torderix.xworkerbee.activity.LoginActivity;
import vn.torderix.xworkerbee.activity.MainActivity;
import vn.torderix.xworkerbee.common.AppSettings;

public class ChamCongFragmentTest extends AppTestBase {
    /**
     * The status text shown when the fix is inside a point's radius, compared literally.
     */
    private static final String VALID = "Địa điểm hợp lệ";

    private Application app;
    /**
     * Shadow of the app's location manager, used both to plant last known fixes and to simulate
     * live updates.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location, camera and storage are granted up front, so no permission prompt interrupts
        // the flows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Set along with the provider flags, so a check of the secure location mode also finds
        // location switched on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Every test starts with user 1 stored. Tests change server data before opening the
        // screen, not after.
        signIn("1");
    }

    /** Opens the main screen (check-in first) with the last network fix at lat, lng. */
    private ActivityController<MainActivity> openAt(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Planted before setup() runs, so the fix is already there when the screen starts.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a) {
        // Gives the resource id the button's background was created from, which tells bg_checkin
        // from bg_checkout.
        return shadowOf(a.findViewById(R.id.fragment_cham_cong_btn_chamcong).getBackground()).getCreatedFromResId();
    }

    /** Taps the button and waits for the camera; returns its intent. */
    private static Intent tapToCamera(MainActivity main) {
        main.findViewById(R.id.fragment_cham_cong_btn_chamcong).performClick();
        // The camera is started only after the tap's work completes, so the test waits for the
        // started-for-result intent before taking it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    /**
     * The camera screen covers the main screen and hands back a JPEG. The screen's own status
     * fetch on resume answers before the photo upload does, as it does on a device.
     */
    private void returnPhoto(ActivityController<MainActivity> c, Intent camera) throws IOException {
        returnPhoto(c, camera, () -> { });
    }

    private void returnPhoto(ActivityController<MainActivity> c, Intent camera, Runnable meanwhile) throws IOException {
        // A real JPEG is written to the cache directory, and its path goes back under the IMG_DATA
        // extra.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 270 by 480 pixels at quality 20 keeps the file small.
            Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 20, out);
        }
        // pause, stop, restart and resume replay what a covering camera activity does to the main
        // screen, including the status fetch on resume.
        c.pause().stop().restart().resume();
        // Waits for the resume's dialog to close, so its fetch answers before the upload starts.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Runs between the resume's fetch and the photo result, letting a test change server data
        // just before the upload.
        meanwhile.run();
        // Delivers RESULT_OK with the photo path to the request that started this camera intent.
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("IMG_DATA", photo.getPath()));
    }

    private static void waitForPanel(MainActivity main, int panel, int label, String expected) {
        // All three must hold together: the result container is visible, the chosen panel is
        // visible, and that panel's label has the expected text.
        waitUntil(() -> main.findViewById(R.id.fragment_cham_cong_cl_dialog).getVisibility() == View.VISIBLE
                && main.findViewById(panel).getVisibility() == View.VISIBLE && expected.equals(text(main, label)));
    }

    private static void waitForDialog(String message) {
        // The latest dialog may not exist yet or may lack a message view, so both are checked
        // before its text is compared.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void checkInThenCheckOutAtTheMainPoint() throws IOException {
        ActivityController<MainActivity> c = openAt(10.7769, 106.7009);
        MainActivity main = c.get();
        // 10.7769, 106.7009 is at the account's main point, so the status reads valid and the
        // seeded shift name and times load.
        waitUntil(() -> VALID.equals(text(main, R.id.fragment_cham_cong_tv_location_status)));
        assertEquals("Ca: Ca hành chính", text(main, R.id.tvShiftName));
        assertEquals("Giờ bắt đầu ca: 08:00", text(main, R.id.fragment_cham_cong_tv_start_time));
        assertEquals("Giờ kết thúc ca: 17:00", text(main, R.id.fragment_cham_cong_tv_end_time));
        // Before any check-in, the button shows the check-in background.
        assertEquals(R.drawable.bg_checkin, background(main));

        returnPhoto(c, tapToCamera(main));
        waitForPanel(main, R.id.fragment_cham_cong_ll_success, R.id.fragment_cham_cong_tv_check_in_out_status, "Check in thành công");
        // The upload stored one record holding shift id 1 and the planted coordinates, equal
        // within 1e-9.
        JsonObject record = server.data().getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("1", record.get("shiftId").getAsString());
        assertEquals(10.7769, record.getAsJsonObject("checkIn").get("lat").getAsDouble(), 1e-9);
        assertEquals(106.7009, record.getAsJsonObject("checkIn").get("lng").getAsDouble(), 1e-9);
        // Once checked in, the same button switches to the check-out background.
        waitUntil(() -> background(main) == R.drawable.bg_checkout);

        // The result panel is closed before the second round starts.
        main.findViewById(R.id.fragment_cham_cong_btn_close_dialog).performClick();
        returnPhoto(c, tapToCamera(main));
        waitForPanel(main, R.id.fragment_cham_cong_ll_success, R.id.fragment_cham_cong_tv_check_in_out_status, "Check out thành công");
        // Check-out fills the same server record that check-in created, rather than adding a new
        // one.
        assertTrue(record.has("checkOut"));
    }

    /** Today's shift checked in on another phone. */
    private static JsonObject checkedInElsewhere() {
        JsonObject other = new JsonObject();
        other.addProperty("userId", "1");
        // Today's date in dd/MM/yyyy for user 1 and shift 1, so the server sees this shift as
        // already checked in.
        other.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        other.addProperty("shiftId", "1");
        return other;
    }

    @Test
    public void refusedCheckInShowsTheFailurePanel() throws IOException {
        ActivityController<MainActivity> c = openAt(10.7769, 106.7009);
        MainActivity main = c.get();
        waitUntil(() -> VALID.equals(text(main, R.id.fragment_cham_cong_tv_location_status)));
        // Meanwhile the same shift is checked in elsewhere: the server refuses a second one.
        returnPhoto(c, tapToCamera(main), () -> server.data().getAsJsonArray("records").add(checkedInElsewhere()));
        // The server refuses the upload, so the failure panel shows its own label.
        waitForPanel(main, R.id.fragment_cham_cong_ll_unsuccess, R.id.fragment_cham_cong_tv_check_in_out_status_fail,
                "Check in không thành công");
        // Only the planted record exists, because the refused check-in stored nothing.
        assertEquals(1, server.data().getAsJsonArray("records").size());
    }

    @Test
    public void pullToRefreshFollowsACheckInMadeElsewhere() throws ReflectiveOperationException {
        MainActivity main = openAt(10.7769, 106.7009).get();
        waitUntil(() -> background(main) == R.drawable.bg_checkin);
        server.data().getAsJsonArray("records").add(checkedInElsewhere());
        // The swipe refetches the status, so the check-in made elsewhere flips the button to
        // check-out without reopening the screen.
        pullToRefresh(main.findViewById(R.id.fragment_cham_cong_swipe_refresh_layout));
        waitUntil(() -> background(main) == R.drawable.bg_checkout);
    }

    @Test
    public void locationStatusFollowsTheShopPoints() {
        // 10.7626, 106.6602 is near another shop point, which also counts as valid.
        MainActivity allowed = openAt(10.7626, 106.6602).get();
        waitUntil(() -> VALID.equals(text(allowed, R.id.fragment_cham_cong_tv_location_status)));

        // 10.80, 106.80 is far from every point, so the status reads invalid.
        MainActivity outside = openAt(10.80, 106.80).get();
        waitUntil(() -> "Địa điểm không hợp lệ".equals(text(outside, R.id.fragment_cham_cong_tv_location_status)));
        // Tapping while outside shows the invalid-location dialog and starts no camera.
        outside.findViewById(R.id.fragment_cham_cong_btn_chamcong).performClick();
        waitForDialog("Địa điểm checkin không hợp lệ");
        assertNull(shadowOf(outside).getNextStartedActivityForResult());

        // A shop that does not check the radius: no status, and the camera opens anywhere.
        server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("mainPoint").addProperty("checkRadius", 0);
        // With checkRadius 0 on the main point, the next open turns the radius check off and hides
        // the status. The camera then opens from the same far fix.
        MainActivity anywhere = openAt(10.80, 106.80).get();
        waitUntil(() -> !AppSettings.getInstance().isCheckRadius());
        assertEquals(View.INVISIBLE, anywhere.findViewById(R.id.fragment_cham_cong_tv_location_status).getVisibility());
        tapToCamera(anywhere);
    }

    @Test
    public void withoutAFixTheRadiusStaysCheckedAndTheListenerGoesWithTheScreen() {
        // Built without openAt, so there is no last known fix at all.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Without a fix, the radius check must still be on once the server has answered.
        waitForServer();
        assertTrue(AppSettings.getInstance().isCheckRadius());

        // Location starts from the grant, then a fix far from every point comes.
        ((ChamCongFragment) main.getSupportFragmentManager().getFragments().get(0)).onRequestPermissionsResult(
                ChamCongFragment.REQUEST_PERMISSION_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A live GPS update far from every point arrives after the permission result has started
        // location updates.
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(10.80);
        far.setLongitude(106.80);
        far.setTime(System.currentTimeMillis());
        locations.simulateLocation(far);
        // Idled so the registered listener receives the simulated fix.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_cham_cong_btn_chamcong).performClick();
        waitForDialog("Địa điểm checkin không hợp lệ");
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Destroying the screen must unregister its listener, and an empty listener list shows
        // nothing keeps receiving fixes.
        c.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deviceNoLongerBoundLogsOut() {
        // The server's user record now names another device, so opening the screen signs out. The
        // user id is cleared, the screen finishes and login starts.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("device", "another phone");
        MainActivity main = openAt(10.7769, 106.7009).get();
        waitUntil(() -> AppSettings.getInstance().getUserId() == null);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
