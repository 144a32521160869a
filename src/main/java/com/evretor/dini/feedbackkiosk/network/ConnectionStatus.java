package com.evretor.dini.feedbackkiosk.network;

/**
 * Both fields are mutable statics that start at 0. Nothing in this class assigns them.
 */
public class ConnectionStatus {
    public static int connectedReachable;
    public static int connectedUnreachable;
}
