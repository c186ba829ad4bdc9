/*
 * Declares the connection-state callbacks for the message server, the TCP heartbeat, the UDP
 * server and peer-to-peer links. An implementation is handed to the proxy by
 * ConnectService.setConnectListener. Every method takes the same pair, a request id and a peer
 * name, so events differ only in which method is called.
 */
package com.solrofen.im;

public interface ConnectListener {
   void messageServerConnectSuccess(
       int request_id,String peerName
   );
   
   void messageServerDisconnectStart(
       int request_id,String peerName
   );
   
   void messageServerLoginStart(
       int request_id,String peerName     
   );
   
   void messageServerLoginError(
       int request_id,String peerName
   );
   
   /**
    * Login has start, error and success events, while connect also has a timeout event separate
    * from its error.
    */
   void messageServerLoginSuccess(
       int request_id,String peerName
   );

   void messageServerDisconnectSuccess(
       int request_id,String peerName
   );
   
   void messageServerDisconnectError(
       int request_id,String peerName
   );
   
   void messageServerConnectStart(
       int request_id,String peerName
   );
   
   void messageServerConnectError(
       int request_id,String peerName
   );
   
   void messageServerConnectTimeout(
       int request_id,String peerName
   );
   
   void messageServerKickoff(
       int request_id,String peerName
   );
   
   void tcpServerHeartbeatSuccess(
       int request_id,String peerName
   );
   
   void tcpServerHeartbeating(
       int request_id,String peerName
   );
   
   void tcpServerHeartbeatError(
       int request_id,String peerName
   );
   
   void udpServerConnectSuccess(
       int request_id,String peerName
   );
   
   void udpServerConnectError(
       int request_id,String peerName
   );
   
   void udpServerDisconnectSuccess(
       int request_id,String peerName
   );
   
   void udpServerDisconnectError(
       int request_id,String peerName
   );
   
   /**
    * The peer-to-peer group has success and error events for connect, but only success for
    * disconnect.
    */
   void p2pConnectSuccess(
       int request_id,String peerName
   );
   
   void p2pConnectError(
       int request_id,String peerName
   );
   
   void p2pDisconnectSuccess(
       int request_id,String peerName
   );
}
