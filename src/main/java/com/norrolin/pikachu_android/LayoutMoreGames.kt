package com.norrolin.pikachu_android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.minotro.games.picachu.R

/**
 * The overlay laid over the menu that leads to the publisher's other games on the store.
 */
class LayoutMoreGames(context: Context?) : FrameLayout(context!!) {
    init {
        View.inflate(context, R.layout.layout_more_games, this)
        setBackgroundResource(R.color.panel_background)
        // Taps on the dimmed menu stay on the overlay.
        isClickable = true
        findViewById<View>(R.id.btn_more_games_open).setOnClickListener {
            val publisher = Uri.encode(context!!.getString(R.string.publisher_name))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$publisher")))
        }
        findViewById<View>(R.id.btn_more_games_close).setOnClickListener {
            (parent as ViewGroup).removeView(this)
        }
    }
}
