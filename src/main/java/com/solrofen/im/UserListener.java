/*
 * Callback interface that UserService.setUserListener hands to the native layer through
 * registerUserListener. Most methods come in start, success and error triples, one triple for each
 * UserService request with a matching name: register, bindDevice, deviceLogin, addContact and
 * getContacts, plus getMessageServer. Success callbacks carry extra results, such as a session id
 * and device id for registration. The remaining methods report user and group changes and session
 * key updates.
 */
package com.solrofen.im;

import java.util.List;

public interface UserListener {
    void registerStart(int status, String message);
    void registerSuccess(int status, String message, String sessionid, String deviceId);
    void registerError(int status, String message);

    void bindDeviceStart(int status, String message);
    void bindDeviceSuccess(int status, String message, String other, String deviceId);
    void bindDeviceError(int status, String message);

    void deviceLoginStart(int status, String message);
    void deviceLoginSuccess(int status, String message);
    void deviceLoginError(int status, String message);

    void getMessageServerStart(int status, String message);
    void getMessageServerSuccess(int status, String message);
    void getMessageServerError(int status, String message);

    /**
     * Notification callbacks carry an id and a timestamp instead of the status and message pair
     * used by the start, success and error triples.
     */
    void systemNotify(long id, String mobile, long timestamp, String body);
    void userRegisterNotify(long id, String mobile, String nickname, String avatar, String aliasName, long timestamp);
    void userUpdate(long id, String mobile, String nickname, long timestamp);
    void contactAddStart(int status, String message);
    void contactAddSuccess(int status, String message, UserInfo user);
    void contactAddError(int status, String message);
    void contactsGetStart(int status, String message);
    /**
     * Delivers both user and group lists in one call, in answer to either getContacts overload in
     * UserService.
     */
    void contactsGetSuccess(int status, String message, List<UserInfo> users, List<GroupInfo> groups);
    void contactsGetError(int status, String message);
    void groupCreate(long id, String name, String mobile, long timestamp);
    void groupUpdate(long id, String name, String mobile, long timestamp);
    void groupDismiss(long id, String name, String mobile, long timestamp);
    void userAddedToGroup(long id, String name, String mobile, String to, long timestamp);
    void userDeletedFromGroup(long id, String name, String mobile, String to, long timestamp);
    void userExitFromGroup(long id, String name, String mobile, String from, long timestamp);
    void updateSessionKey(String nameMd5, String s, String send_key, String recive_key);
}
