/*
 * Wraps the proxy's connection, HTTP and network calls, and keeps a small login state that gates
 * logins to the message server. login_status starts at INIT. A successful loginToMessageServer
 * leaves it at lOGIN, a failed one puts back the earlier value, and logoutFromMessageServer sets
 * LOGOUT, after which checkLoginToMessageServer refuses. A ReentrantLock guards the state; it is
 * separate from the monitor used by setConnectListener, so the two never block each other.
 */
package com.solrofen.im;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectService {
	private UserAgentProxy proxy;

	private ConnectListener connectListener;

	enum LoginStatus {
		INIT, lOGIN, LOGOUT
	}

	private LoginStatus login_status;
	
	private Lock lock;

	protected ConnectService(UserAgentProxy proxy) {
		this.proxy = proxy;
		login_status = LoginStatus.INIT;
		lock = new ReentrantLock();
	}

	public synchronized void setConnectListener(ConnectListener connectListener) {
		this.connectListener = connectListener;
		proxy.registerConnectListener(proxy.getUserAgentPtr(), this.connectListener);
	}

	/**
	 * Returns false without trying once a logout has been recorded. Otherwise the lock is released
	 * before delegating, so the state may change between the check and the login.
	 */
	public boolean checkLoginToMessageServer(String nameMd5,
			String sessionId, String hostname,String language,String regionCode) {
		lock.lock();
		if (login_status == LoginStatus.LOGOUT) {
			lock.unlock();
			return false;
		}
		lock.unlock();
		return loginToMessageServer(nameMd5, sessionId, hostname,language,regionCode);
	}
	
	public boolean loginToMessageServer(String nameMd5, String sessionId,
			String hostname,String language,String regionCode) {
		// Each of the five strings must be non-null and non-empty; otherwise false is returned
		// before any state changes.
		if (nameMd5 == null || nameMd5.length() <= 0 || sessionId == null
				|| sessionId.length() <= 0 || hostname == null
				|| hostname.length() <= 0 || language == null
				|| language.length() <= 0 || regionCode == null
				|| regionCode.length() <= 0) {
			return false;
		}
		
		lock.lock();
		if (login_status == LoginStatus.lOGIN) {
			lock.unlock();
			return true;
		}
		
		// The state is set to lOGIN before the proxy call and the lock is released during it, so a
		// second caller arriving meanwhile returns true at once instead of starting another login.
		// On failure, the saved value is restored; for example, after a logout a failed login goes
		// from LOGOUT to lOGIN and back to LOGOUT.
		LoginStatus before = login_status;
		login_status = LoginStatus.lOGIN;
		lock.unlock();
		
		boolean ret = proxy.loginToTCPServer(
			proxy.getUserAgentPtr(), 
			nameMd5, 
			sessionId, 
			hostname,
			language,
			regionCode);
		if (!ret) {
			lock.lock();
			login_status = before;
			lock.unlock();
		}
		return ret;
	}

	public boolean logoutFromMessageServer() {
		lock.lock();
		login_status = LoginStatus.LOGOUT;
		lock.unlock();
		return proxy.logoutFromTcpServer(
				proxy.getUserAgentPtr());
	}

	/**
	 * Asks the proxy directly and does not consult login_status.
	 */
	public boolean messageServerIsLogined() {		
		return proxy.messageServerIsLogined(
				proxy.getUserAgentPtr());
	}

	public boolean udpServerIsConnected() {
		return proxy.udpServerIsConnected(
				proxy.getUserAgentPtr());
	}

	public boolean httpGet(String url, Map params, boolean sendSessionId,
			HttpListener listener, int[] local_id) {
		// httpGet and httpPost differ only in this int passed to the proxy: 0 here and 1 in
		// httpPost.
		return proxy.sendHttpRequest(
				proxy.getUserAgentPtr(), 
				url, 
				params, 
				sendSessionId,
				listener, 
				0, 
				local_id);
	}

	public boolean httpPost(String url, Map params, boolean sendSessionId,
			HttpListener listener, int[] local_id) {
		return proxy.sendHttpRequest(
				proxy.getUserAgentPtr(), 
				url, 
				params, 
				sendSessionId,
				listener, 
				1, 
				local_id);
	}

	public boolean httpUpload(String url, String file,String fieldName,
			Map params, boolean sendSessionId,
			HttpUploadListener listener, int[] local_id) {
		return proxy.uploadHttpRequest(
				proxy.getUserAgentPtr(), 
				url, 
				file, 
				fieldName,
				params, 
				sendSessionId,
				listener, 
				local_id);
	}
	
	public boolean httpUploadResume(String headUrl,String url, String file,String fileName,
			String fieldName,Map headers, Map params, 
			HttpUploadListener listener, int[] local_id) {
		return proxy.resumeUploadHttpRequest(
				proxy.getUserAgentPtr(),
				headUrl,
				url,
				file, 
				fileName,
				fieldName,
				headers,
				params, 
				listener, 
				local_id);
	}

	public boolean httpDownload(String url, String file,
			Map params, boolean sendSessionId,
			HttpDownloadListener listener, int[] local_id) {
		return proxy.downloadHttpRequest(
				proxy.getUserAgentPtr(), 
				url, 
				file, 
				params, 
				sendSessionId,
				listener, 
				local_id);
	}
	
	public boolean httpCancel(int request_id) {
		return proxy.cancelHttpRequest(
				proxy.getUserAgentPtr(),
				request_id);
	}
	
	public boolean setLocalIp(String ip){
		return proxy.setLocalIp(
			proxy.getUserAgentPtr(),
			ip);
	}
	
	public boolean enableUpnp(boolean bEnable){
		return proxy.enableUpnp(
			proxy.getUserAgentPtr(),
			bEnable);
	}
	
	public boolean setNetwork(boolean bEnable,NetworkType type){
		// The enum's ordinal is sent, so reordering the NetworkType constants changes the value
		// the proxy receives.
		return proxy.setNetwork(
			proxy.getUserAgentPtr(), 
			bEnable, 
			type.ordinal());
	}
	
	public boolean updateFrontServer(String hostname){
		return proxy.updateFrontServer(
			proxy.getUserAgentPtr(),
			hostname);
	}
}
