/*
 * Stand-in for Tencent HTTPDNS's resolver (the vendor SDK is not on Maven Central): only the members
 * the SDK calls. It asks the system resolver instead of an HTTPDNS server and answers in the same
 * form, addresses joined by ';' ("0" when there is none).
 */
package com.tencent.msdk.dns;

import java.net.InetAddress;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public String getAddrByName(String domain) {
        StringBuilder sb = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                sb.append(address.getHostAddress()).append(';');
            }
        } catch (Exception e) {
            return "0";
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }
}
