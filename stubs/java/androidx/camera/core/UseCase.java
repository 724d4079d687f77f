/*
 * Stand-in for the CameraX 1.0.0-alpha camera API: the common type of the use cases
 * (Preview, ImageCapture) that CameraX.bindToLifecycle takes.
 */
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }
}
