package com.norrolin.pikachu_android

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.norrolin.vdframework_android.notification.Notification

/**
 * Opens the promoted app's link.
 */
class NotificationClickListener(private val notification: Notification, private val fragment: Fragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notification.link)))
    }
}
