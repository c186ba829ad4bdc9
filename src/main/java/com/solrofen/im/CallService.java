/*
 * Exposes call control as thin wrappers over UserAgentProxy. Every operation fetches the user
 * agent pointer from the proxy on each call and passes it first, followed by the caller's
 * arguments unchanged, and returns the proxy's boolean or string as is. A listener must be set
 * through setCallListener for event callbacks to be registered with the proxy; the call methods
 * themselves never check for one.
 */
package com.solrofen.im;

public class CallService {
	private UserAgentProxy proxy;

	private CallListener callListener;
	
	/**
	 * Protected, so only code in this package or a subclass builds an instance; the proxy given
	 * here serves every later call.
	 */
	protected CallService(UserAgentProxy userAgentProxy){
		proxy = userAgentProxy;
	}

	/**
	 * Synchronized, so two threads setting listeners at once register them one after the other,
	 * and both the field and the proxy end with the last caller's listener. No other method here
	 * is synchronized.
	 */
	public synchronized void setCallListener(CallListener callListener) {
		this.callListener = callListener;
		proxy.registerCallListener(proxy.getUserAgentPtr(), this.callListener);
	}
	
	public boolean videoCall(String peer_name, String roomid, byte[] extraData) {
		return proxy.videoCall(proxy.getUserAgentPtr(),
				peer_name, roomid, extraData);
	}

	public boolean audioCall(String peer_name, String roomid, byte[] extraData) {
		return proxy.audioCall(proxy.getUserAgentPtr(),
				peer_name, roomid, extraData);
	}

	public boolean acceptVideo(byte[] extra) {
		return proxy.acceptVideo(proxy.getUserAgentPtr(), extra);
	}

	public boolean acceptAudio(byte[] extra) {
		return proxy.acceptAudio(proxy.getUserAgentPtr(), extra);
	}

	public boolean reject() {
		return proxy.reject(proxy.getUserAgentPtr());
	}

	public boolean hangup() {
		return proxy.hangup(proxy.getUserAgentPtr());
	}

	public boolean busyCall() {
		return proxy.busyCall(proxy.getUserAgentPtr());
	}

	/**
	 * The two arrays go to the proxy by reference, so any values it writes into them are what the
	 * caller reads back after the call returns.
	 */
	public boolean getTransferFlow(long[] sendBytes, long[] recvBytes) {
		return proxy.getTransferFlow(proxy.getUserAgentPtr(),
				sendBytes, recvBytes);
	}

	public String getRoomId() {
		return proxy.getRoomId(proxy.getUserAgentPtr());
	}
	
	public boolean inviteGame(String peer_name, String roomid,  int gameId, int mediaType, byte[] extraData) {
		return proxy.inviteGame(proxy.getUserAgentPtr(), peer_name, roomid, gameId, mediaType, extraData);
	}
	
	public boolean acceptGame(String peer_name, int gameId, int mediaType, byte[] extraData) {
		return proxy.acceptGame(proxy.getUserAgentPtr(), peer_name, gameId, mediaType, extraData);
	}
	
	public boolean rejectGame(String peer_name, int gameId, int mediaType) {
		return proxy.rejectGame(proxy.getUserAgentPtr(), peer_name, gameId, mediaType);
	}
	
	public boolean hangupGame(String peer_name, int gameId, int mediaType, byte[] extraData) {
		return proxy.hangupGame(proxy.getUserAgentPtr(), peer_name, gameId ,mediaType, extraData);
	}
	
	public boolean pushCallIncoming(String peer_name, String roomId, int gameId, int mediaType) {
		return proxy.pushCallIncoming(proxy.getUserAgentPtr(), peer_name, roomId, gameId, mediaType);
	}
	
	public boolean setSDP(String sdp) {
		return proxy.setSDP(proxy.getUserAgentPtr(), sdp);
	}
	
	public boolean groupCall(String groupId,String roomid, int ssrc, int csrc, String relayServer, byte[] extraData) {
		return proxy.groupCall(proxy.getUserAgentPtr(), groupId, roomid, ssrc,csrc, relayServer, extraData);
	}
	
	public boolean groupHangup(String groupId, byte[] extraData) {
		return proxy.groupHangup(proxy.getUserAgentPtr(), groupId, extraData);
	}

	public boolean getRelayServer(String roomId,int timeout) {
		return proxy.getRelayServer(proxy.getUserAgentPtr(),roomId,timeout);
	}
}
