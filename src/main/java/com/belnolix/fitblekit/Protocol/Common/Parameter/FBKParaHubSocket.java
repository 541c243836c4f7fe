/*
 * Holds one socket entry: a number, an IP string, a port stored as text, and two integer settings,
 * each with an unchecked getter and setter.
 */
package com.belnolix.fitblekit.Protocol.Common.Parameter;

public class FBKParaHubSocket {

    private int socketNo;
    private String socketIp;
    /**
     * The port is kept as a String, so no numeric or range check happens here; fields left unset
     * stay null or 0.
     */
    private String socketPort;
    private int socketProtocol;
    private int socketCs;

    public int getSocketCs() {
        return socketCs;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public int getSocketNo() {
        return socketNo;
    }

    public String getSocketPort() {
        return socketPort;
    }

    public int getSocketProtocol() {
        return socketProtocol;
    }

    public void setSocketCs(int socketCs) {
        this.socketCs = socketCs;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public void setSocketNo(int socketNo) {
        this.socketNo = socketNo;
    }

    public void setSocketPort(String socketPort) {
        this.socketPort = socketPort;
    }

    public void setSocketProtocol(int socketProtocol) {
        this.socketProtocol = socketProtocol;
    }
}
