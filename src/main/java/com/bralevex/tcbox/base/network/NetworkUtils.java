/*
 * Answers questions about the device's network and probes reachability, all through one lazily
 * created shared instance. The connectivity and Wi-Fi queries go through Android's
 * ConnectivityManager and WifiManager, which only setContext fills in; until then those queries
 * return false, empty strings, null or an empty DhcpInfo. When a local host override is set, the
 * phone address, gateway and first DNS server all return it instead. The URL, TCP port and
 * reachability probes turn every IOException into an ErrorInfo through one shared mapping.
 */
package com.bralevex.tcbox.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.base.result.ErrorInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkUtils {

    /**
     * Codes returned by toNetError; isConnectError treats the contiguous block from
     * ERROR_CONNECT_EXCEPTION to ERROR_PROTOCOL as connection errors, so the order of these values
     * matters.
     */
    public static final int ERROR_UNKOWN = 537001;
    public static final int ERROR_NETWORK_UNAVAILABLE = 537002;
    public static final int ERROR_CONNECT_EXCEPTION = 537003;
    public static final int ERROR_CONNECT_TIMEOUT = 537004;
    public static final int ERROR_READ_TIMEOUT = 537005;
    public static final int ERROR_NO_ROUTE = 537006;
    public static final int ERROR_UNKNOWN_HOST = 537007;
    public static final int ERROR_MALFORMED_URL = 537008;
    public static final int ERROR_PROTOCOL = 537009;

    private static NetworkUtils instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NetworkUtils getInstance() {
        if (null == instance) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    private Context context = null;
    /**
     * Set, the phone's address, gateway and DNS all read as this host (e.g. "127.0.0.1"), so the
     * LAN scan and the diagnosis probes stay on it; null reads the real network.
     */
    private String localHost = null;

    public void setLocalHost(String host) {
        localHost = host;
    }

    /**
     * Must run before the connectivity methods give real answers; it keeps the application
     * context, and it looks up the connectivity service on the passed context and the Wi-Fi
     * service on the application context.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiManager = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }
    public WifiManager getWifiManager() {
        return wifiManager;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, falls back to
     * the last non-loopback IPv6 address seen, and returns an empty string when there is neither
     * or enumeration throws.
     */
    public String getPhoneIp() {
        if (localHost != null) return localHost;

        InetAddress ipv6 = null;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        if (mInetAddress instanceof Inet4Address) {
                            return mInetAddress.getHostAddress();
                        } else if (mInetAddress instanceof Inet6Address) {
                            ipv6 = mInetAddress;
                        }
                    }
                }
            }

            if (null != ipv6) {
                return ipv6.getHostAddress();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the system's default route first, but only if that gateway is IPv4; otherwise it parses
     * the output of the ip route command, and as a last resort returns the IPv6 gateway from the
     * first step, or an empty string.
     */
    public String getDefaultGateway() {
        if (localHost != null) return localHost;

        InetAddress inetAddress = findDefaultRouteAddress();
        if (inetAddress != null && inetAddress instanceof Inet4Address) {
            return inetAddress.getHostAddress();
        }

        Process p = null;
        BufferedReader in = null;
        String defaultRouteIp = "";

        try {
            p = Runtime.getRuntime().exec("ip route show");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while (((line = in.readLine()) != null) && !line.equals("null")) {
                Logger.d("TEST", "line: " + line);

                if (line.contains("default via ")) {
                    defaultRouteIp = "" + line;
                    break;
                }
            }
            if (!defaultRouteIp.isEmpty()) {
                String[] fields = defaultRouteIp.split(" ");
                // Returns the first space-separated field made of exactly four dot-separated
                // groups of one to three digits; fields with no dot, such as via and dev, skip the
                // regex, so the example gives 192.168.1.1.
                for (String field : fields) {
                    if (field.contains(".")) {

                        String regex = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
                        Matcher matcher = Pattern.compile(regex).matcher(field);

                        if (matcher.matches()) {
                            return matcher.group(1);
                        }
                    }
                }
            }
        } catch (IOException e) {
            //Never-mind
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every path, including the return
            // from inside the parsing loop.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != p) {
                p.destroy();
            }
        }

        // Reached only when neither step found an IPv4 gateway, so this is the IPv6 default
        // gateway if one was seen.
        if (null != inetAddress) {
            return inetAddress.getHostAddress();
        }

        return "";
    }

    /**
     * These three checks look only at the active network; with no ConnectivityManager or no active
     * network they return false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo ni = getActiveNetworkInfo();
        if (null == ni) {
            return false;
        }

        return ni.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo ni = getActiveNetworkInfo();
        if (null == ni) {
            return false;
        }

        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public boolean isMobile() {
        NetworkInfo ni = getActiveNetworkInfo();
        if (null == ni) {
            return false;
        }

        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public boolean isWifiEnabled() {
        if (null == wifiManager) {
            return false;
        } else {
            return wifiManager.isWifiEnabled();
        }
    }

    public String getNetworkTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (null == info) {
            return "";
        } else {
            return info.getTypeName();
        }
    }

    /**
     * For Wi-Fi this is the SSID with one pair of surrounding double quotes removed, so "Office"
     * comes back as Office; other network types give the subtype name.
     */
    public String getNetworkSubtypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (null == info) {
            return "";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                if (null == wifiManager) {
                    return "";
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return stripQuotes(wifiInfo.getSSID());
            } else {
                return info.getSubtypeName();
            }
        }
    }

    /**
     * Stops at the first connected network and returns its first DNS server; a connected network
     * with no DNS servers ends the search with an empty string even if a later network has some.
     * Below API 21 the network list is unavailable, so it returns an empty string.
     */
    public String getDNS1() {
        if (localHost != null) return localHost;
        if (null == connectivityManager) return "";

        if (Build.VERSION.SDK_INT < 21) {
            return "";
        } else {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo.isConnected()) {
                    LinkProperties linkProperties
                            = connectivityManager.getLinkProperties(network);
                    Logger.d("DnsInfo", "iface = " + linkProperties.getInterfaceName());
                    Logger.d("DnsInfo", "dns = " + linkProperties.getDnsServers());

                    if (linkProperties.getDnsServers().isEmpty()) {
                        return "";
                    }

                    return linkProperties.getDnsServers().get(0).getHostAddress();
                }
            }
        }
        return "";
    }

    public NetworkInfo getActiveNetworkInfo() {
        if (null == connectivityManager) return null;
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Walks every connected network: the first IPv4 default-route gateway is returned at once,
     * otherwise the last IPv6 one found, or null.
     */
    private InetAddress findDefaultRouteAddress() {

        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }

        if (null == connectivityManager) return null;

        InetAddress ipv6 = null;

        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo.isConnected()) {
                LinkProperties linkProperties
                        = connectivityManager.getLinkProperties(network);
                Logger.d("RouteInfo", "iface = " + linkProperties.getInterfaceName());
                Logger.d("RouteInfo", "route = " + linkProperties.getRoutes());

                for (RouteInfo r : linkProperties.getRoutes()) {
                    if (!r.isDefaultRoute()) {
                        continue;
                    }
                    InetAddress address = r.getGateway();
                    if (address instanceof Inet4Address) {
                        return address;
                    } else if (address instanceof Inet6Address) {
                        ipv6 = address;
                    }
                }
            }
        }

        return ipv6;
    }

    private String stripQuotes(String str) {

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (isQuoted(str)) {
            return str.substring(1, str.length() - 1);
        }

        return str;
    }

    /**
     * True when the string is non-empty and both its first and last characters are double quotes.
     */
    private boolean isQuoted(String str) {
        if (TextUtils.isEmpty(str)) return false;

        return (str.charAt(0) == '\"' && str.charAt(0) == str.charAt(str.length() - 1));
    }

    /**
     * Without a WifiManager it returns a new, unfilled DhcpInfo rather than null.
     */
    public DhcpInfo getWifiDhcp() {
        if (null == wifiManager) {
            return new DhcpInfo();
        }
        return wifiManager.getDhcpInfo();
    }

    /**
     * Treats the int's lowest byte as the first octet: 0x0100A8C0 gives bytes C0 A8 00 01 and so
     * 192.168.0.1. Each cast keeps only the low eight bits, so sign extension from the top shift
     * does not change the result.
     */
    public String ipIntToString(int ip) {
        try {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) (0xff & ip);
            bytes[1] = (byte) ((0xff00 & ip) >> 8);
            bytes[2] = (byte) ((0xff0000 & ip) >> 16);
            bytes[3] = (byte) ((0xff000000 & ip) >> 24);
            return Inet4Address.getByAddress(bytes).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 检查URL是否可以访问。
     *
     * @param urlString url
     * @return 结果。如果HTTP返回码不是200，错误码为HTTP的返回码
     */
    public ErrorInfo testUrl(String urlString) {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);

            // Start the connection
            conn = (HttpURLConnection) url.openConnection();

            // No request body is sent and no response body is read, since only the status line
            // matters; connecting may take up to 30 s and the response up to 60 s.
            conn.setDoOutput(false);
            conn.setDoInput(false);

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);

            conn.connect();

            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();

            // 期望的HTTP返回码为200
            if (code != 200) {
                Logger.d("TEST", "" + code + ": " + urlString);
                // The HTTP status becomes the error code, e.g. a 404 gives ErrorInfo(404, its
                // reason phrase), which isConnectError does not count as a connection error.
                return new ErrorInfo(code, message);
            } else {
                return ErrorInfo.OK;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return getErrorFromNetException(e);
        } finally {
            // disconnect runs on every path, including the returns above.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens and closes a plain TCP connection within timeout milliseconds; a port outside 0 to
     * 65535 or a negative timeout throws IllegalArgumentException, which is reported as code -1.
     */
    public ErrorInfo testSocketPort(String host, int port, int timeout) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.close();
            return ErrorInfo.OK;
        } catch (IOException e) {
            e.printStackTrace();
            return getErrorFromNetException(e);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            return new ErrorInfo(-1, e1.getLocalizedMessage());
        }
    }

    /**
     * A null or empty host is rejected before any lookup. A false result from isReachable becomes
     * a plain IOException, which the shared mapping returns as ERROR_UNKOWN with the Host is not
     * reachable message; a failed name lookup returns ERROR_UNKNOWN_HOST.
     */
    public ErrorInfo testHostReachable(String host, int timeout) {

        if ((null == host) || host.isEmpty()) {
            return new ErrorInfo(-1, "主机不能为空");
        }

        try {
            boolean r = InetAddress.getByName(host).isReachable(timeout);
            Logger.d("TEST", "test reachable: " + host + ", " + timeout + ", result: " + r);
            if (!r) {
                throw new IOException("Host is not reachable: " + host);
            }
            return ErrorInfo.OK;
        } catch (IOException e) {
            e.printStackTrace();
            return getErrorFromNetException(e);
        }
    }

    /**
     * Connect-side variant: a SocketTimeoutException maps to ERROR_CONNECT_TIMEOUT, while the read
     * variant maps it to ERROR_READ_TIMEOUT; all other exceptions map the same in both.
     */
    public static ErrorInfo getErrorFromNetException(IOException e) {
        return toNetError(e, false);
    }

    public static ErrorInfo getErrorFromNetReadException(IOException e) {
        return toNetError(e, true);
    }

    /**
     * Checks exception types in a fixed order and falls back to ERROR_UNKOWN carrying the
     * exception's message, or its toString when the message is null.
     */
    private static ErrorInfo toNetError(IOException e, boolean isRead) {

        if (e instanceof ConnectException) {
            return new ErrorInfo(ERROR_CONNECT_EXCEPTION, "连接失败");
        } else if (e instanceof SocketTimeoutException) {
            if (isRead) {
                return new ErrorInfo(ERROR_READ_TIMEOUT, "接收数据超时");
            } else {
                return new ErrorInfo(ERROR_CONNECT_TIMEOUT, "建立连接超时");
            }
        } else if (e instanceof NoRouteToHostException) {
            return new ErrorInfo(ERROR_NO_ROUTE, "路由出错");
        } else if (e instanceof UnknownHostException) {
            return new ErrorInfo(ERROR_UNKNOWN_HOST, "DNS出错");
        } else if (e instanceof MalformedURLException) {
            return new ErrorInfo(ERROR_MALFORMED_URL, "URL不符合规范");
        } else if (e instanceof ProtocolException) {
            return new ErrorInfo(ERROR_PROTOCOL, "通讯协议错误");
        } else {
            return new ErrorInfo(ERROR_UNKOWN, (e.getLocalizedMessage() != null)
                    ? e.getLocalizedMessage() : e.toString());
        }
    }

    /**
     * True for codes 537003 to 537009 inclusive, which is every code toNetError can return except
     * ERROR_UNKOWN; ERROR_NETWORK_UNAVAILABLE also lies outside the range.
     */
    public static boolean isConnectError(int iErrorCode) {
        return ((iErrorCode >= ERROR_CONNECT_EXCEPTION) && (iErrorCode <= ERROR_PROTOCOL));
    }
}
