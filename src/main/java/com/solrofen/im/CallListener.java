/*
 * Declares the callbacks for call events. An implementation reaches the proxy only through
 * CallService.setCallListener, which registers it together with the user agent pointer. Most
 * methods take the request id and the peer's name first, with byte arrays, codes and strings
 * carried along as extra data.
 */
package com.solrofen.im;

public interface CallListener {
	void sendMediaDataStart(int request_id,String peer_name, CallType call_type, NetworkType net_work_type, int relaySSRC, int serverCSRC, String roomId, String localip, String relayServer, int audioReadDataTime);

	void peerAckCall(int request_id, String peerName);

	void serverAckCall(int request_id, String peerName);

	void waitingData(int request_id, String peerName, int podNo);

	void audioIncoming(int request_id,String peerName, byte[] extra_data);

	void videoIncoming(int request_id,String peerName, byte[] extra_data);

	void recoverData(int request_id, String peerName);

	void audioAccept(int request_id, String peerName, byte[] extra_data);

	void videoAccept(int request_id,String peerName, byte[] extra_data);

	void reject(int request_id,String peerName);

	void hangup(int request_id,String peerName);

	void busy(int request_id,String peerName);

	void peerOffline(int request_id,String peerName);

	/**
	 * Unlike the other callbacks, this one receives no request id or peer name, only a single
	 * string.
	 */
	void setQosParameter(String qos);

	void gotRelayServer(int request_id,String peerName, String relay_server);

	/**
	 * The game callbacks add an int code and an int type to the usual request id and peer name;
	 * this one and the incoming, accept and accept-together variants also carry a byte array.
	 */
	void missGameCall(int request_id, String peerName, int code, int type, byte[] context, String peerDeviceId);
	
	void gameIncoming(int request_id, String peerName, int code, int type, byte[] context);
	
	void gameStart(int request_id, String peerName, int code, int type, String tag);
	
	void gameHangup(int request_id, String peerName, int code, int type);
	
	void gameAccept(int request_id, String peerName, int code, int type, byte[] context);
	
	void gameAcceptTogether(int request_id, String peerName, int code, int type, byte[] context);
	
	void callAcceptTogether(int request_id, String peerName, byte[] extra);

	void missVideoCall(int request_id, String peerName, byte[] context, String tag);
	
	void missAudioCall(int request_id, String peerName, byte[] context, String tag);
	
	/**
	 * The three group callbacks take an inviter, not a peer name, as their second parameter.
	 */
	void groupAccept(int request_id, String inviter, byte[] extra);
	
	void groupReject(int request_id, String inviter, byte[] extra);
	
	void groupHangup(int request_id, String inviter, byte[] extra);
	
}
