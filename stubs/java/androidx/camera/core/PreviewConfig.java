/*
 * Stand-in for the CameraX 1.0.0-alpha camera API: Preview settings. The stand-in camera has
 * no lenses to choose from, so the lens is accepted and ignored.
 */
package androidx.camera.core;

public final class PreviewConfig {
    private PreviewConfig() {
    }

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
