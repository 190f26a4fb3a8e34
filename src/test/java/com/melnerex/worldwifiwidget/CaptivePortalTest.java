/*
 * Sends every HTTP request of the test process to a local HttpServer, set as the proxy through the
 * http.proxyHost and http.proxyPort properties; the server records each requested URI in probes
 * and answers with the status in answer. CaptivePortalOpener's probe runs inline, so once
 * checkAddress returns, any browser it started can be read at once. Teardown stops the server and
 * clears both properties, so no later test goes through a stopped proxy.
 */
package com.melnerex.worldwifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The probe of an open connection, answered by a proxy of the test's own on 127.0.0.1.
 */
public class CaptivePortalTest extends WidgetTestBase {
    private HttpServer proxy;
    private final List<String> probes = new ArrayList<>();
    /**
     * Both 302 and 200 count as a portal in these tests, and 204 counts as none.
     */
    private int answer = 302;

    @Before
    public void startProxy() throws Exception {
        // Port 0 has the system pick a free port, which getAddress reads back for the proxy
        // property.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            probes.add(exchange.getRequestURI().toString());
            // A length of -1 sends the status with no body; answer is read on each request, so a
            // test can change it between checks.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        // The probe's AsyncTask runs at once, within the call that starts it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopProxy() {
        proxy.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** What a check of a new IP starts. */
    private Intent check() {
        new CaptivePortalOpener(app).checkAddress("192.168.1.2");
        // Null when the check started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachNewIpOfTheConnectionIsProbedOnce() throws Exception {
        install("org.mozilla.firefox");
        networks("Cafe,aa:04,-70,2437,[ESS],connected");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeScreen.placeWidget(app);

        // The tick one second after placing scans, finds the open connection and probes it; the
        // 302 reply opens the installed browser on a fixed page.
        idle(1000);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("org.mozilla.firefox.App", browser.getComponent().getClassName());
        assertEquals("http://google.com", browser.getDataString());
        assertEquals(List.of("http://clients3.google.com/generate_204"), probes);

        // Later ticks on the same connection send no second probe.
        idle(10000);
        assertEquals(1, probes.size());

        // Empty connection info drops the connection; when it comes back, its address counts as
        // new and is probed again.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        idle(10000);
        networks("Cafe,aa:04,-70,2437,[ESS],connected");
        idle(10000);
        assertEquals(2, probes.size());
    }

    @Test
    public void aPortalOpensFirefoxElseChromeElseFirefoxInTheStore() {
        install("org.mozilla.firefox");
        install("com.android.chrome");
        assertEquals("org.mozilla.firefox", check().getComponent().getPackageName());

        answer = 200;
        shadowOf(app.getPackageManager()).removePackage("org.mozilla.firefox");
        // Without the first browser the second one opens, and the 200 answer given here is also
        // taken as a portal.
        assertEquals("com.google.android.apps.chrome.Main", check().getComponent().getClassName());

        shadowOf(app.getPackageManager()).removePackage("com.android.chrome");
        // With neither browser installed, the store page of the first one opens.
        assertEquals("market://details?id=org.mozilla.firefox", check().getDataString());
    }

    @Test
    public void noPortalOrNoAnswerOpensNothing() {
        install("org.mozilla.firefox");
        answer = 204;
        assertNull(check());
        assertEquals(1, probes.size());

        proxy.stop(0);
        // Once the proxy is stopped the probe gets no reply, and nothing opens either.
        assertNull(check());
    }
}
