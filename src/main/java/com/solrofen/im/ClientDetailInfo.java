/*
 * Gathers a snapshot of client state as a serializable bean: resource usage, identity strings,
 * server and peer endpoints, and per-stream counters for both the local side and the peer. Every
 * field is read and written only through its own getter and setter, and none of these validates,
 * converts or copies anything, so a reader sees exactly what was last stored. Unlike AdaptiveInfo,
 * this class has no toString override.
 */
package com.solrofen.im;

import java.io.Serializable;

public class ClientDetailInfo implements Serializable {

	/**
	 * Both usage values default to 0 and change only through setMemUsed and setCpuUsed at the end
	 * of the class.
	 */
	private int memUsed;
	private int cpuUsed;
	/**
	 * The identity and server strings start as null and stay null until set, so readers must
	 * handle an unset value.
	 */
	private String nameMd5;
	private String sessionId;
	private String deviceId;
	private String tcpServer;
	private int tcpPort;
	private String udpServer;
	private int udpPort;
	/**
	 * Starts as an empty array rather than null, so getPeerInIp can be looped over before any
	 * setter runs; passing null to setPeerInIp removes that guarantee.
	 */
	private String[] peerInIp = new String[0];
	private int peerInPort;
	private String peerOutIp;
	private int peerOutPort;
	/**
	 * Has the same empty-array default as peerInIp, and loses it the same way if null is set.
	 */
	private String[] selfInIp = new String[0];
	private int selfInPort;
	private String selfOutIp;
	private int selfOutPort;
	
	/**
	 * Each of the four streams, self and peer crossed with audio and video, has the same five
	 * ints: lost, disorder, lostRate, disorderRate and jitter. These match AdaptiveInfo's four
	 * counters plus jitter, and the code gives them no units or range.
	 */
	private int selfAudioLost;
	private int selfAudioDisorder;
	private int selfAudioLostRate;
	private int selfAudioDisorderRate;
	private int selfAudioJitter;
	private int selfVideoLost;
	private int selfVideoDisorder;
	private int selfVideoLostRate;
	private int selfVideoDisorderRate;
	private int selfVideoJitter;
	private int peerAudioLost;
	private int peerAudioDisorder;
	private int peerAudioLostRate;
	private int peerAudioDisorderRate;
	private int peerAudioJitter;
	private int peerVideoLost;
	private int peerVideoDisorder;
	private int peerVideoLostRate;
	private int peerVideoDisorderRate;
	private int peerVideoJitter;
	
	/**
	 * Packet counts for the same four streams are kept apart from the block above, and all start
	 * at 0.
	 */
	private int selfVideoPacket;
	private int selfAudioPacket;
	private int peerVideoPacket;
	private int peerAudioPacket;
	

	public String getNameMd5() {
		return nameMd5;
	}

	public void setNameMd5(String nameMd5) {
		this.nameMd5 = nameMd5;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTcpServer() {
		return tcpServer;
	}

	public void setTcpServer(String tcpServer) {
		this.tcpServer = tcpServer;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	/**
	 * Ports are plain ints with no range check, so values outside 0 to 65535 are stored as given.
	 */
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public String getUdpServer() {
		return udpServer;
	}

	public void setUdpServer(String udpServer) {
		this.udpServer = udpServer;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public String[] getPeerInIp() {
		return peerInIp;
	}

	/**
	 * Stores the caller's array itself, so later changes the caller makes show through
	 * getPeerInIp, and the getter likewise hands out the internal array.
	 */
	public void setPeerInIp(String[] peerInIp) {
		this.peerInIp = peerInIp;
	}

	public int getPeerInPort() {
		return peerInPort;
	}

	public void setPeerInPort(int peerInPort) {
		this.peerInPort = peerInPort;
	}

	public String getPeerOutIp() {
		return peerOutIp;
	}

	public void setPeerOutIp(String peerOutIp) {
		this.peerOutIp = peerOutIp;
	}

	public int getPeerOutPort() {
		return peerOutPort;
	}

	public void setPeerOutPort(int peerOutPort) {
		this.peerOutPort = peerOutPort;
	}

	public String[] getSelfInIp() {
		return selfInIp;
	}

	/**
	 * Keeps the caller's array by reference in the same way as setPeerInIp.
	 */
	public void setSelfInIp(String[] selfInIp) {
		this.selfInIp = selfInIp;
	}

	public int getSelfInPort() {
		return selfInPort;
	}

	public void setSelfInPort(int selfInPort) {
		this.selfInPort = selfInPort;
	}

	public String getSelfOutIp() {
		return selfOutIp;
	}

	public void setSelfOutIp(String selfOutIp) {
		this.selfOutIp = selfOutIp;
	}

	public int getSelfOutPort() {
		return selfOutPort;
	}

	public void setSelfOutPort(int selfOutPort) {
		this.selfOutPort = selfOutPort;
	}

	public int getSelfAudioLost() {
		return selfAudioLost;
	}

	public void setSelfAudioLost(int selfAudioLost) {
		this.selfAudioLost = selfAudioLost;
	}

	public int getSelfAudioDisorder() {
		return selfAudioDisorder;
	}

	public void setSelfAudioDisorder(int selfAudioDisorder) {
		this.selfAudioDisorder = selfAudioDisorder;
	}

	public int getSelfAudioLostRate() {
		return selfAudioLostRate;
	}

	public void setSelfAudioLostRate(int selfAudioLostRate) {
		this.selfAudioLostRate = selfAudioLostRate;
	}

	public int getSelfAudioDisorderRate() {
		return selfAudioDisorderRate;
	}

	public void setSelfAudioDisorderRate(int selfAudioDisorderRate) {
		this.selfAudioDisorderRate = selfAudioDisorderRate;
	}

	public int getSelfAudioJitter() {
		return selfAudioJitter;
	}

	public void setSelfAudioJitter(int selfAudioJitter) {
		this.selfAudioJitter = selfAudioJitter;
	}

	public int getSelfVideoLost() {
		return selfVideoLost;
	}

	public void setSelfVideoLost(int selfVideoLost) {
		this.selfVideoLost = selfVideoLost;
	}

	/**
	 * The self video accessors here run lost, lostRate, disorderRate, then disorder, a different
	 * order from the audio block, but each still reads and writes only its own field.
	 */
	public int getSelfVideoLostRate() {
		return selfVideoLostRate;
	}

	public void setSelfVideoLostRate(int selfVideoLostRate) {
		this.selfVideoLostRate = selfVideoLostRate;
	}

	public int getSelfVideoDisorderRate() {
		return selfVideoDisorderRate;
	}

	public void setSelfVideoDisorderRate(int selfVideoDisorderRate) {
		this.selfVideoDisorderRate = selfVideoDisorderRate;
	}

	public int getSelfVideoDisorder() {
		return selfVideoDisorder;
	}

	public void setSelfVideoDisorder(int selfVideoDisorder) {
		this.selfVideoDisorder = selfVideoDisorder;
	}

	public int getSelfVideoJitter() {
		return selfVideoJitter;
	}

	public void setSelfVideoJitter(int selfVideoJitter) {
		this.selfVideoJitter = selfVideoJitter;
	}

	public int getPeerAudioLost() {
		return peerAudioLost;
	}

	public void setPeerAudioLost(int peerAudioLost) {
		this.peerAudioLost = peerAudioLost;
	}

	public int getPeerAudioDisorder() {
		return peerAudioDisorder;
	}

	public void setPeerAudioDisorder(int peerAudioDisorder) {
		this.peerAudioDisorder = peerAudioDisorder;
	}

	public int getPeerAudioLostRate() {
		return peerAudioLostRate;
	}

	public void setPeerAudioLostRate(int peerAudioLostRate) {
		this.peerAudioLostRate = peerAudioLostRate;
	}

	public int getPeerAudioDisorderRate() {
		return peerAudioDisorderRate;
	}

	public void setPeerAudioDisorderRate(int peerAudioDisorderRate) {
		this.peerAudioDisorderRate = peerAudioDisorderRate;
	}

	public int getPeerAudioJitter() {
		return peerAudioJitter;
	}

	public void setPeerAudioJitter(int peerAudioJitter) {
		this.peerAudioJitter = peerAudioJitter;
	}

	public int getPeerVideoLost() {
		return peerVideoLost;
	}

	public void setPeerVideoLost(int peerVideoLost) {
		this.peerVideoLost = peerVideoLost;
	}

	public int getPeerVideoDisorder() {
		return peerVideoDisorder;
	}

	public void setPeerVideoDisorder(int peerVideoDisorder) {
		this.peerVideoDisorder = peerVideoDisorder;
	}

	public int getPeerVideoLostRate() {
		return peerVideoLostRate;
	}

	public void setPeerVideoLostRate(int peerVideoLostRate) {
		this.peerVideoLostRate = peerVideoLostRate;
	}

	public int getPeerVideoDisorderRate() {
		return peerVideoDisorderRate;
	}

	public void setPeerVideoDisorderRate(int peerVideoDisorderRate) {
		this.peerVideoDisorderRate = peerVideoDisorderRate;
	}

	public int getPeerVideoJitter() {
		return peerVideoJitter;
	}

	public void setPeerVideoJitter(int peerVideoJitter) {
		this.peerVideoJitter = peerVideoJitter;
	}

	/**
	 * The packet accessors list audio before video, the reverse of the field order above.
	 */
	public int getSelfAudioPacket() {
		return selfAudioPacket;
	}

	public void setSelfAudioPacket(int selfAudioPacket) {
		this.selfAudioPacket = selfAudioPacket;
	}

	public int getSelfVideoPacket() {
		return selfVideoPacket;
	}

	public void setSelfVideoPacket(int selfVideoPacket) {
		this.selfVideoPacket = selfVideoPacket;
	}

	public int getPeerAudioPacket() {
		return peerAudioPacket;
	}

	public void setPeerAudioPacket(int peerAudioPacket) {
		this.peerAudioPacket = peerAudioPacket;
	}

	public int getPeerVideoPacket() {
		return peerVideoPacket;
	}

	public void setPeerVideoPacket(int peerVideoPacket) {
		this.peerVideoPacket = peerVideoPacket;
	}

	/**
	 * Nothing bounds the two usage counters, so any int, negatives included, is stored as given.
	 */
	public int getCpuUsed() {
		return cpuUsed;
	}

	public void setCpuUsed(int cpuUsed) {
		this.cpuUsed = cpuUsed;
	}

	public int getMemUsed() {
		return memUsed;
	}

	public void setMemUsed(int memUsed) {
		this.memUsed = memUsed;
	}
	
	
}
