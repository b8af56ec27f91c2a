/*
 * Stand-in for the maker's vdframework library and its config server, which can't be had here.
 * onStart answers the configured delegate that the config arrived, on the main thread. No
 * promoted app is offered unless a test hands one in with offer(), and none while premium.
 */
package com.norrolin.vdframework_android.notification;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norrolin.vdframework_android.delegate.INotificationsHelper;

public class NotificationsHelper {
    private static final NotificationsHelper INSTANCE = new NotificationsHelper();

    private INotificationsHelper delegate;
    private boolean premium;
    private Notification offered;

    public static NotificationsHelper getInstance() {
        return INSTANCE;
    }

    public void configure(Activity activity, boolean isPremium, String packageName) {
        delegate = activity instanceof INotificationsHelper ? (INotificationsHelper) activity : null;
        premium = isPremium;
    }

    public void onStart() {
        final INotificationsHelper target = delegate;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onGetConfigSuccess(true));
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
        delegate = null;
    }

    public Notification getANotificationInfoToShow() {
        return premium ? null : offered;
    }

    public void offer(Notification notification) {
        offered = notification;
    }
}
