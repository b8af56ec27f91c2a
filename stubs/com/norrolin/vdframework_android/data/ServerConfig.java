/*
 * Stand-in for the maker's vdframework library (its config and cross-promotion client), which can't
 * be had here. ServerConfig holds, as plain values, what its server would send: Google's published
 * test ad unit ids and the least time between two interstitials.
 */
package com.norrolin.vdframework_android.data;

public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    public String adid_admob_banner = "ca-app-pub-3940256099942544/6300978111";
    public String adid_admob_interstitial_image = "ca-app-pub-3940256099942544/1033173712";
    public String adid_admob_rewardvideo = "ca-app-pub-3940256099942544/5224354917";
    /** In seconds. */
    public int fullScreenAdFreeBetweenAdShowMinTimeInterval = 60;

    public static ServerConfig getInstance() {
        return INSTANCE;
    }
}
