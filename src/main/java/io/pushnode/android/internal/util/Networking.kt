/*
 * Answers connectivity questions in three ways: by listing network interfaces, by asking
 * ConnectivityManager about the active network, and by running the system ping binary and reading
 * its exit status. Each call queries the system anew, and each of the four isConnectedTo helpers
 * rebuilds the flag array from getActiveInternetConnectionType and reads one slot of it. The Wi-Fi
 * signal method belongs to the class, not the companion, so it needs a Networking instance.
 */
package io.pushnode.android.internal.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections

/** Any method that working with the network layer. */
class Networking {

    companion object {

        private const val TAG: String = "NetUtilsTAG";

        /** Indicates whether or not VPN connection is enabled. */
        fun isVPNConnected(): Boolean {
            // Holds the names of interfaces that are up; an exception partway through keeps the
            // names gathered so far, so the check can still succeed.
            val listInterface: ArrayList<String> = ArrayList<String>();
            try {
                for (inf in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (inf.isUp) {
                        listInterface.add(inf.name)
                    }
                }
            } catch (ignored: Exception) {}
            // Only interfaces named tun0 or ppp0 count as a VPN.
            return listInterface.contains("tun0") || listInterface.contains("ppp0");
        }

        /** Indicates whether or not device is connected to the Internet.  */
        fun isOnline(context: Context): Boolean {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connMgr.activeNetwork ?: return false;
                val capabilities = connMgr.getNetworkCapabilities(network) ?: return false;
                // Only these four transports count, so an active network reporting none of them
                // returns false.
                return (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                         || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                         || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                         || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    );
            }
            else {
                // Before Android M the capabilities API is not used, and a null network info
                // counts as offline.
                return connMgr.activeNetworkInfo?.isConnected ?: false;
            }
        }

        /**
         * Indicates, that the device has access to the network layer
         * by pinging a public host.
         * Can not be run in main thread.
         */
        fun isInternetAccessAvailable(): Boolean {
            val runtime = Runtime.getRuntime();
            return try {
                // waitFor blocks until ping exits; exit status 0 means the single probe got a
                // reply, and any non-zero status returns false.
                val process: Process = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
                process.waitFor() == 0;
            } catch (e: IOException) {
                false;
            } catch (e: InterruptedException) {
                false;
            }
        }

        fun ping(pAddress: String): Boolean {
            val runtime = Runtime.getRuntime();
            return try {
                // Passing an array runs ping with the address as one argument, with no shell
                // parsing; like the fixed-host check, this blocks until the process exits.
                val process: Process = runtime.exec(arrayOf("/system/bin/ping", "-c", "1", pAddress));
                process.waitFor() == 0;
            } catch (e: IOException) {
                false;
            } catch (e: InterruptedException) {
                false;
            }
        }

        internal fun isConnectedToWiFi(pContext: Context): Boolean {
            return getActiveInternetConnectionType(pContext)[0];
        }

        internal fun isConnectedToMobileDataTransfer(pContext: Context): Boolean {
            return getActiveInternetConnectionType(pContext)[1];
        }

        internal fun isConnectedToBluetooth(pContext: Context): Boolean {
            return getActiveInternetConnectionType(pContext)[2];
        }

        internal fun isConnectedToEthernet(pContext: Context): Boolean {
            return getActiveInternetConnectionType(pContext)[3];
        }

        /** Get connected network type.
         * @return Boolean[] - [0] - WiFi, [1] - Mobile data trasfer, [2] - Bluetooth, [3] - Ethernet.
         * */
        internal fun getActiveInternetConnectionType(pContext: Context): BooleanArray {

            // All slots start false and stay false when there is no active network or it is not
            // connected.
            val networkType = BooleanArray(4);

            val connectivityManager = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
            val wifiInfo = connectivityManager.activeNetworkInfo;
            wifiInfo?.let {
                if (!it.isConnected) return@let;
                // The network has a single type, so at most one slot becomes true; types not
                // listed here leave all four slots false.
                networkType[0] = it.type == ConnectivityManager.TYPE_WIFI;
                networkType[1] = it.type == ConnectivityManager.TYPE_MOBILE;
                networkType[2] = it.type == ConnectivityManager.TYPE_BLUETOOTH;
                networkType[3] = it.type == ConnectivityManager.TYPE_ETHERNET;
            }

            return networkType;
        }

    }

    /**
     * Levels ordered from no signal up to best, returned by getWiFiSignalStrength.
     */
    internal object WiFiSignal {
        const val NO_SIGNAL: Int = -1;
        const val VERY_WEAK: Int = 0;
        const val WEAK: Int = 1;
        const val GOOD: Int = 2;
        const val BEST: Int = 3;
    }

    internal fun getWiFiSignalStrength(applicationContext: Context): Int? {
        // Any exception during the lookup yields null instead of a level.
        return try {
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager;
            val wifiInfo = wifiManager.connectionInfo;
            // Thresholds below are in dBm, so the raw RSSI is compared
            val rssi = wifiInfo.rssi
            // For example, -65 dBm lies between -50 and -70 and gives GOOD; positive values, or
            // anything below -100, give NO_SIGNAL.
            when {
                rssi <= 0 && rssi >= -50 -> WiFiSignal.BEST;
                (rssi < -50 && rssi >= -70) -> WiFiSignal.GOOD;
                (rssi < -70 && rssi >= -80) -> WiFiSignal.WEAK;
                (rssi < -80 && rssi >= -100) -> WiFiSignal.VERY_WEAK;
                else -> WiFiSignal.NO_SIGNAL;
            }
        } catch(e: Exception) { null }
    }
}
