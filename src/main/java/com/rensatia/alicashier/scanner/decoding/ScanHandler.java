/*
 * Decodes camera preview frames one at a time and hands any code found to the capture activity.
 * The constructor turns the mode bits into a ZXing format hint, starts a "decode" HandlerThread
 * with a handler of its own, starts the preview and asks for the first frame. The camera delivers
 * each frame to the decode handler, which decodes it off the main thread and posts success or
 * failure back to this main-looper handler. A failure asks for the next frame; a success pauses
 * the loop. quitSynchronously ends it all: it clears running, stops the preview, quits the decode
 * looper and drops pending results.
 */
package com.rensatia.alicashier.scanner.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.scanner.camera.CameraManager;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan on the capture screen: preview frames are decoded on a thread of their own and a
 * decoded code is handed to the activity's handleDecode on the main thread; a frame without a
 * code asks for the next one.
 */
public class ScanHandler extends Handler {

    /** Decode mode bit: one-dimensional barcodes. */
    public static final int BARCODE = 0x100;
    /** Decode mode bit: QR codes. */
    public static final int QRCODE = 0x200;

    /**
     * DECODE and QUIT are handled by the decode thread's handler; DECODE_SUCCEEDED and
     * DECODE_FAILED come back to this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int QUIT = 4;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Read and cleared only on main-thread paths; once quitSynchronously clears it, no further
     * frame is requested and results that arrive late are ignored.
     */
    private boolean running = true;

    public ScanHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        // The mode bits combine: BARCODE | QRCODE (0x300) gives all seven formats, BARCODE alone
        // gives six, and QRCODE alone gives only QR_CODE.
        if ((decodeMode & BARCODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.ITF);
        }
        if ((decodeMode & QRCODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Each frame arrives with its bytes in obj, its width in arg1 and its height in arg2, so
        // decode runs on the decode thread and not on the main one.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    // Quitting this looper lets the HandlerThread end, which is what the join in
                    // quitSynchronously waits for.
                    Looper.myLooper().quit();
                }
            }
        };
        // The preview is started before the first frame request.
        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** Decodes one frame (luminance plane first, as the camera's NV21 frames are). */
    void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop rectangle is the whole frame (0, 0, width, height), and false means the
            // frame is not flipped horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // This sits in finally so the reader's state is cleared after every frame, whether or
            // not a code was found, before the next decodeWithState.
            reader.reset();
        }
        // The result is posted to this handler, so it crosses back to the main thread before the
        // activity sees it.
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        // A missed frame and a restart_preview both lead to one new frame request through
        // requestFrame, which does nothing once running is false.
        if (message.what == R.id.restart_preview || message.what == DECODE_FAILED) {
            requestFrame();
        } else if (message.what == DECODE_SUCCEEDED) {
            // The scan stops at a code; the activity restarts it (restart_preview) when it wants
            // another.
            activity.handleDecode((Result) message.obj, new Bundle());
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        // Sent after running is cleared, so no new DECODE is requested; the join then waits at
        // most 500 ms for the decode thread to end.
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch consumed, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it stopped, along with any queued restart.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }
}
