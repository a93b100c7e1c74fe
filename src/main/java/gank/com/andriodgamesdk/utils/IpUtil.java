/*
 * Finds a local IPv4 address by walking every network interface, and each interface's addresses,
 * in enumeration order. It returns the first one that is neither loopback nor IPv6, and falls back
 * to the loopback text when no address qualifies.
 */
package gank.com.andriodgamesdk.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpUtil {

    /**
     * The first IPv4 address of an active network interface (Wi-Fi or mobile), or 127.0.0.1 when
     * there is none.
     */
    public static String getIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips 127.x addresses and all IPv6 addresses, link-local ones included.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failed interface listing is logged and ends in the loopback default.
            LogUtil.e("IpUtil", e.getMessage());
        }
        return "127.0.0.1";
    }
}
