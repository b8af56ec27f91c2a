/*
 * Stand-in for the maker's vdframework library, which can't be had here: what NotificationsHelper
 * tells the app.
 */
package com.norrolin.vdframework_android.delegate;

import com.norrolin.vdframework_android.notification.Notification;

import org.json.JSONObject;

public interface INotificationsHelper {
    void onGetConfigSuccess(boolean success);

    void showInterstitialAds(Notification notification, int adType);

    void userJustClickTryNowWithBonusData(JSONObject bonusData);
}
