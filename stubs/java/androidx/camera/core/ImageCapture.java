/*
 * Stand-in for the CameraX 1.0.0-alpha camera API: the still-picture use case.
 * takePicture makes the frame itself: a 720x1280 plain grey Bitmap, compressed to JPEG and
 * wrapped as an android.media.Image (format JPEG) whose single plane's buffer holds exactly the
 * JPEG bytes. onCaptureSuccess (rotationDegrees 0) is delivered on the main looper; onError
 * (UNKNOWN_ERROR) if the use case is not bound.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageCapture extends UseCase {

    public enum UseCaseError { UNKNOWN_ERROR }

    public abstract static class OnImageCapturedListener {
        public void onCaptureSuccess(ImageProxy image, int rotationDegrees) {
        }

        public void onError(UseCaseError useCaseError, String message, Throwable cause) {
        }
    }

    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    public ImageCapture(ImageCaptureConfig config) {
    }

    public void takePicture(final OnImageCapturedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!CameraX.isBound(this)) {
            main.post(() -> listener.onError(UseCaseError.UNKNOWN_ERROR, "Not bound to a camera", null));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        final JpegImage image = new JpegImage(ByteBuffer.wrap(jpeg.toByteArray()));
        main.post(() -> listener.onCaptureSuccess(() -> image, 0));
    }

    /** A JPEG frame with one plane holding the compressed bytes. */
    private static final class JpegImage extends Image {
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        JpegImage(final ByteBuffer bytes) {
            mIsImageValid = true;
            planes = new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return bytes;
                }
            }};
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        // getTransform and getScalingMode are abstract in the framework but hidden from apps.
        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
