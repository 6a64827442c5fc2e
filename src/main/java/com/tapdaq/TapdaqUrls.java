/*
 * Tapdaq server endpoints: BASEURL is the server root and the other constants are path fragments
 * beginning with "/".
 */
package com.tapdaq;

enum TapdaqUrls {

    /**
     * The "tapdaq.server" system property is read once, when the enum is first initialized;
     * setting it later has no effect, and the default server is used when it is unset.
     */
    BASEURL(System.getProperty("tapdaq.server", "https://api.tapdaq.com")),
    ACTIVATE("/v1/activate/sdk"),
    BOOTUP("/v1/analytics/bootup"),
    CLICK("/v1/analytics/click"),
    INTERSTITIALS("/v1/interstitials"),
    INTERSTITIALS_MORE("/more"),
    IMPRESSION("/v1/analytics/impression");

    //--------------------------------------------------------------------------

    private final String url;

    //--------------------------------------------------------------------------

    TapdaqUrls(String u)  {
        url = u;
    }

    @Override
    public String toString() {
        return url;
    }
}
