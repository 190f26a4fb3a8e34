/*
 * Exercises WifiUtils, WifiNetworkList and NetworkDetails with no Android runtime, on WifiNetwork
 * values that differ only in SSID, BSSID, level and capabilities. names renders a list as
 * displaySsid/bssid strings, so a failed order shows which network of a merged SSID was kept.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The plain-Java rules that the widget's list rests on: security parsing, sorting and merging.
 */
public class NetworkRulesTest {

    // Built as WifiScanner builds them
    private static WifiNetwork network(String ssid, String bssid, int level, String capabilities) {
        // Frequency is the same for every network, so it never decides an order.
        return new WifiNetwork(ssid, bssid, 2412, level, capabilities);
    }

    private static List<String> names(List<WifiNetwork> networks) {
        List<String> names = new ArrayList<>();
        for (WifiNetwork network : networks) {
            names.add(network.getDisplaySsid() + "/" + network.getBssid());
        }
        return names;
    }

    @Test
    public void securityIsParsedFromCapabilitiesInDeclarationOrder() {
        // The WPA2 entry comes first in the text yet second in the list, so the list follows the
        // enum's declaration order.
        assertEquals(Arrays.asList(WifiUtils.SecurityType.WPA, WifiUtils.SecurityType.WPA2),
                WifiUtils.SecurityType.parseSecurityList("[WPA2-PSK-CCMP][WPA-PSK-CCMP][ESS]"));
        // With both present, fromCapabilities gives WPA, the earlier declared; lower-case text
        // still matches, and null gives NONE.
        assertEquals(WifiUtils.SecurityType.WPA, WifiUtils.SecurityType.fromCapabilities("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
        assertEquals(WifiUtils.SecurityType.WPA2, WifiUtils.SecurityType.fromCapabilities("[wpa2-psk-ccmp]"));
        assertEquals(WifiUtils.SecurityType.WEP, WifiUtils.SecurityType.fromCapabilities("[WEP][ESS]"));
        assertEquals(WifiUtils.SecurityType.NONE, WifiUtils.SecurityType.fromCapabilities("[ESS]"));
        assertEquals(WifiUtils.SecurityType.NONE, WifiUtils.SecurityType.fromCapabilities(null));
    }

    @Test
    public void sortedNetworksMergeOneSsidAndOrderBySecurityThenSignal() {
        WifiNetwork homeStrong = network("Home", "aa:01", -40, "[WPA2-PSK-CCMP]");
        WifiNetwork homeWeak = network("HOME", "aa:02", -80, "[WPA2-PSK-CCMP]");
        WifiNetwork office = network("Office", "aa:03", -50, "[WPA2-PSK-CCMP]");
        WifiNetwork cafe = network("Cafe", "aa:04", -70, "[ESS]");
        WifiNetwork hidden = network("", "aa:05", -60, "[WEP]");
        WifiNetworkList list = new WifiNetworkList(Arrays.asList(homeWeak, office, cafe, homeStrong, hidden), NetworkId.EMPTY, new ArrayList<String>());

        List<WifiNetwork> sorted = list.getSortedNetworks();

        // Traced: Home and HOME merge into one row, kept as the -40 entry aa:01; the open Cafe
        // comes first, the WEP entry with an empty SSID comes second shown as ***, then the two
        // WPA2 rows, -40 before -50.
        assertEquals(Arrays.asList("Cafe/aa:04", "***/aa:05", "Home/aa:01", "Office/aa:03"), names(sorted));
        // The weaker HOME entry lives on only as a duplicate of the kept row.
        assertEquals(Collections.singletonList(homeWeak), sorted.get(2).getDuplicates());
    }

    @Test
    public void sortKeysCompareTheirOwnFieldFirst() {
        WifiNetwork strongB = network("b", "aa:01", -40, "[WPA2]");
        WifiNetwork weakA = network("A", "aa:02", -80, "[ESS]");
        List<WifiNetwork> networks = new ArrayList<>(Arrays.asList(weakA, strongB));

        // Each key ranks by its own field: STRENGTH puts -40 before -80, SSID puts A before b, and
        // SECURITY puts the open [ESS] before [WPA2], whatever the signal.
        Collections.sort(networks, WifiUtils.SortKey.STRENGTH.getComparator());
        assertEquals(Arrays.asList(strongB, weakA), networks);
        Collections.sort(networks, WifiUtils.SortKey.SSID.getComparator());
        assertEquals(Arrays.asList(weakA, strongB), networks);
        Collections.sort(networks, WifiUtils.SortKey.SECURITY.getComparator());
        assertEquals(Arrays.asList(weakA, strongB), networks);
    }

    @Test
    public void quoteAndIpFormats() {
        assertEquals("\"MyNet\"", WifiUtils.quote("MyNet"));
        // Text that is already quoted is not quoted twice.
        assertEquals("\"MyNet\"", WifiUtils.quote("\"MyNet\""));
        // WifiInfo gives the address little-endian
        assertEquals("192.168.1.10", WifiUtils.intToIp(0x0A01A8C0));
        assertEquals("", WifiUtils.intToIp(1));
    }

    @Test
    public void detailsDisplaySsidIsTheStoredOneOrStars() {
        assertEquals("Home", new NetworkDetails("Home", "aa:01", 0, 0, "").getDisplaySsid());
        // Empty and null SSIDs both display as ***.
        assertEquals("***", new NetworkDetails("", "aa:01", 0, 0, "").getDisplaySsid());
        assertEquals("***", new NetworkDetails(null, "aa:01", 0, 0, "").getDisplaySsid());
    }
}
