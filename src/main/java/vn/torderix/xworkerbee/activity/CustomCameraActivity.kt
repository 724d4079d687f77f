/*
 * Runs a camera screen that previews from the front lens, captures one still and returns its saved
 * path to the caller. On start it asks for camera and storage permissions. Binding the preview and
 * capture use cases needs only the camera grant, and happens in onCreate or after the grant
 * result. A capture press turns the frame into a bitmap, rotates it, shrinks it to at most 480
 * pixels high, writes it as a JPEG into the app cache and finishes with RESULT_OK. imageCapture is
 * null until bindCamera runs, so capture presses before then do nothing.
 */
package vn.torderix.xworkerbee.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import vn.torderix.xworkerbee.R
import vn.torderix.xworkerbee.common.AppSettings
import vn.torderix.xworkerbee.common.Constant
import vn.torderix.xworkerbee.common.Utils

class CustomCameraActivity : AppCompatActivity() {
    private var imageCapture: ImageCapture? = null
    /**
     * Read by bindCamera for both preview and capture, so both use the same lens.
     */
    private var lensFacing = CameraX.LensFacing.FRONT

    /**
     * Requested together in one call, and hasNoPermissions checks the same three.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Returns a file only for type 1. Any other type, a failure to create the public
     * Pictures/<package name> directory, or an exception (logged through Utils.addLog) yields
     * null. The file sits in cacheDir/folder and is named from the lowercased account code, the
     * user id and a timestamp: account "ABC" with user 7 gives abc-7-<timestamp>.jpg.
     */
    fun getOutputMediaFile(type: Int): File? {
        try {
            val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES)
                , applicationContext.packageName)

            // The public directory must exist or be creatable even though the image goes to the
            // cache; otherwise a centered toast is shown and null is returned.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(applicationContext.packageName, "failed to create directory")
                    var toast = Toast.makeText(this@CustomCameraActivity, "Không thể tạo thư mục để lưu trữ ảnh", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return null
                }
            }

            val folder: File = File(cacheDir, "folder")
            folder.mkdir()

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSSSS").format(Date())
            if (type == 1) {
                return File("" + folder.getPath() + File.separator +
                        AppSettings.getInstance().accountCode.toLowerCase() + "-" + AppSettings.getInstance().userId.toString() + "-" + timeStamp + ".jpg")
            } else {
                return null
            }

        } catch (e: Exception){
            Utils.addLog(this@CustomCameraActivity, AppSettings.getInstance().userId, Constant.LOG_ERROR,
                "getOutputMediaFile-Exception", e.message?:"")
            return null
        }
    }

    /**
     * True if any of the three permissions is missing, so onStart then asks for all of them again.
     */
    private fun hasNoPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission() {
        ActivityCompat.requestPermissions(this, permissions, 0)
    }

    private fun bindCamera() {
        // Clears earlier bindings so this can run twice, from onCreate and again after a
        // permission result, without the use cases being bound twice.
        CameraX.unbindAll()
        val previewConfig = PreviewConfig.Builder()
            .setLensFacing(lensFacing)
            .build()
        val preview = Preview(previewConfig)
        // Each new preview output hands its surface texture to the TextureView that shows the
        // feed.
        preview.setOnPreviewOutputUpdateListener {
            val textureView: TextureView = findViewById(R.id.textureView)
            textureView.surfaceTexture = it.surfaceTexture
        }
        imageCapture = ImageCapture(
            ImageCaptureConfig.Builder()
                .setTargetRotation(windowManager.defaultDisplay.rotation)
                .setLensFacing(lensFacing)
                .setFlashMode(FlashMode.OFF)
                .build()
        )
        CameraX.bindToLifecycle(this, imageCapture, preview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.adjustFontScale(resources.configuration, this)
        setContentView(R.layout.activity_custom_camera)

        // Without the camera permission the camera is bound once it is granted.
        if (hasCameraPermission()) {
            bindCamera()
        }

        findViewById<Button>(R.id.btCapture).setOnClickListener(View.OnClickListener() {
            imageCapture?.takePicture(object : ImageCapture.OnImageCapturedListener() {
                override fun onError(error: ImageCapture.UseCaseError, message: String, exc: Throwable?) {
                    Utils.showMessage("Lỗi camera")
                }

                override fun onCaptureSuccess(image: ImageProxy?, rotationDegrees: Int) {
                    var photoImage: Bitmap? = null
                    // A missing frame leaves photoImage null.
                    if (image?.image != null) {
                        photoImage = image.image!!.toBitmap()
                    }
                    // The frame is copied out, so the camera can have its buffer back.
                    image?.close()
                    val rotatedImage: Bitmap? = CameraActivity.rotate(photoImage, rotationDegrees)

                    var width: Int = rotatedImage!!.width
                    var height: Int = rotatedImage!!.height
                    var rotatedImageSC: Bitmap? = rotatedImage

                    // Only frames taller than 480 are scaled, keeping the aspect ratio with
                    // integer division: 1080x1920 becomes 1080*480/1920 = 270 wide and 480 high.
                    if (height > 480) {
                        rotatedImageSC = Bitmap.createScaledBitmap(rotatedImage, width * 480 / height, 480, true)
                    }

                    // Without a file (getOutputMediaFile has told why) no photo is returned.
                    var imageFile = getOutputMediaFile(1) ?: return
                    val out = FileOutputStream(imageFile)
                    // JPEG quality 20 on the 0 to 100 scale.
                    rotatedImageSC!!.compress(Bitmap.CompressFormat.JPEG, 20, out)
                    out.close()

                    val returnIntent = Intent()
                    // The caller reads the saved path from the Constant.IMAGE_PATH extra.
                    returnIntent.putExtra(Constant.IMAGE_PATH, imageFile?.path)
                    setResult(RESULT_OK, returnIntent)
                    finish()
                }
            })
        })

        var btClose: Button = findViewById<Button>(R.id.btClose)
        btClose.setOnClickListener(View.OnClickListener(){
            finish()
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so permissions that were denied are asked for again when the screen
        // returns.
        if (hasNoPermissions()) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and the results are not checked; binding happens only when the camera
        // grant is present.
        if (hasCameraPermission()) {
            bindCamera()
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Font scale is applied again, to a copy of the new configuration, on each change.
        Utils.adjustFontScale(Configuration(newConfig), this)
    }
}
