package com.norrolin.pikachu_android

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.minotro.games.picachu.R

/**
 * The banner shown over a newly dealt board, naming its level.
 */
class LayoutLevel(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun initUI(level: Int) {
        text = context.getString(R.string.level, level)
    }
}
