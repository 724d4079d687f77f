/* Stand-in for the CameraX 1.0.0-alpha camera API: flash setting of ImageCaptureConfig. */
package androidx.camera.core;

public enum FlashMode { OFF, ON, AUTO }
