package com.norrolin.pikachu_android

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.minotro.games.picachu.R
import com.norrolin.vdframework_android.notification.Notification

/**
 * Shows the promoted app in the menu once it arrives, as the menu does when it is there at once.
 */
class NotificationObserver(private val fragment: Fragment) : Observer<Notification?> {
    override fun onChanged(notification: Notification?) {
        val view = fragment.view
        if (notification == null || view == null) return
        val image = view.findViewById<ImageView>(R.id.img_more_app)
        Glide.with(fragment.context!!).load(notification.adImage).into(image)
        image.setOnClickListener(NotificationClickListener(notification, fragment))
    }
}
