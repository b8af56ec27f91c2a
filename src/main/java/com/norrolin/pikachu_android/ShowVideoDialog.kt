package com.norrolin.pikachu_android

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.minotro.games.picachu.R

/**
 * Offers a rewarded video: for 2 hints when [type] is 1, for 2 booms when it is 0.
 */
class ShowVideoDialog(activity: Activity, private val type: Int, private val onWatch: View.OnClickListener) :
    AppCompatDialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_video)
        findViewById<TextView>(R.id.tv_video_message)!!.setText(if (type == 1) R.string.video_hint else R.string.video_boom)
        findViewById<View>(R.id.btn_video_watch)!!.setOnClickListener {
            onWatch.onClick(it)
            dismiss()
        }
        findViewById<View>(R.id.btn_video_close)!!.setOnClickListener { dismiss() }
    }
}
