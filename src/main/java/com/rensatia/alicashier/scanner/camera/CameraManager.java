package com.rensatia.alicashier.scanner.camera;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens the back camera on the preview surface, hands single preview frames
 * to the decoder and closes it again. Opening fails with an IOException when there is no camera.
 */
public class CameraManager {

    private final Application context;
    private final Point screenResolution;
    private Camera camera;
    private boolean previewing;

    public CameraManager(Application context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Measured once here; a later rotation does not change it.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        // Opens a camera only when none is open, so a second call just rebinds the surface.
        if (theCamera == null) {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // Rotates only the on-screen preview for portrait; the frame bytes sent to the handler are
        // not rotated.
        theCamera.setDisplayOrientation(90);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview stops before release, which also clears a pending one-shot callback.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its YUV bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: each call delivers at most one frame, so the decoder must ask again for
            // the next.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public Point getScreenResolution() {
        return screenResolution;
    }
}
