/*
 * Stand-in for the IM network library and its message server (libhwnetwork): a Robolectric shadow
 * of UserAgentProxy's natives. It keeps the listeners the app registers and answers on the main
 * looper as the server would: login succeeds (unless a test makes the server unreachable), logout
 * disconnects, an invited peer accepts and the media starts. A run or test plays the peer or the
 * server with the static methods below.
 */
package host;

import android.os.Handler;
import android.os.Looper;

import com.solrofen.im.CallListener;
import com.solrofen.im.CallType;
import com.solrofen.im.ConnectListener;
import com.solrofen.im.NetworkType;
import com.solrofen.im.UserAgentProxy;
import com.solrofen.im.UserListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UserAgentProxy.class)
public class ShadowUserAgentProxy {
    public static final String PEER_OS = "android stand-in";

    private static volatile ConnectListener connectListener;
    private static volatile CallListener callListener;
    private static volatile UserListener userListener;
    private static volatile boolean logined = false;
    private static volatile String callSdp;
    private static long nextHandle = 1;
    public static volatile int registrations = 0;
    /** Login calls fail, as with no network; set by a test, cleared at each start. */
    public static volatile boolean unreachable = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static void answer(Runnable runnable) {
        handler.post(runnable);
    }

    @Implementation
    protected static String version() {
        return "hwnetwork stand-in 1.0";
    }

    @Implementation
    protected synchronized long initNative(String apiVersion, String clientVersion, int cpuCapability, String packageName) {
        logined = false;
        unreachable = false;
        return nextHandle++;
    }

    @Implementation
    protected boolean registerConnectListener(long userAgentPtr, ConnectListener listener) {
        connectListener = listener;
        registrations++;
        return true;
    }

    @Implementation
    protected boolean registerCallListener(long userAgentPtr, CallListener listener) {
        callListener = listener;
        registrations++;
        return true;
    }

    @Implementation
    protected boolean registerUserListener(long userAgentPtr, UserListener listener) {
        userListener = listener;
        registrations++;
        return true;
    }

    @Implementation
    protected boolean setSDP(long userAgentPtr, String sdp) {
        callSdp = sdp;
        return true;
    }

    @Implementation
    protected boolean loginToTCPServer(long userAgentPtr, String nameMd5, String sessionId, String hostname, String language, String regionCode) {
        if (unreachable) {
            return false;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                logined = true;
                connectListener.messageServerLoginSuccess(0, "login success");
            }
        });
        return true;
    }

    @Implementation
    protected boolean logoutFromTcpServer(long userAgentPtr) {
        answer(new Runnable() {
            @Override
            public void run() {
                logined = false;
                connectListener.messageServerDisconnectSuccess(0, "disconnected");
            }
        });
        return true;
    }

    @Implementation
    protected boolean messageServerIsLogined(long userAgentPtr) {
        return logined;
    }

    /** The invited peer accepts, then the media starts. */
    @Implementation
    protected boolean inviteGame(long userAgentPtr, final String peer, String roomId, final int gameId, final int mediaType, byte[] data) {
        answer(new Runnable() {
            @Override
            public void run() {
                callListener.gameAccept(0, peer, gameId, mediaType, null);
                startMedia(peer);
            }
        });
        return true;
    }

    @Implementation
    protected boolean acceptGame(long userAgentPtr, final String peer, int gameId, int mediaType, byte[] data) {
        answer(new Runnable() {
            @Override
            public void run() {
                startMedia(peer);
            }
        });
        return true;
    }

    @Implementation
    protected boolean rejectGame(long userAgentPtr, String peer, int gameId, int mediaType) {
        return true;
    }

    @Implementation
    protected boolean hangupGame(long userAgentPtr, String peer, int gameId, int mediaType, byte[] data) {
        return true;
    }

    private static void startMedia(String peer) {
        callListener.sendMediaDataStart(0, peer, CallType.GAME_CALL, NetworkType.WIFI, 0, 0, callSdp, PEER_OS, "", 500);
    }

    // ---- what a peer or the server does, for runs and tests ----

    public static void peerCallsIn(final String peer, final int gameId) {
        answer(new Runnable() {
            @Override
            public void run() {
                callListener.gameIncoming(0, peer, gameId, 1, null);
            }
        });
    }

    public static void peerHangsUp(final String peer, final int gameId) {
        answer(new Runnable() {
            @Override
            public void run() {
                callListener.gameHangup(0, peer, gameId, 1);
            }
        });
    }

    public static void peerRejects(final String peer) {
        answer(new Runnable() {
            @Override
            public void run() {
                callListener.reject(0, peer);
            }
        });
    }

    public static void peerGoesOffline(final String peer) {
        answer(new Runnable() {
            @Override
            public void run() {
                callListener.peerOffline(0, peer);
            }
        });
    }

    public static void serverKicksOff() {
        answer(new Runnable() {
            @Override
            public void run() {
                logined = false;
                connectListener.messageServerKickoff(0, "kicked off");
            }
        });
    }

    public static void serverNotifies(final String text) {
        answer(new Runnable() {
            @Override
            public void run() {
                userListener.systemNotify(System.currentTimeMillis(), text, System.currentTimeMillis() / 1000, "notice");
            }
        });
    }
}
