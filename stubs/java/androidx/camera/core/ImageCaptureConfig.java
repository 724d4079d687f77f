/*
 * Stand-in for the CameraX 1.0.0-alpha camera API: ImageCapture settings. The stand-in camera
 * always makes the same upright frame, so rotation, lens and flash are accepted and ignored.
 */
package androidx.camera.core;

public final class ImageCaptureConfig {
    private ImageCaptureConfig() {
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setFlashMode(FlashMode flashMode) {
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
