package com.zenbeno.unitysdk.utils;

public class TaiyouProxyManager {

    /**
     * Clears any HTTP and HTTPS proxy set for this process.
     */
    public static void clearProxy() {
        // Clearing an unset property does nothing, so this can run any number of times.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
