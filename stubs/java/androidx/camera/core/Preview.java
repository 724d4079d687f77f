/*
 * Stand-in for the CameraX 1.0.0-alpha camera API: the preview use case. Once bound, its
 * listener gets a PreviewOutput holding a SurfaceTexture (see CameraX).
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    OnPreviewOutputUpdateListener listener;

    public Preview(PreviewConfig config) {
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }
}
