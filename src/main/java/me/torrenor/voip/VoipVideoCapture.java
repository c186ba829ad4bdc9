/*
 * Opens an Android camera, sets its preview size, frame-rate range and focus, and streams NV21
 * preview frames to a VideoCaptureCallback along with camera facing, rotation angle and a facelift
 * value. start opens the camera and adds a tiny SurfaceView to the caller's parent view. Preview
 * only begins when that surface's surfaceCreated fires; startPreview then re-runs the size and fps
 * selection and registers three reusable frame buffers. onPreviewFrame hands each correctly sized
 * buffer to the callback and gives it back to the camera. One ReentrantLock guards the camera,
 * view and preview-size state across start, stop and the surface callbacks, while pause and resume
 * only gate delivery.
 */
package me.torrenor.voip;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class VoipVideoCapture implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Default requested capture size, and the buffer size startPreview falls back to when no size
     * can be chosen.
     */
    private static final int MAX_SUPPORTED_WIDTH = 640;
    private static final int MAX_SUPPORTED_HEIGHT = 480;

    private ViewGroup previewParentView;
    private SurfaceView previewView;
    private Camera camera;
    /**
     * Must be reentrant because surfaceDestroyed holds it while calling stopPreview, which locks
     * it again on the same thread.
     */
    private ReentrantLock cameraLock;

    private boolean isFront = true;
    /**
     * Kept in the camera API's fps-times-1000 units so it compares directly with
     * getSupportedPreviewFpsRange values.
     */
    private int targetFps = 20000; // 20 fps (x1000)

    private boolean isPaused = false;
    private VideoCaptureCallback callback;
    private float facelift;
    private CaptureParam param;

    /**
     * Zero means unknown; start, stop and both surface callbacks reset these so onPreviewFrame
     * re-reads the real size from the camera.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    private int capturedFrames = 0;

    /**
     * True only between surfaceCreated and surfaceDestroyed, and cleared again if starting the
     * preview failed; tryStartPreview checks it.
     */
    private boolean hasSurfaceHolder;


    /**
     * Requested capture size plus the rotation angle passed with each frame; start overwrites
     * angle from the config for the chosen camera.
     */
    public static class CaptureParam {
        public int width = MAX_SUPPORTED_WIDTH;
        public int height = MAX_SUPPORTED_HEIGHT;
        public int angle = 3;
        public CaptureParam(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The data array is one of the camera's reusable buffers and is handed back to the camera
     * right after this returns, so a receiver that keeps frames must copy them.
     */
    public static interface VideoCaptureCallback {
        public void onVideoCaptureData(byte[] data, int width, int height,
                boolean isFront, int videoAngle, float facelift);
    }

    /**
     * A null param falls back to a 640x480 request.
     */
    public VoipVideoCapture(VideoCaptureCallback callback, CaptureParam param) {
        this.callback = callback;
        if (param == null) {
            this.param = new CaptureParam(MAX_SUPPORTED_WIDTH, MAX_SUPPORTED_HEIGHT);
        } else {
            this.param = param;
        }
        this.cameraLock = new ReentrantLock();
    }

    /**
     * Returns 0 on success, -1 if a camera is already open, -2 if device policy disables cameras,
     * -3 if the fallback open throws, -4 if no camera object was obtained. The preview itself
     * starts later, from surfaceCreated.
     */
    public int start(boolean front, VoipConfig config, ViewGroup parentView) {
        int ret = 0;
        cameraLock.lock();
        previewWidth = 0;
        previewHeight = 0;
        capturedFrames = 0;
        if (camera != null) {
            VoipLog.w("[CAMERA] Camera has been started! frontCamera=" + front + ", isFront=" + isFront);
            ret = -1;
        } else {
            DevicePolicyManager dpm = (DevicePolicyManager) parentView.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Passing null asks whether any device admin has disabled the camera; this early
            // return must unlock first.
            if (dpm.getCameraDisabled(null)) {
                VoipLog.w("[CAMERA] Camera is disabled");
                cameraLock.unlock();
                return -2;
            }
            int cameraid = 0;
            if (front) {
                this.param.angle = config.videoAngle;
            } else {
                this.param.angle = config.videoAngleBack;
            }
            this.isFront = front;

            try {
                if (this.isFront) {
                    // The facing constant is passed directly to Camera.open as the camera id.
                    cameraid = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    cameraid = Camera.CameraInfo.CAMERA_FACING_BACK;
                }

                camera = Camera.open(cameraid);
                if (camera != null) {
                    Camera.Parameters camParam = camera.getParameters();
                    // calculateSuitableSize reads the parameters from the camera field, so it can
                    // only run after the open succeeds.
                    Camera.Size captureSize = calculateSuitableSize();
                    if (captureSize != null) {
                        VoipLog.i("[CAMERA] capture resolution: " + captureSize.width + "x" + captureSize.height);
                        camParam.setPreviewSize(captureSize.width, captureSize.height);
                    }

                    List<int[]> fpsRanges = camParam.getSupportedPreviewFpsRange();
                    if (fpsRanges != null) {
                        // Prefers the first range reaching targetFps, moves to later ones with an
                        // equal or higher minimum, and stops once the minimum reaches the target;
                        // otherwise keeps the highest maximum below it. With target 20000 and
                        // ranges {15000,15000},{7000,30000},{30000,30000}: the first is kept, the
                        // second replaces it, the third replaces that and ends the loop.
                        int[] fpsRange = new int[] {0, 0};
                        for (int[] frange : fpsRanges) {
                            if (frange[1] < targetFps) {
                                if (frange[1] >= fpsRange[1]) {
                                    fpsRange = frange.clone();
                                }
                            } else {
                                if (fpsRange[1] >= targetFps && fpsRange[0] > frange[0])
                                    continue;
                                fpsRange = frange.clone();
                                if (fpsRange[0] >= targetFps)
                                    break;
                            }
                        }
                        VoipLog.i("[CAMERA] capture fpsMin=" + fpsRange[0] + ", fpsMax=" + fpsRange[1]);
                        camParam.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                    } else {
                        VoipLog.w("[CAMERA] getSupportedPreviewFpsRange() return null");
                    }

                    // Continuous video focus is requested only for the back camera, and never on
                    // devices whose model string is "M040".
                    if (!this.isFront
                            && !Build.MODEL.equals("M040")
                            ) {
                        camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    camera.setParameters(camParam);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();

                // fall back to the default camera
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                try {
                    camera = Camera.open();
                    this.isFront = false;
                    this.param.angle = config.videoAngleBack;
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    cameraLock.unlock();
                    return -3;
                }
            }

            // Reached when Camera.open() returned null, for example on a device with no
            // back-facing camera.
            if (camera == null) {
                VoipLog.e("[CAMERA] Cannot open camera!");
                ret = -4;
            } else {
                isPaused = false;
                previewView = new SurfaceView(parentView.getContext());
                previewView.getHolder().addCallback(this);
                previewParentView = parentView;
                try {
                    // A surface is needed for preview; the 2x2 size keeps it tiny. Its creation
                    // later triggers surfaceCreated and the real preview start. A failure here is
                    // only logged and leaves the camera open.
                    previewParentView.addView(previewView, 0, new FrameLayout.LayoutParams(2, 2));
                } catch (Exception e) {
                    VoipLog.d("[CAMERA] start camera fail " + e.getMessage());
                }
                VoipLog.i("[CAMERA] start camera " + cameraid);
            }
        }
        cameraLock.unlock();
        return ret;
    }

    /**
     * The finally block releases the camera and drops the view references even if removing the
     * view throws.
     */
    public void stop() {
        cameraLock.lock();
        if (camera != null) {
            VoipLog.i("[CAMERA] stop camera");
            try {
                previewParentView.removeView(previewView);
                previewView.getHolder().removeCallback(this);
            } catch (Exception e) {
                VoipLog.e("[CAMERA][stop]" + e.getMessage());
            } finally {
                previewParentView = null;
                previewView = null;
                camera.release();
                camera = null;
            }
        }
        // Cleared so the next session reads the preview size afresh.
        previewWidth = 0;
        previewHeight = 0;
        cameraLock.unlock();
    }

    /**
     * Frames are still captured and their buffers recycled while paused; only delivery to the
     * callback stops.
     */
    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    public void setFaceLift(float facelift) {
        this.facelift = facelift;
    }

    /**
     * Called from surfaceCreated; without a surface the preview cannot be attached, so nothing
     * happens.
     */
    private void tryStartPreview() throws Exception {
        if (hasSurfaceHolder) {
            startPreview();
        }
    }

    /**
     * Picks, in order: exact match, exactly double size, first size sharing width or height,
     * largest size strictly smaller in both dimensions, smallest size at least as large in both,
     * then the smallest size overall. With target 640x480 and sizes 1280x720, 960x720, 320x240, no
     * earlier rule matches, so 320x240 is chosen (area gap 230400). Returns null only when the
     * camera lists no sizes.
     */
    private Camera.Size calculateSuitableSize() {
        List<Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        if (supportedPreviewSizes == null) {
            VoipLog.w("[CAMERA] getSupportedPreviewSizes() return null");
            return null;
        }
        for (Size s : supportedPreviewSizes) {
            VoipLog.i("[CAMERA] camera supported size: " + s.width + "x" + s.height);
        }
        Size captureSize = null;
        int targetWidth = this.param.width;
        int targetHeight = this.param.height;
        if (supportedPreviewSizes != null) {
            // try matching the requested size
            for (Size size : supportedPreviewSizes) {
                if (size.width == targetWidth && size.height == targetHeight) {
                    captureSize = size;
                    break;
                }
            }

            if (captureSize == null) {
                // try matching the double size
                for (Size size : supportedPreviewSizes) {
                    if (size.width == targetWidth*2 && size.height == targetHeight*2) {
                        captureSize = size;
                        break;
                    }
                }
            }

            // try matching the requested width or height
            if (captureSize == null) {
                for (Size size : supportedPreviewSizes) {
                    // List order decides here, so for a 640x480 target a listed 640x360 can win
                    // over a later size.
                    if (size.width == targetWidth || size.height == targetHeight) {
                        captureSize = size;
                        break;
                    }
                }
            }

            // closest smaller size
            if (captureSize == null) {
                int delta_size = Integer.MAX_VALUE;
                for (Size size : supportedPreviewSizes) {
                    // Chooses the smallest area gap below the target.
                    if (size.width < targetWidth && size.height < targetHeight) {
                        if (targetWidth * targetHeight - size.width * size.height < delta_size) {
                            delta_size = targetWidth * targetHeight - size.width * size.height;
                            captureSize = size;
                        }
                    }
                }
            }

            // closest larger size
            if (captureSize == null) {
                int delta_size = Integer.MAX_VALUE;
                for (Size size : supportedPreviewSizes) {
                    // Reached only if no size is strictly smaller in both dimensions.
                    if (size.width >= targetWidth && size.height >= targetHeight) {
                        if (size.width * size.height - targetWidth * targetHeight < delta_size) {
                            delta_size = size.width * size.height - targetWidth * targetHeight;
                            captureSize = size;
                        }
                    }
                }
            }

            // get the smallest preview size
            if (captureSize == null) {
                // Last resort for lists where each size is larger in one dimension but smaller in
                // the other.
                int size = Integer.MAX_VALUE;
                for (Size psize : supportedPreviewSizes) {
                    if (psize.width * psize.height < size) {
                        size = psize.width * psize.height;
                        captureSize = psize;
                    }
                }
            }

        }

        if (captureSize == null) {
            VoipLog.w("[CAMERA] camera not support width/height:" + targetWidth + "/" + targetHeight);
        } else if (captureSize.width != targetWidth || captureSize.height != targetHeight) {
            VoipLog.w("[CAMERA] camera not support width/height:" + targetWidth + "/" + targetHeight
                    + ", use " + captureSize.width + "/" + captureSize.height + " instead.");
        }
        return captureSize;
    }

    /**
     * Runs under cameraLock with an open camera. It reapplies size, fps and focus so a param
     * changed by updateParams takes effect. Buffers are sized from the chosen size, or from the
     * camera's actual preview size when setParameters rejects the settings.
     */
    private void startPreview() throws Exception {
        VoipLog.i("[CAMERA] start camera preview");
        camera.setPreviewDisplay(previewView.getHolder());

        int captureWidth = MAX_SUPPORTED_WIDTH;
        int captureHeight = MAX_SUPPORTED_HEIGHT;
        Camera.Parameters camParam = camera.getParameters();
        if (camParam == null) {
            VoipLog.w("[CAMERA] getParameters() return null");
        } else {
            Camera.Size captureSize = calculateSuitableSize();
            if (captureSize != null) {
                captureWidth = captureSize.width;
                captureHeight = captureSize.height;
                VoipLog.i("[CAMERA] capture resolution: " + captureWidth + "x" + captureHeight);
                camParam.setPreviewSize(captureSize.width, captureSize.height);
            }

            List<int[]> fpsRanges = camParam.getSupportedPreviewFpsRange();
            if (fpsRanges != null) {
                int[] fpsRange = new int[] {0, 0};
                for (int[] frange : fpsRanges) {
                    if (frange[1] < targetFps) {
                        if (frange[1] >= fpsRange[1]) {
                            fpsRange = frange.clone();
                        }
                    } else {
                        if (fpsRange[1] >= targetFps && fpsRange[0] > frange[0])
                            continue;
                        fpsRange = frange.clone();
                        if (fpsRange[0] >= targetFps)
                            break;
                    }
                }
                VoipLog.i("[CAMERA] capture fpsMin=" + fpsRange[0] + ", fpsMax=" + fpsRange[1]);
                camParam.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            } else {
                VoipLog.w("[CAMERA] getSupportedPreviewFpsRange() return null");
            }

            if (!isFront
                    && !Build.MODEL.equals("M040")
                    ) {
                camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            try {
                camera.setParameters(camParam);
            } catch (Exception e) {
                VoipLog.e("setParameters " + e.getMessage());
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                captureWidth = previewSize.width;
                captureHeight = previewSize.height;
            }
        }

        // three NV21 frame buffers
        int bufferSize = 3;
        // NV21 uses 12 bits per pixel, so 640x480 gives 460800 bytes per buffer; three let the
        // camera fill one while others are being handed out.
        byte[][] data = new byte[bufferSize][captureWidth * captureHeight * 3 / 2];
        for (byte[] arr : data) {
            camera.addCallbackBuffer(arr);
        }
        try {
            camera.setPreviewCallbackWithBuffer(this);
        } catch (Exception e) {}

        try {
            camera.startPreview();
        } catch (Exception e) {
            VoipLog.e("startPreview " + e.getMessage());
            // Rethrown so surfaceCreated clears hasSurfaceHolder.
            throw e;
        }
    }

    /**
     * Only read again when startPreview runs on the next surface creation, or by start, which also
     * overwrites angle.
     */
    public void updateParams(CaptureParam param) {
        this.param = param;
    }

    /**
     * Clearing both callback forms and the display stops further onPreviewFrame calls on the old
     * buffers before the surface goes away; each step is tried even if stopping the preview
     * failed.
     */
    private void stopPreview() {
        VoipLog.i("[CAMERA] stop camera preview");
        cameraLock.lock();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                VoipLog.i("[CAMERA] stop camera preview " + e.getMessage());
            }
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraLock.unlock();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Lazily fetched on the first frame after any reset, so frames are interpreted with
            // the size the camera is really using.
            if (this.previewWidth == 0 || this.previewHeight == 0) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewWidth = size.width;
                previewHeight = size.height;
                VoipLog.d("[CAMERA] onPreviewFrame, width=" + previewWidth + ", height="
                        + previewHeight);
            }
            // A buffer whose length doesn't equal width*height*3/2 is returned to the camera
            // without being delivered.
            if (previewWidth * previewHeight * 3 / 2 != data.length) {
                camera.addCallbackBuffer(data);
            } else {
                if (callback != null && !isPaused) {
                    callback.onVideoCaptureData(data, previewWidth, previewHeight, isFront,
                            param.angle, facelift);
                }
                // Post-increment logs the first frame and every 150th after it, about every 7.5 s
                // at 20 fps.
                if (capturedFrames++ % 150 == 0)
                    VoipLog.d("[CAMERA] onPreviewFrame, width=" + previewWidth + ", height="
                            + previewHeight + ", isPaused=" + isPaused + ", capturedFrames="
                            + capturedFrames);
                // Returning the buffer is what keeps frames coming; with
                // setPreviewCallbackWithBuffer the camera only fills buffers it has been given.
                camera.addCallbackBuffer(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Resets the preview size so the first frame after a new surface re-reads it.
        cameraLock.lock();
        VoipLog.i("[CAMERA] preview surface created");
        previewWidth = 0;
        previewHeight = 0;
        this.hasSurfaceHolder = true;
        try {
            tryStartPreview();
        } catch (Exception e) {
            e.printStackTrace();
            VoipLog.e("[CAMERA] start preview error");
            hasSurfaceHolder = false;
        }
        cameraLock.unlock();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before stopping so a later surface creation must start the preview anew.
        cameraLock.lock();
        VoipLog.i("[CAMERA] preview surface destroyed");
        hasSurfaceHolder = false;
        if (camera != null) {
            stopPreview();
        }
        previewWidth = 0;
        previewHeight = 0;
        cameraLock.unlock();
    }

}
