package com.evretor.dini.feedbackkiosk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * The server's address, e.g. http://127.0.0.1:8080: the dini.server system property, else the
     * address the app was made for. Every request URL and the reachability check start from it.
     */
    public static String serverAddress() {
        return System.getProperty("dini.server", "http://203.0.113.10");
    }

    /**
     * A network that is still connecting counts as connected. A missing ConnectivityManager gives
     * false.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            isConnected = (networkinfo != null)
                    && networkinfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * Returns 1 if the server is reachable, 2 if there is a network but the
     * server cannot be reached, 3 if there is no active network.
     */
    @SuppressLint("NewApi")
    public int checkServerStatus() {
        int status;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Stricter than isNetworkConnected: a network that is only connecting yields 3.
        if (ni != null && ni.isConnected()) {
            // Starts at 2 and becomes 1 only if the connect finishes without an IOException. A
            // timeout also leaves it at 2.
            status = 2;
            try {
                URI server = URI.create(serverAddress());
                try (Socket socket = new Socket()) {
                    // Blocking connect with a 10 second timeout, so it must run off the main
                    // thread. The socket is closed right away; only reachability is tested.
                    socket.connect(new InetSocketAddress(server.getHost(),
                            server.getPort() == -1 ? 80 : server.getPort()), 10000);
                }
                status = 1;
            } catch (IOException e) {
                // server unreachable
            }
        } else {
            status = 3;
        }
        return status;
    }
}
