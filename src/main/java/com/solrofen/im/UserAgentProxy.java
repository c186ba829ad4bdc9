/*
 * A process-wide singleton that holds a native handle and gives the service classes of this
 * package access to the native library. Loading the class loads the library. init obtains the
 * handle from initNative and, when it is positive, starts three threads that each pass it to a
 * native processing routine. The getters create one service object per type on first use; each
 * holds this proxy and calls the protected natives with getUserAgentPtr() as first argument. init
 * must succeed before any getter, and destory drops the cached services and releases the handle so
 * init can run again.
 */
package com.solrofen.im;

import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAgentProxy {
    /**
     * Created eagerly during class initialization. This field initializer runs before the static
     * block below, but the implicit constructor calls no native code, so the library is loaded
     * before anything needs it.
     */
    private static UserAgentProxy instance = new UserAgentProxy();

    /**
     * Native handle. Zero or negative means not initialized, and init, destory and every getter
     * test it with <= 0 rather than == 0.
     */
    private long userAgentPtr;
    private UserInfo userInfo;

    static {
        // A load failure is only printed, so the class still initializes, but any later native
        // call fails with UnsatisfiedLinkError.
        try {
            System.loadLibrary("hwnetwork");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached services, package-private. Each is null until its getter first runs, and destory sets
     * it back to null so the next getter builds a fresh one after a new init.
     */
    UserService userService = null;
    ConnectService connectService = null;
    MessageService messageService = null;
    CallService callService = null;
    MediaService mediaService = null;
    /**
     * Unlike the other services, creating this one also registers it with the native layer as a
     * listener.
     */
    private GenericMessageManager genericMessageManager = null;

    public static UserAgentProxy getInstance() {
        return instance;
    }

    protected long getUserAgentPtr() {
        return userAgentPtr;
    }

    /**
     * Passes userSerial -2, which fails the >= -1 test in the full overload, so no fork happens
     * and the null pidPath is never used.
     */
    public boolean init(String apiVersion, String clientVersion, int cpuCapability, String packageName) {
        return init(apiVersion, clientVersion, cpuCapability, -2, null, packageName);
    }

    // Returns true only when this call performed the initialization.
    public synchronized boolean init(String apiVersion, String clientVersion, int cpuCapability, int userSerial, String pidPath, String packageName) {
        // Stays false when a handle is already held, so a repeated call returns false without
        // touching native state.
        boolean initialized = false;
        if (userAgentPtr <= 0) {
            // Any userSerial of -1 or more forks before the handle is created. For example, -1 and
            // 0 fork, while -2 does not.
            if (userSerial >= -1) {
                fork(userSerial, pidPath);
            }
            // When initNative returns 0 or less, no thread starts and the field stays
            // non-positive, so a later init call tries again.
            userAgentPtr = initNative(apiVersion, clientVersion, cpuCapability, packageName);
            if (userAgentPtr > 0) {
                // The three threads pass the handle to separate native routines for TCP, video and
                // audio messages. They start only after the handle is stored in the field, which
                // the Runnables read when they run.
                Thread messageThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        startTcpMessageProcessThread(userAgentPtr);
                    }
                });
                messageThread.start();
                Thread videoMessageThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        startVideoMessageProcessThread(userAgentPtr);
                    }
                });
                videoMessageThread.start();
                Thread audioMessageThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        startAudioMessageProcessThread(userAgentPtr);
                    }
                });
                audioMessageThread.start();
            }
            initialized = userAgentPtr > 0;
        }
        return initialized;
    }

    /**
     * The cached services and userInfo are cleared before the handle check, so they are dropped
     * even when the method then throws ProxyNoInitializationException.
     */
    public synchronized boolean destory() {
        userService = null;
        connectService = null;
        messageService = null;
        callService = null;
        mediaService = null;
        genericMessageManager = null;
        userInfo = null;
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        // The handle is reset to 0 whatever the native result, so later getters throw until init
        // creates a new one.
        boolean ret = destoryNative(userAgentPtr);
        userAgentPtr = 0;
        return ret;
    }

    /**
     * Only this field holds the value, and destory clears it. UserService.getUserInfo reads from
     * the native side instead.
     */
    public void setUserInfo(UserInfo u) {
        userInfo = u;
    }

    /**
     * Synchronized on the proxy, so concurrent callers share one instance. A cached service is
     * returned without rechecking the handle; only building a new one requires init to have
     * succeeded. The other getters below follow the same pattern.
     */
    public synchronized UserService getUserService() {
        if (userService != null) {
            return userService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        userService = new UserService(this);
        return userService;
    }

    public synchronized CallService getCallService() {
        if (callService != null) {
            return callService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        callService = new CallService(this);
        return callService;
    }


    public synchronized ConnectService getConnectService() {
        if (connectService != null) {
            return connectService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        connectService = new ConnectService(this);
        return connectService;
    }

    public synchronized MessageService getMessageService() {
        if (messageService != null) {
            return messageService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        messageService = new MessageService(this);
        return messageService;
    }

    public synchronized MediaService getMediaService() {
        if (mediaService != null) {
            return mediaService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        mediaService =  new MediaService(this);
        return mediaService;
    }

    public synchronized GenericMessageManager getGenericMessageManager() {
        if(genericMessageManager != null) {
            return genericMessageManager;
        }
        if(userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        genericMessageManager = new GenericMessageManager(this);
        // Registration happens only when the manager is first built. Later calls return the cached
        // manager without registering again, until destory clears it.
        registerGenericMessageListener(userAgentPtr, genericMessageManager);
        return genericMessageManager;
    }

    /**
     * Static and needs no handle, so it can be called before init.
     */
    public static native String version();

    /**
     * Private. Only the full init overload calls it, and only when userSerial is -1 or greater.
     */
    private native boolean fork(int userSerial, String pidPath);

    /**
     * Its result becomes userAgentPtr, and init treats any value of 0 or less as failure.
     */
    protected native long initNative(String apiVersion, String clientVersion, int cpuCapability, String packageName);

    /**
     * Most natives below take the handle as first argument. Callers such as UserService pass
     * getUserAgentPtr() on every call rather than keeping a copy.
     */
    protected native boolean setClientVersion(long userAgentPtr, String version);

    protected native boolean destoryNative(long userAgentPtr);

    protected native boolean startTcpMessageProcessThread(long userAgentPtr);

    protected native boolean startVideoMessageProcessThread(long userAgentPtr);

    protected native boolean startAudioMessageProcessThread(long userAgentPtr);

    protected native boolean setSDP(long userAgentPtr, String sdp);

    /**
     * Called from UserService.setUserListener each time a listener is set.
     */
    protected native boolean registerUserListener(long userAgentPtr, UserListener listener);

    protected native boolean registerConnectListener(long userAgentPtr, ConnectListener listener);

    protected native boolean registerCallListener(long userAgentPtr, CallListener listener);

    protected native boolean registerMessageListener(long userAgentPtr, MessageListener listener);

    protected native boolean registerMediaListener(long userAgentPtr, MediaListener listener);

    /**
     * Called only from getGenericMessageManager, with the newly created manager.
     */
    protected native boolean registerGenericMessageListener(long userAgentPtr, GenericMessageListener listener);

    protected native UserInfo getUserInfo(long userAgentPtr);

    protected native boolean register(long userAgentPtr, String sessionid, String mobile, String deviceType, String appId, String code, String language, String country, String osVersion, String nickname, String filepath, String sex);

    protected native boolean bindDevice(long userAgentPtr, String sessionId, String mobile, String deviceType, String osVersion, String language, String country, String appId, String code, String sex);

    protected native boolean deviceLogin(long userAgentPtr, String nameMd5, String deviceId, String cert, String osVersion);

    protected native boolean addContact(long userAgentPtr, String mobile);

    protected native boolean getContacts(long userAgentPtr, String timestamp);

    protected native boolean loginToTCPServer(long userAgentPtr, String nameMd5, String sessionId, String hostname, String language, String regionCode);

    protected native boolean logoutFromTcpServer(long userAgentPtr);

    protected native boolean updateUserInfo(long userAgentPtr, String nickname, String avatarUrl);

    protected native boolean setScreenAspect(long userAgentPtr, int screenAspect);

    protected native boolean setAppID(long userAgentPtr, int appId);

    protected native boolean setHttpApi(long userAgentPtr, String httpApi, String userAgent, boolean sslVerify);

    protected native boolean sendHttpRequest(long userAgentPtr, String url, Map params, boolean sendSessionId, HttpListener listener, int method, int[] requestIds);

    protected native boolean uploadHttpRequest(long userAgentPtr, String url, String filePath, String fieldName, Map params, boolean sendSessionId, HttpUploadListener listener, int[] requestIds);

    protected native boolean resumeUploadHttpRequest(long userAgentPtr, String headUrl, String url, String filePath, String fileName, String fieldName, Map headers, Map params, HttpUploadListener listener, int[] requestIds);

    protected native boolean downloadHttpRequest(long userAgentPtr, String url, String filePath, Map params, boolean sendSessionId, HttpDownloadListener listener, int[] requestIds);

    protected native boolean cancelHttpRequest(long userAgentPtr, int reqId);

    protected native String strError(long userAgentPtr, int errno);

    protected native boolean setNetwork(long userAgentPtr, boolean enable, int networkType);

    protected native boolean getRelayServer(long userAgentPtr, String roomId, int timeout);

    protected native boolean getTransferFlow(long userAgentPtr, long sent[], long recv[]);

    protected native boolean messageServerIsLogined(long userAgentPtr);

    protected native boolean udpServerIsConnected(long userAgentPtr);

    protected native boolean messageReceived(long userAgentPtr, long messageId);

    protected native boolean messageRead(long userAgentPtr, long messageId);

    protected native String getRoomId(long userAgentPtr);

    protected native ClientDetailInfo getDetailInfo(long userAgentPtr);

    /**
     * Returns a raw LinkedHashMap, so iteration follows insertion order and entries are untyped.
     */
    protected native LinkedHashMap getDetailInfo2(long userAgentPtr);

    protected native boolean setEncrypt(long userAgentPtr, boolean bEnable);

    protected native boolean setUserKey(long userAgentPtr, String publicKey, String privateKey);

    protected native boolean setSessionKey(long userAgentPtr, String nameMd5, String publicKey, String sendKey, String recvKey);

    protected native boolean requestForSessionkey(long userAgentPtr, String peer_nameMd5, String msg_uuid);

    protected native boolean replyForSessionkey(long userAgentPtr, String nameMd5, String sendKey, String recvKey, String msg_uuid);

    /**
     * The two send overloads differ only in body type, Map or byte[]. Java picks one from the
     * argument's static type.
     */
    protected native boolean send(long userAgentPtr, MessageHead head, Map body);

    protected native boolean send(long userAgentPtr, MessageHead head, byte[] body);

    protected native boolean sendTextMessageToUser(long userAgentPtr, String to, String message, String mn, boolean needPushMessage);

    protected native boolean sendImageUrlToUser(long userAgentPtr, String to, String image_url, String message, boolean needPushMessage);

    protected native boolean sendAudioMessageToUser(long userAgentPtr, String to, String command, String audio_url, boolean needPushMessage);

    protected native boolean sendVideoMessageToUser(long userAgentPtr, String to, String thumbnail_url, String video_url, String message, String mn, boolean needPushMessage);

    protected native boolean sendForwardDataToUser(long userAgentPtr, String to, byte[] data, String message, boolean needPushMessage);

    protected native boolean sendForwardDataToBothUser(long userAgentPtr, String to, byte[] data, String message, boolean needPushMessage);

    protected native boolean sendForwardDataInCall(long userAgentPtr, String to, byte[] data, String message, boolean needPushMessage);

    protected native boolean sendForwardDataToUserByUpdlus(long userAgentPtr, String to, byte[] data, String message, boolean needPushMessage);

    protected native boolean sendContactToUser(long userAgentPtr, String to, String image_url, String message, boolean needPushMessage);

    protected native boolean sendTextMessageToGroup(long userAgentPtr, String group, String message, String mn, boolean needPushMessage, int at_index);

    protected native boolean sendImageUrlToGroup(long userAgentPtr, String group, String image_url, String message, boolean needPushMessage, int at_index);

    protected native boolean sendAudioMessageToGroup(long userAgentPtr, String group, String command, String audio_url, boolean needPushMessage, int at_index);

    protected native boolean sendVideoMessageToGroup(long userAgentPtr, String group, String thumbnail_url, String video_url, String message, String mn, boolean needPushMessage, int at_index);

    protected native boolean sendSystemMessage(long userAgentPtr, int messageType, int messageServertype, String from, String to, long expired, String pushMessage, String message, String msg_uuid, boolean inCall);

    protected native boolean enableUpnp(long userAgentPtr, boolean enable);

    protected native boolean pushCallIncoming(long userAgentPtr, String peer_name, String roomId, int gameId, int mediaType);

    /**
     * Unlike most natives here, this method and setMinidumpPath take no handle. UserService
     * forwards to them without calling getUserAgentPtr.
     */
    protected native boolean setLogFilePath(String filePath);

    protected native boolean setMinidumpPath(String filePath, String uploadUrl, String version);

    protected native boolean uploadLog(long userAgentPtr);

    protected native boolean setLocalIp(long userAgentPtr, String localip);

    protected native boolean setVoipSdp(long userAgentPtr, String voipSdp);

    protected native boolean setOSInfo(long userAgentPtr, String OSInfo);

    protected native String decryptMessage(long userAgentPtr, String userid, String message);

    protected native boolean peerAudioEnabled(long userAgentPtr, boolean peer_enabled);

    protected native boolean peerVideoEnabled(long userAgentPtr, boolean peer_enabled);

    protected native long getMediaInterface(long userAgentPtr);

    protected native boolean setClientMode(long userAgentPtr, int mode);

    protected native int getClientMode(long userAgentPtr);

    protected native boolean sendEncodedVideoData(long userAgentPtr, byte[] data, int data_size, int fps, int width, int height, int frameType, int timestamp);

    protected native boolean sendEncodedAudioData(long userAgentPtr, byte[] data, int data_size, int fps, int timestamp);

    protected native boolean sendUnencodedVideoData(long userAgentPtr, byte[] data, int stride, int format);

    protected native boolean sendUnencodedAudioData(long userAgentPtr, byte[] data, int format);

    protected native boolean enableVideoStream(long userAgentPtr, boolean bVideoStreamEnabled);

    protected native boolean enableAudioStream(long userAgentPtr, boolean bAudioStreamEnabled);

    protected native boolean registerMediaCallback(long userAgentPtr, long callback);

    protected native boolean inviteGame(long userAgentPtr, String peer_name, String roomid, int gameId, int mediaType, byte[] extraData);

    protected native boolean acceptGame(long userAgentPtr, String peer_name, int gameId, int mediaType, byte[] extraData);

    protected native boolean rejectGame(long userAgentPtr, String peer_name, int gameId, int mediaType);

    protected native boolean hangupGame(long userAgentPtr, String peer_name, int gameId, int mediaType, byte[] extraData);

    protected native boolean videoCall(long userAgentPtr, String peer_name, String roomid, byte[] extraData);

    protected native boolean audioCall(long userAgentPtr, String peer_name, String roomid, byte[] extraData);

    protected native boolean acceptVideo(long userAgentPtr, byte[] sdp);

    protected native boolean acceptAudio(long userAgentPtr, byte[] sdp);

    protected native boolean groupCall(long userAgentPtr, String groupId, String roomid, int ssrc, int csrc, String relayServer, byte[] extraData);

    protected native boolean reject(long userAgentPtr);

    protected native boolean busyCall(long userAgentPtr);

    protected native boolean hangup(long userAgentPtr);

    protected native boolean groupHangup(long userAgentPtr, String groupId, byte[] extraData);

    protected native boolean updateFrontServer(long userAgentPtr, String front);

    protected native boolean backGroudSendHeartBeat(long userAgentPtr);
}
