/*
 * Thin facade over the user-related natives of UserAgentProxy. Each method reads the current
 * handle from the proxy and forwards its arguments unchanged, returning the native result.
 * Instances come only from UserAgentProxy.getUserService, since the constructor is protected, so a
 * handle was positive when this object was built. Requests such as register, bindDevice,
 * deviceLogin, addContact and getContacts have matching start, success and error callbacks in
 * UserListener.
 */
package com.solrofen.im;

import java.util.LinkedHashMap;

public class UserService {

    private UserInfo userInfo;
    /**
     * Package-private and set only through setUserListener, which also registers it natively.
     */
    UserListener userListener;
    /**
     * Shared with the proxy's other services. This object reads the handle from it on every call.
     */
    UserAgentProxy proxy;

    protected UserService(UserAgentProxy userAgentProxy) {
        this.proxy = userAgentProxy;
    }

    /**
     * Synchronized, so a concurrent second call cannot store one listener while registering
     * another. After destory and a new init, getUserService returns a new UserService, so the
     * listener has to be set again to be registered with the new handle.
     */
    public synchronized void setUserListener(UserListener listener) {
        this.userListener = listener;
        proxy.registerUserListener(proxy.getUserAgentPtr(), userListener);
    }

    public boolean setScreenAspect(int screenAspect) {
        // The handle is fetched on each call rather than cached, so every method uses whatever
        // value the proxy holds at that moment.
        return proxy.setScreenAspect(proxy.getUserAgentPtr(), screenAspect);
    }

    public boolean setAppID(int appID) {
        return proxy.setAppID(proxy.getUserAgentPtr(), appID);
    }

    public boolean setHttpApi(String httpApi, String userAgent, boolean sslVerify) {
        return proxy.setHttpApi(proxy.getUserAgentPtr(), httpApi, userAgent, sslVerify);
    }

    public boolean setClientVersion(String version) {
        return proxy.setClientVersion(proxy.getUserAgentPtr(), version);
    }

    /**
     * Reads through the native handle, not the proxy's userInfo field set by setUserInfo.
     */
    public UserInfo getUserInfo() {
        return proxy.getUserInfo(proxy.getUserAgentPtr());
    }

    public boolean register(String sessionid, String mobile, String deviceType, String appId, String code, String language, String country, String osVersion, String nickname, String filepath, String sex) {
        return proxy.register(proxy.getUserAgentPtr(), sessionid, mobile, deviceType, appId, code, language, country, osVersion, nickname, filepath, sex);
    }

    public boolean bindDevice(String sessionId, String mobile, String deviceType, String osVersion, String language, String country, String appId, String code, String sex) {
        return proxy.bindDevice(proxy.getUserAgentPtr(), sessionId, mobile, deviceType, osVersion, language, country, appId, code, sex);
    }

    public boolean deviceLogin(String nameMd5, String deviceId, String cert, String osVersion) {
        return proxy.deviceLogin(proxy.getUserAgentPtr(), nameMd5, deviceId, cert, osVersion);
    }

    public boolean addContact(String mobile) {
        return proxy.addContact(proxy.getUserAgentPtr(), mobile);
    }

    /**
     * Passes a null timestamp to the native call; the overload below passes the caller's value
     * unchanged.
     */
    public boolean getContacts() {
        return proxy.getContacts(proxy.getUserAgentPtr(), null);
    }

    public boolean updateUserInfo(String nickname, String avatarUrl) {
        return proxy.updateUserInfo(proxy.getUserAgentPtr(), nickname, avatarUrl);
    }

    public String strError(int errno) {
        return proxy.strError(proxy.getUserAgentPtr(), errno);
    }

    public boolean getContacts(String timestamp) {
        return proxy.getContacts(proxy.getUserAgentPtr(), timestamp);
    }

    public ClientDetailInfo getDetailInfo() {
        return proxy.getDetailInfo(proxy.getUserAgentPtr());
    }

    public LinkedHashMap getDetailInfo2(){
        return proxy.getDetailInfo2(proxy.getUserAgentPtr());
    }

    public boolean setEncrypt(boolean bEnable) {
        return proxy.setEncrypt(proxy.getUserAgentPtr(), bEnable);
    }

    public boolean setUserKey(String publicKey, String privateKey) {
        return proxy.setUserKey(proxy.getUserAgentPtr(), publicKey, privateKey);
    }

    public boolean setSessionKey(String nameMd5, String publicKey, String sendKey, String recvKey) {
        return proxy.setSessionKey(proxy.getUserAgentPtr(), nameMd5, publicKey, sendKey, recvKey);
    }

    public boolean requestForSessionkey(String peer_nameMd5, String msg_uuid) {
        return proxy.requestForSessionkey(proxy.getUserAgentPtr(), peer_nameMd5, msg_uuid);
    }

    public boolean replyForSessionkey(String nameMd5, String sendKey, String recvKey, String msg_uuid) {
        return proxy.replyForSessionkey(proxy.getUserAgentPtr(), nameMd5, sendKey, recvKey, msg_uuid);
    }

    public boolean sendSystemMessage(int messageType, int messageServertype, String from, String to, long expired, String pushMessage, String message, String msg_uuid, boolean inCall) {
        return proxy.sendSystemMessage(proxy.getUserAgentPtr(), messageType, messageServertype, from, to, expired, pushMessage, message, msg_uuid, inCall);
    }

    /**
     * Same as the overload above with inCall fixed to false.
     */
    public boolean sendSystemMessage(int messageType, int messageServertype, String from, String to, long expired, String pushMessage, String message, String msg_uuid) {
        return proxy.sendSystemMessage(proxy.getUserAgentPtr(), messageType, messageServertype, from, to, expired, pushMessage, message, msg_uuid, false);
    }

    public String decryptMessage(String userid, String message) {
        return proxy.decryptMessage(proxy.getUserAgentPtr(), userid, message);
    }

    /**
     * Forwards to a native that takes no handle, unlike the other methods here.
     */
    public boolean setLogFilePath(String filePath) {
        return proxy.setLogFilePath(filePath);
    }

    public boolean uploadLog() {
        return proxy.uploadLog(proxy.getUserAgentPtr());
    }

    public boolean setOSInfo(String OSInfo) {
        return proxy.setOSInfo(proxy.getUserAgentPtr(), OSInfo);
    }

    public boolean setVoipSdp(String voipSdp) {
        return proxy.setVoipSdp(proxy.getUserAgentPtr(), voipSdp);
    }

    /**
     * Like setLogFilePath, this needs no handle; the three arguments go to the native call as
     * given.
     */
    public boolean setMinidumpPath(String filePath, String uploadUrl, String version) {
        return proxy.setMinidumpPath(filePath, uploadUrl, version);
    }

    public boolean setClientMode(int mode){
        return proxy.setClientMode(proxy.getUserAgentPtr(), mode);

    }

    public int getClientMode(){
        return proxy.getClientMode(proxy.getUserAgentPtr());
    }

    public boolean backGroudSendHeartBeat(){
        return proxy.backGroudSendHeartBeat(proxy.getUserAgentPtr());
    }

}
