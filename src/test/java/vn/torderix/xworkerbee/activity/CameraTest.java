/*
 * Tests the two camera screens, CustomCameraActivity and CameraActivity, with Robolectric's
 * camera. A successful capture must finish the activity with RESULT_OK and an IMG_DATA path to a
 * JPEG 480 px high. Every test signs in user 1 and grants camera and storage permissions first.
 * picturesAsAFile blocks saving by putting a plain file where the public Pictures folder belongs,
 * so tests can check that a failed save keeps the screen open. The CameraActivity tests use
 * ShadowJpegCamera and clear the camera list that Robolectric keeps between tests.
 */
package vn.torderix.xworkerbee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;

public class CameraTest extends AppTestBase {

    /** ShadowCamera hands the JPEG callback an empty array; a device, like this one, a JPEG frame. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Compresses a blank 640x480 bitmap to JPEG at quality 90 and calls only the jpeg
         * callback; shutter and raw are never invoked.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), null);
        }
    }

    @Before
    public void setUp() {
        signIn("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The activity finished with RESULT_OK and IMG_DATA naming a JPEG 480 px high; its width. */
    private static int photoWidth(Activity activity) throws IOException {
        // Checks finishing and the result code before reading the file, so a capture that did not
        // return fails here rather than on a missing extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and loads no
        // pixels.
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(Paths.get(shadowOf(activity).getResultIntent().getStringExtra("IMG_DATA")));
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // Packs the first three bytes big-endian; each byte is masked to 0..255 because Java bytes
        // are signed.
        assertEquals(0xFFD8FF, (jpeg[0] & 0xFF) << 16 | (jpeg[1] & 0xFF) << 8 | jpeg[2] & 0xFF); // JPEG
        assertEquals(480, bounds.outHeight);
        return bounds.outWidth;
    }

    /** A plain file where the public Pictures folder should be: no file for a photo can be had. */
    private static File picturesAsAFile() throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] inside = pictures.listFiles();
        // listFiles returns null when the path is missing or is not a folder, so that case is
        // treated as empty.
        for (File f : inside == null ? new File[0] : inside) {
            assertTrue(f.delete());
        }
        // The result is ignored because the folder may not exist yet. mkdirs makes sure the parent
        // exists, so that createNewFile can put the blocking file in its place.
        pictures.delete();
        pictures.getParentFile().mkdirs();
        assertTrue(pictures.createNewFile());
        return pictures;
    }

    @Test
    public void customCameraBindsOnceGrantedAndSurvivesAFolderItCannotMake() throws IOException {
        // The camera is denied when the activity is created, then granted and reported through
        // onRequestPermissionsResult with request code 0, so the capture below depends on the
        // grant path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        File pictures = picturesAsAFile();
        camera.findViewById(R.id.btCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing()); // no file for the photo: nothing is returned

        // Removing the blocking file lets the folder be made, so the second capture saves and
        // returns.
        assertTrue(pictures.delete());
        camera.findViewById(R.id.btCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 270 at a height of 480 is a 9:16 frame scaled to 480 high.
        assertEquals(270, photoWidth(camera));
    }

    @Test
    public void customCameraReturnsTheFrameScaledTo480High() throws IOException {
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
        // Runs the work posted during setup before the capture is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.btCapture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(270, photoWidth(camera));
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void cameraActivityNeedsAFrontCameraAndReturnsAnUprightPhoto() throws IOException {
        // With the camera feature on and no camera listed, the first launch can fail only because
        // there is no front camera: it shows the toast, returns RESULT_CANCELED and finishes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo(); // kept between tests
        CameraActivity none = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals("Thiết bị không hỗ trợ camera trước", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // This 270 degree orientation is what turns the frame. Scaling the upright 480x640 frame
        // by 480/640 = 0.75 gives a width of 360.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 640x480 frame turned upright is 480x640, then scaled to 480 high.
        assertEquals(360, photoWidth(camera));
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void aPhotoThatCannotBeSavedLetsTheUserTakeAnother() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // This front camera keeps the default orientation of 0, so the 640x480 frame stays as it
        // is. It is already 480 high, which is why the width expected at the end is 640.
        ShadowCamera.addCameraInfo(0, front);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The request has code 2000 and empty arrays; the test continues afterwards, so the
        // activity must accept it without throwing or finishing.
        camera.onRequestPermissionsResult(2000, new String[0], new int[0]); // an interrupted request

        File pictures = picturesAsAFile(); // the folder can't be made
        camera.findViewById(R.id.button_capture).performClick();
        // The first failure, where the folder cannot be made, must show the storage toast and
        // leave no dialog showing.
        assertEquals("Không thể lưu trữ ảnh trên thiết bị", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(pictures.delete() && pictures.mkdir());
        // A plain file named after the package takes the place of the app's photo folder, so the
        // folder cannot hold the photo; the screen must stay open with no dialog showing.
        File folder = new File(pictures, camera.getPackageName());
        assertTrue(folder.createNewFile()); // the photo can't be written
        camera.findViewById(R.id.button_capture).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(camera.isFinishing());

        // With the blocking file gone, a third capture saves and returns the 640 px wide photo.
        assertTrue(folder.delete());
        camera.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(640, photoWidth(camera));
    }
}
