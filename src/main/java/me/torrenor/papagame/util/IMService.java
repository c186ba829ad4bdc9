/*
 * Wraps the instant-messaging SDK's connect, call and user services behind one lazily created
 * singleton, so the game can log in to the message server and place, answer and end peer-to-peer
 * game calls. init must run first. It sets up UserAgentProxy, takes the three services from it and
 * gives them OS, SDP and version data. It then registers the listeners that pass server and call
 * events on to GameHelper and VideoManager. The mediaConnect flag is the shared call state: local
 * and remote accepts set it, while hangups and peer-offline clear it through setMediaConnect.
 * gameReCall and gameHangup read it to decide whether to re-invite the peer or to stop video.
 */
package me.torrenor.papagame.util;

import android.content.Context;
import android.os.Build;

import com.solrofen.im.CallListener;
import com.solrofen.im.CallService;
import com.solrofen.im.CallType;
import com.solrofen.im.ConnectListener;
import com.solrofen.im.ConnectService;
import com.solrofen.im.GroupInfo;
import com.solrofen.im.NetworkType;
import com.solrofen.im.UserAgentProxy;
import com.solrofen.im.UserInfo;
import com.solrofen.im.UserListener;
import com.solrofen.im.UserService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.voip.VoipAndroid;

public class IMService {

    /**
     * The three service fields are set only when proxy.init succeeds. The login, call and info
     * methods below use them without a null check, so they depend on a successful init having run
     * first.
     */
    private CallService callService;
    private UserService userService;
    private ConnectService connectService;
    private Context context;
    /**
     * Created by the first getInstance call and returned unchanged to every later caller.
     */
    private static IMService instance;
    private UserAgentProxy proxy;
    /**
     * Passed unchanged as the media type to every game invite, accept, reject and hangup, so both
     * ends of a game call use the same value.
     */
    private static final int MEDIA_TYPE = 1;
    /**
     * True while a game call's media session counts as live. It starts false, a local accept or a
     * remote accept/acceptTogether event sets it, and setMediaConnect(false) clears it on any
     * hangup or peer-offline event.
     */
    private boolean mediaConnect = false;

    private IMService() {
    }

    public static IMService getInstance() {
        if (instance == null)
            instance = new IMService();

        return instance;
    }

    /**
     * The context is stored before any SDK call. If proxy.init reports failure, the whole setup
     * block is skipped and the services and listeners stay unset.
     */
    public void init(Context context) {
        this.context = context;
        proxy = UserAgentProxy.getInstance();

        String versionName = Utils.getVersionName(context);
        // For a version name of 2.3, the proxy gets CLIENT_VERSION_HEAD followed by 2.3, while
        // setClientVersion below gets the bare 2.3.
        String clientVersion = Constant.CLIENT_VERSION_HEAD + versionName;

        boolean isInited = proxy.init(Constant.API_VERSION, clientVersion, 0, context.getPackageName());

        if (isInited) {
            userService = proxy.getUserService();
            connectService = proxy.getConnectService();
            callService = proxy.getCallService();

            // Build.VERSION.RELEASE is the platform release string, so a device on release 10
            // reports "android 10".
            String osInfo = "android " + Build.VERSION.RELEASE;
            LogUtil.logFormat("Version : %s", osInfo);
            userService.setOSInfo(osInfo);

            // Element 0 goes to the call service and element 1 to the user service, so the
            // returned array must hold at least two entries.
            String[] sdps = VoipAndroid.getVoipSdp();
            callService.setSDP(sdps[0]);
            userService.setVoipSdp(sdps[1]);
            userService.setAppID(Constant.WEMATCH_APP_ID);
            userService.setClientVersion(versionName);

            // Listeners are registered only after all three services exist, because each setter
            // below calls a method on one of them.
            setConnectListener();
            setCallListener();
            setUserListener();

            LogUtil.logFormat("IMService version : %s", UserAgentProxy.version());
            LogUtil.logFormat("VOIP version : %s", VoipAndroid.version());
        }

    }

    public void destory() {

    }

    /**
     * Returns the SDK's boolean for the request. The connect listener later reports a disconnect
     * success to GameHelper.onMessageServerDisconnetSucess.
     */
    public boolean logoutFromMessageServer() {
        return this.connectService.logoutFromMessageServer();
    }

    /**
     * The boolean reflects only the SDK call. The connect listener reports the outcome as
     * GameHelper.onLoginMessage(0) on success and onLoginMessage(1) on error.
     */
    public boolean loginToMessageServer(String nameMd5, String sessionId, String hostname, String language, String regionCode) {
        return this.connectService.loginToMessageServer(nameMd5, sessionId, hostname, language, regionCode);
    }

    public boolean isMessageServerLogined() {
        return this.connectService.messageServerIsLogined();
    }

    /**
     * Each invite gets a fresh id. UUID.toString gives 36 characters with four hyphens, so
     * removing them leaves a 32-hex-digit call id.
     */
    public boolean gameCall(String peer_name, int gameId) {
        String call_uuid = UUID.randomUUID().toString().replace("-", "");
        return this.callService.inviteGame(peer_name, call_uuid, gameId, MEDIA_TYPE, null);
    }

    /**
     * A new invite with a new id is sent only while no media session is live. The return value
     * says whether an invite went out, not whether the SDK accepted it. With mediaConnect false it
     * invites and returns true; with mediaConnect true it sends nothing and returns false.
     */
    public boolean gameReCall(final String peer_name, final int gameId) {
        if (!mediaConnect) {
            String call_uuid = UUID.randomUUID().toString().replace("-", "");
            this.callService.inviteGame(peer_name, call_uuid, gameId, MEDIA_TYPE, null);
        }
        return !mediaConnect;
    }

    /**
     * The flag is set right after sending the accept, without waiting for a callback. Unlike the
     * remote-accept path, this does not call GameHelper.onGameCallAccept.
     */
    public void gameCallAccept(String peer_name, int gameId) {
        this.callService.acceptGame(peer_name, gameId, MEDIA_TYPE, null);
        mediaConnect = true;
    }

    /**
     * Leaves mediaConnect unchanged, since a rejected invite never set it.
     */
    public void gameCallReject(String peer_name, int gameId) {
        this.callService.rejectGame(peer_name, gameId, MEDIA_TYPE);
    }

    /**
     * If media was live, the flag is cleared first, which triggers setMediaConnect's video-data
     * clearing, and then the video call is stopped. The hangup request is sent to the SDK in
     * either case, and its result is returned.
     */
    public boolean gameHangup(String peer_name, int gameId) {
        if (mediaConnect) {
            LogUtil.logFormat("self gameHangup : %s, %s", peer_name, gameId);
            setMediaConnect(false);
            VideoManager.getInstance().stopCall();
        }

        return this.callService.hangupGame(peer_name, gameId, MEDIA_TYPE, null);
    }

    /**
     * Acts only when the value actually changes, so repeated clears from the several hangup paths
     * run GameHelper.onClearVideoData(false) once. For example, false to false does nothing, true
     * to false clears once, and false to true only sets the flag.
     */
    public void setMediaConnect(boolean isConnect) {
        if (mediaConnect != isConnect) {
            mediaConnect = isConnect;
            if (!mediaConnect)
                GameHelper.onClearVideoData(false);
        }
    }

    public boolean getMediaConnect() {
        return mediaConnect;
    }

    /**
     * Returns whatever map the user service's getDetailInfo2 produces, and needs a successful init
     * because userService is used directly.
     */
    public Map<String, String> getDetailInfo() {
        return userService.getDetailInfo2();
    }

    /**
     * Of the connect events, only kickoff, disconnect success and login success or error reach
     * GameHelper. All the others only log or do nothing.
     */
    protected void setConnectListener() {
        this.connectService.setConnectListener(new ConnectListener() {
            @Override
            public void messageServerConnectSuccess(int status, final String host) {
                LogUtil.logFormat("messageServerConnectSuccess");
            }

            @Override
            public void messageServerConnectStart(int status, String message) {
                LogUtil.logFormat("messageServerKickoff");
            }

            @Override
            public void messageServerConnectError(int status, String message) {
                LogUtil.logFormat("messageServerConnectError");
            }

            @Override
            public void messageServerKickoff(int status, String msg) {
                LogUtil.logFormat("messageServerKickoff");
                GameHelper.onMessageServerKickoff();
            }

            @Override
            public void messageServerConnectTimeout(int status, String message) {
                LogUtil.logFormat("messageServerConnectTimeout");
            }

            @Override
            public void messageServerDisconnectError(int status, String message) {
                LogUtil.logFormat("messageServerDisconnectError");
            }

            @Override
            public void messageServerDisconnectStart(int status, String message) {
                LogUtil.logFormat("messageServerDisconnectStart");
            }

            @Override
            public void messageServerDisconnectSuccess(int status, final String message) {
                LogUtil.logFormat("messageServerDisconnectSuccess");
                GameHelper.onMessageServerDisconnetSucess();
            }

            @Override
            public void messageServerLoginError(int status, final String message) {
                LogUtil.logFormat("user loginToMessageServer failed");
                // 1 marks login failure here, while messageServerLoginSuccess below passes 0.
                GameHelper.onLoginMessage(1);
            }

            @Override
            public void messageServerLoginStart(int status, String message) {
            }

            @Override
            public void messageServerLoginSuccess(final int status, final String message) {
                LogUtil.logFormat("user loginToMessageServer success");
                GameHelper.onLoginMessage(0);
            }

            @Override
            public void tcpServerHeartbeatError(int status, String message) {
            }

            @Override
            public void tcpServerHeartbeatSuccess(int status, final String message) {
            }

            @Override
            public void tcpServerHeartbeating(int status, final String message) {
            }

            @Override
            public void p2pConnectError(int status, final String message) {
            }

            @Override
            public void p2pConnectSuccess(int status, final String message) {
            }

            @Override
            public void p2pDisconnectSuccess(int status, String message) {
            }

            @Override
            public void udpServerConnectError(int status, final String message) {
            }

            @Override
            public void udpServerConnectSuccess(int status, final String message) {
            }

            @Override
            public void udpServerDisconnectError(int status, String message) {
            }

            @Override
            public void udpServerDisconnectSuccess(int status, final String message) {
            }
        });
    }

    /**
     * Turns SDK call events into changes to mediaConnect, VideoManager actions and GameHelper
     * notifications. Events not used by game calls are left empty.
     */
    protected void setCallListener() {
        this.callService.setCallListener(new CallListener() {

            @Override
            public void gameAccept(final int status, final String peerName, final int gameId, final int mediaType, byte[] extraData) {
                // Writes the field directly rather than through setMediaConnect. That is harmless
                // because setMediaConnect only runs its clearing hook on a change to false.
                mediaConnect = true;
                GameHelper.onGameCallAccept();
                LogUtil.logFormat("android gameAccept");
            }

            @Override
            public void gameAcceptTogether(int status, final String peerName, final int gameId, final int mediaType, byte[] extraData) {
                LogUtil.logFormat("android gameAcceptTogether");
                // Handled the same way as gameAccept: the media is marked live and the game is
                // told the call was accepted.
                mediaConnect = true;
                GameHelper.onGameCallAccept();
            }

            @Override
            public void callAcceptTogether(final int status, final String peerName, byte[] extraData) {
            }

            @Override
            public void audioAccept(final int status, final String peerName, byte[] extraData) {

            }

            @Override
            public void audioIncoming(final int status, final String peerName, byte[] extraData) {
                LogUtil.logFormat("android audioIncoming");
            }

            @Override
            public void busy(final int status, final String peerName) {
                LogUtil.logFormat("android busy");
            }

            @Override
            public void gameHangup(final int status, final String peerName, final int gameId, final int mediaType) {
                LogUtil.logFormat("android gameHangup");
                // A remote game hangup stops video before clearing the flag, which is the reverse
                // of the local gameHangup order, and then notifies GameHelper.
                VideoManager.getInstance().stopCall();
                setMediaConnect(false);
                GameHelper.onGameCallHangup();
            }

            @Override
            public void gameIncoming(final int status, final String peerName, final int gameId, final int mediaType, byte[] extraData) {
                LogUtil.logFormat("android gameIncoming : %s, %s, %s, %s", status, peerName, gameId, mediaType);
                GameHelper.onGameCallIncoming(peerName, gameId);
            }

            @Override
            public void gameStart(int status, String peerName, int gameId, int mediaType, String message) {
                LogUtil.logFormat("android gameStart");
            }

            @Override
            public void groupAccept(int status, String groupId, byte[] extraData) {

            }

            @Override
            public void groupHangup(int status, String groupId, byte[] extraData) {

            }

            @Override
            public void groupReject(int status, String groupId, byte[] extraData) {

            }

            @Override
            public void hangup(final int status, final String peerName) {
                LogUtil.logFormat("android hangup");
                // A plain hangup clears the flag and notifies the game, but does not call
                // VideoManager.stopCall the way the gameHangup event does.
                setMediaConnect(false);
                GameHelper.onGameCallHangup();
            }

            @Override
            public void missAudioCall(int status, final String peerName, byte[] extraData, final String info) {

            }

            @Override
            public void missGameCall(int status, final String peerName, final int gameId, int mediaType, byte[] extraData, final String info) {

            }

            @Override
            public void missVideoCall(int status, final String peerName, byte[] extraData, final String info) {

            }

            @Override
            public void peerOffline(final int status, final String peerName) {
                LogUtil.logFormat("android peerOffline");
                // A peer going offline is handled like a hangup: the flag is cleared and
                // GameHelper gets the same hangup notification.
                setMediaConnect(false);
                GameHelper.onGameCallHangup();
            }

            @Override
            public void reject(int status, final String peerName) {
                // mediaConnect is left unchanged, since a rejected call never marked media as
                // live.
                GameHelper.onGameCallReject();
                LogUtil.logFormat("android reject call");
            }

            @Override
            public void sendMediaDataStart(int status, String peerName, CallType callType, NetworkType networkType, int cpuLevel, int aspect, String peerSdp, String peerOsInfo, String extra, int recommendBitrate) {
                // Video starts with an empty first argument plus the peer's SDP, OS info, aspect
                // and recommended bitrate, and only then is the game told the call succeeded.
                // mediaConnect is not touched here; the accept paths set it.
                VideoManager.getInstance().startCall("", peerSdp, peerOsInfo, aspect, recommendBitrate);
                GameHelper.onGameCallSuccess();
                LogUtil.logFormat("android sendMediaDataStart");
            }

            @Override
            public void videoAccept(final int status, final String peerName, byte[] extraData) {

            }

            @Override
            public void videoIncoming(final int status, final String peerName, byte[] extraData) {
                LogUtil.logFormat("android videoIncoming");
            }

            @Override
            public void waitingData(int status, String peerName, int value) {

            }

            @Override
            public void gotRelayServer(int status, String peerName, String server) {

            }

            @Override
            public void recoverData(int status, String peerName) {

            }

            @Override
            public void setQosParameter(String parameter) {

            }

            @Override
            public void peerAckCall(final int status, final String peerName) {
                LogUtil.logFormat("android peerAckCall");
            }

            @Override
            public void serverAckCall(int status, final String peerName) {
                LogUtil.logFormat("android serverAckCall");
            }
        });
    }

    /**
     * Of the user events, only systemNotify does anything: it passes the notification content to
     * GameHelper.onSystemMessage. All other account, contact and group callbacks are empty.
     */
    protected void setUserListener() {
        this.userService.setUserListener(new UserListener() {
            @Override
            public void bindDeviceSuccess(final int status, final String message, final String tcpServers, final String fileServers) {
            }

            @Override
            public void groupCreate(long uuid, final String groupId, final String content, final long timestamp) {

            }

            @Override
            public void groupDismiss(long uuid, final String groupId, final String content, final long timestamp) {

            }

            @Override
            public void groupUpdate(long uuid, final String groupId, final String content, final long timestamp) {

            }

            @Override
            public void userDeletedFromGroup(long uuid, final String groupId, final String nameMd5, final String content, final long timestamp) {

            }

            @Override
            public void userExitFromGroup(long uuid, final String groupId, final String nameMd5, final String content, final long timestamp) {

            }

            @Override
            public void userUpdate(long uuid, final String nameMd5, final String content, final long timestamp) {
            }

            @Override
            public void updateSessionKey(String userId, String publicKey, String sendKey, String recvKey) {

            }

            @Override
            public void contactAddError(int status, String message) {

            }

            @Override
            public void contactAddStart(int status, String message) {

            }

            @Override
            public void contactAddSuccess(int status, String message, UserInfo userInfo) {

            }

            @Override
            public void contactsGetError(int status, String content) {

            }

            @Override
            public void contactsGetStart(int status, String message) {

            }

            @Override
            public void contactsGetSuccess(int status, String timestamp, List<UserInfo> userInfos, List<GroupInfo> groupInfos) {
            }

            @Override
            public void deviceLoginError(int status, String message) {

            }

            @Override
            public void deviceLoginStart(int status, String message) {

            }

            @Override
            public void deviceLoginSuccess(int status, String message) {

            }

            @Override
            public void bindDeviceError(int statusCode, String errMsg) {

            }

            @Override
            public void bindDeviceStart(int statusCode, String message) {

            }

            @Override
            public void registerError(int status, String message) {

            }

            @Override
            public void registerStart(int status, String message) {

            }

            @Override
            public void registerSuccess(final int status, final String heyMd5, final String nickname, final String sessionKey) {
            }

            @Override
            public void userRegisterNotify(long uuid, final String nameMd5, final String mobile, final String nickname, final String content, final long timestamp) {
            }

            @Override
            public void getMessageServerError(final int status, final String message) {

            }

            @Override
            public void getMessageServerStart(final int status, final String message) {

            }

            @Override
            public void getMessageServerSuccess(final int status, final String message) {

            }

            @Override
            public void systemNotify(long uuid, final String content, final long timestamp, final String msg_uuid) {
                GameHelper.onSystemMessage(content);
            }

            @Override
            public void userAddedToGroup(long uuid, final String groupId, final String nameMd5, final String content, long timestamp) {

            }
        });
    }
}
