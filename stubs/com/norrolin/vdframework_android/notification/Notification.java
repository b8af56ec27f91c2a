/*
 * Stand-in for the maker's vdframework library, which can't be had here: a promoted app, its image
 * and the link that opens it.
 */
package com.norrolin.vdframework_android.notification;

public class Notification {
    public final String adImage;
    public final String link;

    public Notification(String adImage, String link) {
        this.adImage = adImage;
        this.link = link;
    }
}
