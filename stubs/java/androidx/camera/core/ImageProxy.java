/* Stand-in for the CameraX 1.0.0-alpha camera API: a captured frame, as an android.media.Image. */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    /** Hands the frame's buffer back to the camera. */
    default void close() {
        getImage().close();
    }
}
