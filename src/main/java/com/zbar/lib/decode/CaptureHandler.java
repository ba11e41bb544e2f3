/*
 * Runs a scan loop across two threads. This handler, on the main looper, asks CameraManager for
 * one preview frame; the frame arrives as a DECODE message on a dedicated HandlerThread, and
 * decode posts DECODED or DECODE_FAILED back here. A failure, or an outside R.id.restart_preview
 * message, asks for the next frame, while a success goes to the activity and ends the loop until
 * it is restarted. The crop rectangle is read from the activity on the worker thread for every
 * frame, and quitSynchronously stops both threads and drops queued messages.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvato.wzhouhui.R;
import com.zbar.lib.QrActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * The scanner's decode loop: takes one preview frame at a time, looks for a QR code in the crop
 * frame of QrActivity on a worker thread, and hands a found text to
 * QrActivity.handleDecodeResult; otherwise asks for the next frame. After a result it waits for
 * R.id.restart_preview.
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODED = 2;
    private static final int DECODE_FAILED = 3;

    private final QrActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Cleared by quitSynchronously; while it is false, messages from a decode that is still
     * running are ignored.
     */
    private boolean running = true;

    public CaptureHandler(QrActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Starts the loop at once, so the camera must already be previewing. Otherwise this
        // request is lost and nothing happens until R.id.restart_preview arrives.
        requestFrame();
    }

    @Override public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == R.id.restart_preview || msg.what == DECODE_FAILED) {
            requestFrame();
        } else if (msg.what == DECODED) {
            activity.handleDecodeResult((String) msg.obj);
        }
    }

    private void requestFrame() {
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            manager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * The camera's frame is landscape; it is turned to portrait, as the crop frame was measured.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Copies only the first width*height bytes, the luminance plane, turning them 90
                // degrees clockwise. With width 4 and height 2, pixel (0,0) lands at index 1 and
                // pixel (3,1) at index 6 of an image 2 wide and 4 high.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int portraitWidth = height;
        int portraitHeight = width;
        int left = activity.getCropLeft();
        int top = activity.getCropTop();
        int cropWidth = activity.getCropWidth();
        int cropHeight = activity.getCropHeight();
        // A crop that is empty or reaches past the portrait frame falls back to the whole frame;
        // for example, left 100 with width 1000 on a frame 1080 wide gives 1100 and is rejected.
        if (cropWidth <= 0 || cropHeight <= 0 || left < 0 || top < 0
                || left + cropWidth > portraitWidth || top + cropHeight > portraitHeight) {
            left = 0;
            top = 0;
            cropWidth = portraitWidth;
            cropHeight = portraitHeight;
        }
        String text = null;
        try {
            LuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
                    left, top, cropWidth, cropHeight, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Runs after every attempt, found or not, because the same reader is used for all
            // frames.
            reader.reset();
        }
        if (text != null) {
            obtainMessage(DECODED, text).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    public void quitSynchronously() {
        running = false;
        // Quitting drops any DECODE messages not yet handled; the join then waits up to 500 ms for
        // a decode already in progress.
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes DECODED or DECODE_FAILED messages already queued here, so no further frame is
        // requested.
        removeCallbacksAndMessages(null);
    }
}
