/*
 * Supplies a ConnectivityManager network callback that, when a network becomes available, makes it
 * the process's default network unless it already is. The callback first reads the current binding
 * with the call suited to the API level: getProcessDefaultNetwork before Android 6.0 and
 * getBoundNetworkForProcess from 6.0 on. It rebinds only if the new network differs from that
 * binding.
 */
package com.dorvovex.utils;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Process;

public class MultiNetworkHelper {

    private static final String TAG = "MultiNetworkHelper";

    /**
     * A custom implementation of the NetworkCallback interface.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class CustomNetworkCallback extends ConnectivityManager.NetworkCallback {
        /**
         * May be null, in which case onAvailable does nothing beyond composing its first message.
         */
        private final ConnectivityManager connectivityManager;


        /**
         * Constructor.
         *
         * @param connectivityManager Reference to the (system) ConnectivityManager object.
         */
        public CustomNetworkCallback(final ConnectivityManager connectivityManager) {
            this.connectivityManager = connectivityManager;
        }

        @Override
        public void onAvailable(final Network network) {
            // Diagnostic messages are composed but not emitted
            String message;
            message = "CustomNetworkCallback.onAvailable() called in process with PID = " + Process.myPid();

            if (connectivityManager != null) {
                Network currentDefaultNetwork;

                // The API 23 split matches where Android introduced getBoundNetworkForProcess and
                // bindProcessToNetwork as instance methods; earlier releases only offer the static
                // process-default calls.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    message = "Android 5.x detected --> Calling getProcessDefaultNetworkLollipop() on PID = " + Process.myPid();
                    currentDefaultNetwork = ConnectivityManager.getProcessDefaultNetwork();
                } else {
                    message = "Android 6.x or later detected --> Calling getBoundNetworkForProcessMarshmallow() on PID = " + Process.myPid();
                    currentDefaultNetwork = connectivityManager.getBoundNetworkForProcess();
                }

                message = "Current default network      = " + (currentDefaultNetwork != null ? currentDefaultNetwork : "<null>");
                message = "Network to be set as default = " + network;

                // Skipping an equal network avoids rebinding when onAvailable fires again for the
                // current binding; a null current binding never equals the network, so the first
                // available network is always bound.
                if (!network.equals(currentDefaultNetwork)) {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            message = "Android 5.x detected --> Calling setProcessDefaultNetworkLollipop(" + network + ") on PID = " + Process.myPid();
                            boolean result = ConnectivityManager.setProcessDefaultNetwork(network);
                            message = "setProcessDefaultNetworkLollipop(" + network + ") returned " + result;
                        } else {
                            message = "Android 6.x or later detected --> Calling bindProcessToNetwork(" + network + ") via reflection on PID = " + Process.myPid();
                            Boolean result = connectivityManager.bindProcessToNetwork(network);
                            message = "bindProcessToNetworkMarshmallow() returned " + result;
                        }
                    } catch (final Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        }
    }
}
