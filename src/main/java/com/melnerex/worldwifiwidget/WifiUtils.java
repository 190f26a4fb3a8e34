/*
 * Static helpers and comparators for WifiNetwork: turning an int IPv4 address into text, quoting
 * SSIDs, deriving a SecurityType from a capabilities string, and the orderings WifiNetworkList
 * uses to merge and sort. SortKey holds single comparators, while NetworkSort pairs a forward
 * comparator for sorting with a reverse one for grouping. Text comparisons upper-case SSIDs and
 * BSSIDs, and levels are compared in reverse so that stronger signals come first.
 */
package com.melnerex.worldwifiwidget;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class WifiUtils {
    /**
     * BigInteger gives the value's big-endian bytes, and reversing them reads the int as
     * little-endian. For example, 0x0100A8C0 gives bytes C0 A8 00 01, which prints as 192.168.0.1.
     * Any exception from the conversion yields "".
     */
    static String intToIp(int intIp) {
        try {
            byte[] bytes = BigInteger.valueOf(intIp).toByteArray();
            ArrayUtils.reverse(bytes);
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds a double quote at the start and at the end only where one is missing, so Home becomes
     * "Home", "Home" stays as it is, and null stays null.
     */
    static String quote(String s) {
        return StringUtils.appendIfMissing(StringUtils.prependIfMissing(s, "\""), "\"");
    }

    /**
     * Declaration order matters: the TreeSet in parseSecurityList and the loop in fromCapabilities
     * both follow it, so the earliest listed type present wins.
     */
    public enum SecurityType {
        NONE(R.drawable.lock_none, R.color.dark_green), WPS(R.drawable.lock_wps, R.color.gray), WEP(R.drawable.lock_wep, R.color.gray), WPA(R.drawable.lock_wpa, R.color.black), WPA2(R.drawable.lock_wpa2, R.color.black);

        SecurityType(int drawableId, int colorId) {
        }

        /**
         * Upper-cases the string, turns "][" into "-", strips the brackets and splits on "-",
         * keeping only tokens that exactly match a constant name. For example,
         * "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" yields WPA and WPA2, and PSK, CCMP and ESS are
         * dropped. The TreeSet removes repeats and orders by declaration; null gives an empty
         * list.
         */
        public static List<SecurityType> parseSecurityList(String capabilities) {
            Set<SecurityType> set = new TreeSet<>();
            if (capabilities != null) {
                for (String part : capabilities.toUpperCase().replace("][", "-").replace("]", "").replace("[", "").split("-")) {


                    try {

                        // valueOf throws IllegalArgumentException for an unknown token, which the
                        // catch drops.
                        set.add(valueOf(part));
                    } catch (Exception e) {
                    }
                }
            }
            return new ArrayList<>(set);
        }

        /**
         * Returns the first constant in declaration order that the list contains, so the example
         * above gives WPA rather than WPA2. When nothing is found, the result is NONE.
         */
        public static SecurityType fromCapabilities(String capabilities) {
            List<SecurityType> securityTypes = parseSecurityList(capabilities);
            for (SecurityType securityType : values()) {
                if (securityTypes.contains(securityType)) {
                    return securityType;
                }
            }
            return NONE;
        }

    }

    /**
     * Named single comparators; WifiNetworkList uses SECURITY for its final ordering.
     */
    enum SortKey {
        STRENGTH(new StrengthComparator()), SECURITY(new SecurityComparator()), SSID(new SsidOrderComparator());

        private final Comparator<WifiNetwork> comparator;

        SortKey(Comparator<WifiNetwork> comparator) {
            this.comparator = comparator;
        }

        Comparator<WifiNetwork> getComparator() {
            return this.comparator;
        }

        /**
         * Level is passed right-then-left, unlike the other fields. SSID and BSSID are
         * upper-cased so case does not matter.
         */
        static class StrengthComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                CompareToBuilder val = new CompareToBuilder();
                val.append(right.getLevel(), left.getLevel());
                val.append(left.getDisplaySsid().toUpperCase(), right.getDisplaySsid().toUpperCase());
                val.append(left.getBssid().toUpperCase(), right.getBssid().toUpperCase());
                return val.toComparison();
            }
        }

        /**
         * Orders by security in declaration order (NONE first, WPA2 last), then stronger level
         * first, then SSID and BSSID ignoring case. For example, an open network at -80 comes
         * before a WPA2 one at -40.
         */
        static class SecurityComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                CompareToBuilder val = new CompareToBuilder();
                val.append(left.getSecurity(), right.getSecurity());
                val.append(right.getLevel(), left.getLevel());
                val.append(left.getDisplaySsid().toUpperCase(), right.getDisplaySsid().toUpperCase());
                val.append(left.getBssid().toUpperCase(), right.getBssid().toUpperCase());
                return val.toComparison();
            }
        }

        /**
         * Orders by SSID ignoring case, then stronger level first, then BSSID: the same keys as
         * the forward comparator of NetworkSort.SSID.
         */
        static class SsidOrderComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                CompareToBuilder val = new CompareToBuilder();
                val.append(left.getDisplaySsid().toUpperCase(), right.getDisplaySsid().toUpperCase());
                val.append(right.getLevel(), left.getLevel());
                val.append(left.getBssid().toUpperCase(), right.getBssid().toUpperCase());
                return val.toComparison();
            }
        }
    }

    /**
     * forward sorts the list, and reverse decides whether two neighbours fall into one group,
     * which is how mergeDuplicates uses them.
     */
    enum NetworkSort {
        NONE(new NoneComparator(), new NoneComparator()), SSID(new SsidSecurityComparator(), new SsidComparator());

        private final Comparator<WifiNetwork> forward;
        private final Comparator<WifiNetwork> reverse;

        NetworkSort(Comparator<WifiNetwork> forward, Comparator<WifiNetwork> reverse) {
            this.forward = forward;
            this.reverse = reverse;
        }

        Comparator<WifiNetwork> getReverse() {
            return this.reverse;
        }

        Comparator<WifiNetwork> getForward() {
            return this.forward;
        }

        static class NoneComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                return !left.equals(right) ? 1 : 0;
            }
        }

        /**
         * Compares SSIDs ignoring case, so "Cafe" and "CAFE" compare equal and merge into one
         * group.
         */
        static class SsidComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                CompareToBuilder val = new CompareToBuilder();
                val.append(left.getDisplaySsid().toUpperCase(), right.getDisplaySsid().toUpperCase());
                return val.toComparison();
            }
        }

        /**
         * Orders equal SSIDs by stronger level first, so the group head in mergeDuplicates is the
         * strongest network.
         */
        static class SsidSecurityComparator implements Comparator<WifiNetwork> {
            @Override
            public int compare(WifiNetwork left, WifiNetwork right) {
                CompareToBuilder val = new CompareToBuilder();
                val.append(left.getDisplaySsid().toUpperCase(), right.getDisplaySsid().toUpperCase());
                val.append(right.getLevel(), left.getLevel());
                val.append(left.getBssid().toUpperCase(), right.getBssid().toUpperCase());
                return val.toComparison();
            }
        }
    }

}
