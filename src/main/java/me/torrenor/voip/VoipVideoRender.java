/*
 * A GLSurfaceView that draws queued video frames through a native renderer at about 20 fps. Any
 * thread may call pushVideoFrame to add frames to a lock-guarded queue, which drops older frames
 * when it grows too long. On the GL thread, onDrawFrame paces itself, takes the oldest frame or
 * repeats the last one, and passes it with its rotation, the mirror flag and facelift to the
 * native draw. The native handle is created at field initialisation, set up in onSurfaceCreated,
 * resized in onSurfaceChanged and destroyed in finalize.
 */
package me.torrenor.voip;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class VoipVideoRender extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Shared between pushVideoFrame callers and the GL thread; held only for queue edits.
     */
    private Lock jitterBufsLock;
    private List<VoipImage> jitterBufs;
    private VoipImage lastFrame;

    /**
     * Zero means no frame has been drawn yet; afterwards the target advances 50 ms per frame.
     */
    private long nextRenderTime = 0;
    private long renderGap = 0;

    /**
     * Queue cap; overflow drops the five oldest frames.
     */
    private static final int JITTER_MAX = 10;
    private static final int RENDER_FPS = 20;

    public static final int VIDEO_ROTATION_0 = 0;
    public static final int VIDEO_ROTATION_90 = 1;
    public static final int VIDEO_ROTATION_180 = 2;
    public static final int VIDEO_ROTATION_270 = 3;

    private String objectName = "";
    private boolean mirror;
    /**
     * Created during field initialisation, before the constructor body, and passed to every native
     * call.
     */
    private long render = createRender();

    public VoipVideoRender(Context context, boolean isMirror, String name) {
        super(context);
        this.mirror = isMirror;
        lastFrame = null;
        jitterBufsLock = new ReentrantLock();
        jitterBufs = new LinkedList<VoipImage>();
        nextRenderTime = 0;
        renderGap = 0;
        this.objectName = name;
        init();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Pushing the 11th frame makes the size 11, which exceeds JITTER_MAX, so the five oldest are
     * removed and six remain.
     */
    public void pushVideoFrame(VoipImage image) {
        jitterBufsLock.lock();
        jitterBufs.add(image);
        if (jitterBufs.size() > JITTER_MAX) {
            VoipLog.w("pushVideoFrame: too many frames in jitterBufs of " + objectName + ", drop some of them");
            for (int i = 0; i < JITTER_MAX/2; i ++) {
                jitterBufs.remove(0);
            }
        }
        jitterBufsLock.unlock();
    }

    /**
     * The context factory must be set before setRenderer, which starts the GL thread.
     */
    private void init() {
        setEGLContextFactory(new ContextFactory());
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroyRender(render);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The schedule advances from the previous target rather than from now, so a late frame is
        // followed by unslept frames until the schedule catches up.
        long currTime = System.currentTimeMillis();
        if (nextRenderTime == 0) {
            this.nextRenderTime = currTime + 1000/RENDER_FPS;
        } else {
            if (nextRenderTime > currTime) {
                try {
                    Thread.sleep(nextRenderTime - currTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            nextRenderTime += 1000/RENDER_FPS;
        }

        VoipImage image = null;
        jitterBufsLock.lock();
        if (!jitterBufs.isEmpty()) {
            image = jitterBufs.get(0);
            jitterBufs.remove(0);
        }
        jitterBufsLock.unlock();

        // Repeating the last frame keeps the view filled when the queue runs dry; nothing is drawn
        // before the first frame arrives.
        if (image == null) {
            image = this.lastFrame;
        }
        if (image != null) {
            renderDraw(render, image.data, image.width, image.height, image.rotation, mirror, image.facelift);
            lastFrame = image;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        renderResize(render, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        init(render);
    }

    private native long createRender();
    private native void init(long render);
    private native void renderDraw(long render, byte[] data, int width, int height, int rotation, boolean mirror, float facelift);
    private native void renderResize(long render, int width, int height);
    private native void destroyRender(long render);

    /**
     * Requests an OpenGL ES 2 context through the EGL client-version attribute.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

}
