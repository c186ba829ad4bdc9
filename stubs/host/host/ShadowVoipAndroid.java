/*
 * Stand-in for the VoIP engine (libvoip_android): a Robolectric shadow of VoipAndroid's natives.
 * getVoipSdp gives two SDP texts; a camera frame put in comes back through nativeCallbackVideoFrame
 * as the local preview and, while a call is up, as the peer's decoded frame; yuv_to_rgb565 and
 * stretch_yv12 convert for real; it keeps whether the engine is told to use WebRTC audio. The rest
 * of the engine does nothing here.
 */
package host;

import me.torrenor.voip.VoipAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(VoipAndroid.class)
public class ShadowVoipAndroid {
    @RealObject
    private VoipAndroid realVoip;

    private volatile boolean callUp = false;
    private volatile boolean useWebRTC = false;

    public boolean isCallUp() {
        return callUp;
    }

    public boolean isUsingWebRTC() {
        return useWebRTC;
    }

    @Implementation
    protected static String[] getVoipSdp() {
        return new String[] {
                "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=audio\r\nm=audio 0 RTP/AVP 111\r\na=rtpmap:111 opus/16000\r\n",
                "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=video\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
        };
    }

    @Implementation
    protected static String version() {
        return "voip stand-in 1.0";
    }

    @Implementation
    protected static int benchmark() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Implementation
    protected long createContext(long contextCallback, String flurryPath, int cpu, boolean audioUseWebRTC,
            float audioAecOutGain, float audioFarendGain, float audioAecOutGainGame, float audioFarendGainGame,
            int audioAecAggressiveLevel, int audioBubbleSpecialMode, int colorAlgorithm, int localAspectRatio) {
        useWebRTC = audioUseWebRTC;
        return 1;
    }

    @Implementation
    protected void doSetUseWebRTC(long context, boolean useRTC) {
        useWebRTC = useRTC;
    }

    @Implementation
    protected void startVoipCall(long context, String remote, int mode) {
        callUp = true;
    }

    @Implementation
    protected void startVoipCallWithSdp(long context, String remote, String audioSdp, String videoSdp, int selfUserIdInGroup) {
        callUp = true;
    }

    @Implementation
    protected void stopVoipCall(long context) {
        callUp = false;
    }

    @Implementation
    protected void putVideoData(byte[] data, int width, int height, boolean isFrontCamera, int rotation, int faceLift) {
        frame(true, data, width, height, isFrontCamera, rotation, faceLift);
        if (callUp) {
            frame(false, data.clone(), width, height, isFrontCamera, rotation, faceLift);
        }
    }

    private void frame(boolean isLocal, byte[] data, int width, int height, boolean isFrontCamera, int rotation, int faceLift) {
        ReflectionHelpers.callInstanceMethod(realVoip, "nativeCallbackVideoFrame",
                ClassParameter.from(boolean.class, isLocal),
                ClassParameter.from(byte[].class, data),
                ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, isFrontCamera),
                ClassParameter.from(int.class, rotation),
                ClassParameter.from(int.class, faceLift),
                ClassParameter.from(int.class, 0));
    }

    /** YV12 (Y, then V and U at quarter size) to RGB565, little-endian as Bitmap.copyPixelsFromBuffer reads it. */
    @Implementation
    protected static void yuv_to_rgb565(byte[] rgb565, byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int chromaWidth = width / 2;
        int vOffset = frameSize;
        int uOffset = frameSize + frameSize / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = (j / 2) * chromaWidth + i / 2;
                int y = (yuv[j * width + i] & 0xff) - 16;
                int v = (yuv[vOffset + c] & 0xff) - 128;
                int u = (yuv[uOffset + c] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int out = (j * width + i) * 2;
                rgb565[out] = (byte) (pixel & 0xff);
                rgb565[out + 1] = (byte) (pixel >> 8);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** Stretches each plane of a YV12 frame horizontally about its centre by lift (1 = a copy). */
    @Implementation
    protected static void stretch_yv12(byte[] dst, byte[] src, int width, int height, float lift) {
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        stretchPlane(dst, src, 0, width, height, lift);
        stretchPlane(dst, src, width * height, chromaWidth, chromaHeight, lift);
        stretchPlane(dst, src, width * height + chromaWidth * chromaHeight, chromaWidth, chromaHeight, lift);
    }

    private static void stretchPlane(byte[] dst, byte[] src, int offset, int width, int height, float lift) {
        float centre = (width - 1) / 2.0f;
        for (int j = 0; j < height; j++) {
            int row = offset + j * width;
            for (int i = 0; i < width; i++) {
                int from = Math.round(centre + (i - centre) / lift);
                from = from < 0 ? 0 : (from >= width ? width - 1 : from);
                dst[row + i] = src[row + from];
            }
        }
    }
}
