/*
 * Opens the front camera at creation, stretches the preview frame to the display size and hosts a
 * CameraPreview in it. A capture tap checks storage write permission, shows a spinner and calls
 * takePicture. mPicture then decodes the JPEG, rotates it by the camera's mounting angle, scales
 * it to at most 480 pixels tall and writes it to the file from getOutputMediaFile. onPause
 * releases the camera and drops the preview, and onResume rebuilds both. A failed save goes
 * through captureFailed so the user can tap again.
 */
package vn.torderix.xworkerbee.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.AppSettings;
import vn.torderix.xworkerbee.common.Constant;
import vn.torderix.xworkerbee.common.Utils;
import vn.torderix.xworkerbee.lib.CameraPreview;

/**
 * Takes one photo with the front camera and saves it as a small JPEG. On success it returns the
 * file path under Constant.IMAGE_PATH with RESULT_OK and finishes.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity {

    /**
     * Front camera opened by getCameraInstance; null if none could be opened or after onPause
     * released it.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Frame from the layout that holds mPreview; assigned in onCreate only when a camera was
     * opened.
     */
    private FrameLayout preview;
    private Button captureButton;
    private Button closeButton;
    /**
     * Indeterminate spinner shown from the capture tap until the photo is saved or the save fails.
     */
    private KProgressHUD hud;
    /**
     * Set when a capture starts and reset only when the photo could not be saved, so one
     * takePicture call runs at a time.
     */
    private boolean isDoubleClickCapture = false;
    private static final int REQUEST_PERMISSION_CODE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.adjustFontScale(getResources().getConfiguration(), this);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_camera);

        hud = KProgressHUD.create(CameraActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        mCamera = getCameraInstance();

        // Camera may be in use by another app
        if (mCamera != null) {
            mPreview = new CameraPreview(this, mCamera);
            preview = findViewById(R.id.camera_preview);

            //camera setting same displayWidth and displayHeight for surface size
            ViewGroup.LayoutParams params = preview.getLayoutParams();
            // The frame's layout params are overwritten with the raw display pixels rather than
            // match-parent values, so the surface gets the exact screen width and height.
            params.width = displayWidth;
            params.height = displayHeight;
            preview.setLayoutParams(params);
            preview.addView(mPreview);

            // Add a listener to the Capture button
            captureButton = findViewById(R.id.button_capture);
            captureButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Permission is checked on every tap. When it is missing, only the
                            // request is made (on API 23 and later) and no photo is taken, so the
                            // user must tap again after granting it.
                            int permission = ActivityCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                // We have permission, do the thing!
                                if (!isDoubleClickCapture) {
                                    hud.show();
                                    isDoubleClickCapture = true;
                                    // Null shutter and raw callbacks mean only the JPEG callback
                                    // mPicture receives data; takePicture also stops the preview,
                                    // which captureFailed restarts.
                                    mCamera.takePicture(null, null, mPicture);
                                }
                            } else {
                                // We do not have permission, request it
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
                                }
                            }
                        }
                    }
            );
        } else {
            // No front camera could be opened, so a centered short toast is shown and the activity
            // finishes. The close button below is still wired because onCreate keeps running after
            // finish().
            Toast toast = Toast.makeText(CameraActivity.this, "Thiết bị không hỗ trợ camera trước", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }

        // Add a listener to the Close button
        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start onCreate has already opened the camera, so this block only runs after
        // onPause has set mCamera to null. onPause also nulls mPreview, so a fresh CameraPreview
        // is added each time.
        if (mCamera == null) {
            // Create an instance of Camera
            mCamera = getCameraInstance();

            if (mCamera != null) {
                if (mPreview == null) {
                    // Create our Preview view and set it as the content of our activity.
                    mPreview = new CameraPreview(this, mCamera);
                    preview.addView(mPreview);
                    mCamera.startPreview();
                } else {
                    mCamera.startPreview();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released so other apps can open it, and nulled so onResume knows to reopen
        // it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }

        // The old preview belongs to the released camera, so it is removed here and rebuilt in
        // onResume.
        if (mPreview != null) {
            preview.removeView(mPreview);
            mPreview = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the index of a front-facing camera, or -1 if there is none. The loop does not stop
     * at a match, so the last one wins: with cameras 0 back, 1 front and 2 front it returns 2.
     */
    private int getFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        return cameraId;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance() {
        // Null is returned in three cases: the device reports no camera feature, getFrontCameraId
        // finds no front camera, or Camera.open throws. Callers check for null.
        Camera c = null;
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Get the ID of the front-facing camera
            int frontCameraId = getFrontCameraId();
            if (frontCameraId == -1) {
                return null;
            }
            try {
                // Open the front-facing camera
                c = Camera.open(frontCameraId);
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
            }
        } else {
            return c; //null
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * JPEG callback for takePicture. Success ends in finish() with RESULT_OK, while a missing file
     * or a caught FileNotFoundException or IOException ends in captureFailed.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Type 1 is the only value getOutputMediaFile turns into a file. It returns null when
            // the folder cannot be made or any exception occurs.
            File pictureFile = getOutputMediaFile(1);
            if (pictureFile == null) {
                Log.d("TAG", "Error creating media file, check storage permissions");
                Toast toast = Toast.makeText(CameraActivity.this, "Không thể lưu trữ ảnh trên thiết bị", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                captureFailed();
                return;
            }

            try {
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);

                // Rotate the image to the correct orientation
                int frontCameraId = getFrontCameraId();
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(frontCameraId, info);
                int orientation = info.orientation;
                b = rotate(b, orientation);

                // Adjust the size of th image
                int w = b.getWidth();
                int h = b.getHeight();
                // Images taller than 480 px are scaled to 480 high, with the width kept in
                // proportion by integer division. A 640x853 bitmap gets 480*640/853 = 360, so it
                // becomes 360x480; shorter images keep their size.
                if (h > 480) {
                    // Resize image
                    int w_recal = (480 * w) / h;
                    b = Bitmap.createScaledBitmap(b, w_recal, 480, true);
                }

                //Compress & save to file
                FileOutputStream fos = new FileOutputStream(pictureFile);
                b.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                fos.close();

                Intent intent = new Intent();
                intent.putExtra(Constant.IMAGE_PATH, pictureFile.getPath());
                setResult(RESULT_OK, intent);
                hud.dismiss();
                finish();
            } catch (FileNotFoundException e) {
                Log.d("TAG", "File not found: " + e.getMessage());
                Utils.addLog(CameraActivity.this, AppSettings.getInstance().getUserId(), Constant.LOG_ERROR, "onPictureTaken-FileNotFoundException", e.getMessage() != null ? e.getMessage() : "");
                captureFailed();
            } catch (IOException e) {
                Utils.addLog(CameraActivity.this, AppSettings.getInstance().getUserId(), Constant.LOG_ERROR, "onPictureTaken-IOException", e.getMessage() != null ? e.getMessage() : "");
                Log.d("TAG", "Error accessing file: " + e.getMessage());
                captureFailed();
            }

        }
    };

    /**
     * The photo could not be saved: the spinner closes and the preview, which takePicture
     * stopped, runs again, so the user can take another one.
     */
    private void captureFailed() {
        hud.dismiss();
        mCamera.startPreview();
        isDoubleClickCapture = false;
    }

    private Bitmap compressBitmap(Bitmap bmp) {
        int quality = 50;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bArray = bos.toByteArray();

        while (bArray.length > 1024 * 9) {//max 9kb
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bArray = bos.toByteArray();
            bmp.recycle();
            System.gc();
            quality = quality - 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()), null, null);
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 into memory and returns the bytes.
     */
    private byte[] getByteArray(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    /**
     * Rotate given bitmap with respect to given angle degree.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        // createBitmap sizes the result to the rotated bounds, so a 90 or 270 degree turn swaps
        // width and height: 640x480 becomes 480x640. Filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile(int type) {
        try {
            // The target folder is a subfolder named after the package inside the shared public
            // Pictures directory. It is created on first use; a failed mkdirs shows a toast and
            // yields null.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getApplicationContext().getPackageName());

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(getApplicationContext().getPackageName(), "failed to create directory");
                    Toast toast = Toast.makeText(CameraActivity.this, "Không thể tạo thư mục để lưu trữ ảnh", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSSSS").format(new Date());
            File mediaFile;
            if (type == 1) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + AppSettings.getInstance().getAccountCode().toLowerCase() + "-" + AppSettings.getInstance().getUserId() + "-" + timeStamp + ".jpg");
            } else {
                return null;
            }
            return mediaFile;
        } catch (Exception e){
            Utils.addLog(CameraActivity.this, AppSettings.getInstance().getUserId(), Constant.LOG_ERROR, "getOutputMediaFile-" + "Exception",e.getMessage()==null? "" : e.getMessage());
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.adjustFontScale(new Configuration(newConfig), this);
    }
}
