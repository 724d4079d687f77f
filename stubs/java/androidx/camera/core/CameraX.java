/*
 * Stand-in for the CameraX 1.0.0-alpha camera API (androidx.camera.core): a plain device with
 * no real camera. bindToLifecycle binds the use cases until the owner is destroyed or
 * unbindAll() runs, and binds nothing for an owner without the CAMERA permission; a bound
 * Preview gets a new SurfaceTexture on the main looper (no frames are drawn into it), and a
 * bound ImageCapture makes its picture itself (see ImageCapture).
 */
package androidx.camera.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CameraX {

    public enum LensFacing { FRONT, BACK }

    private static final Set<UseCase> bound = new HashSet<>();

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        if (owner instanceof Context && ((Context) owner).checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final List<UseCase> list = Arrays.asList(useCases);
        for (final UseCase useCase : list) {
            if (useCase == null) {
                continue;
            }
            bound.add(useCase);
            if (useCase instanceof Preview) {
                final Preview preview = (Preview) useCase;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isBound(preview) && preview.listener != null) {
                        preview.listener.onUpdated(new Preview.PreviewOutput(new SurfaceTexture(0)));
                    }
                });
            }
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                bound.removeAll(list);
            }
        });
    }

    public static void unbindAll() {
        bound.clear();
    }

    static boolean isBound(UseCase useCase) {
        return bound.contains(useCase);
    }
}
