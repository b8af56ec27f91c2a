/*
 * Shows the theme picker. On creation it reads the saved theme name from SharedPreUtils, puts the
 * tick image on the matching tile, and for the second animal theme scrolls the strip to its right
 * end. Each tile's click handler plays the hint sound when GameConfig.isSoundOn is set, ticks its
 * own tile and clears the other three ticks. It then writes its constant to
 * GameMenuFragment.chooseTheme and saves the matching name, so the in-memory choice and the stored
 * one stay in step. The done button animates the strip and itself out, then pops the back stack
 * once the button's slide ends.
 */
package com.norrolin.pikachu_android

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.nineoldandroids.animation.Animator
import com.minotro.games.picachu.R

class ChooseThemeFragment : Fragment() {
    /**
     * Created in onViewCreated and used only to post delayed scroll calls; because the property is
     * lateinit, reading it before that throws.
     */
    private lateinit var mHandler: Handler
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.choose_theme_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHandler = Handler()
        val btnDone = view.findViewById<View>(R.id.choose_theme_btnDone)
        val btnDongVat = view.findViewById<View>(R.id.choose_theme_dongvat_1)
        val btnDongVat2 = view.findViewById<View>(R.id.choose_theme_dongvat_2)
        val btnHalloween = view.findViewById<View>(R.id.choose_theme_halloween)
        val btnHoaQua = view.findViewById<View>(R.id.choose_theme_hoaqua)
        val btnHoaQuaTick = view.findViewById<ImageView>(R.id.choose_theme_hoaqua_tick)
        val btnHalloweenTick = view.findViewById<ImageView>(R.id.choose_theme_halloween_tick)
        val btnDongVatTick = view.findViewById<ImageView>(R.id.choose_theme_dongvat_1_tick)
        val btnDongVatTick2 = view.findViewById<ImageView>(R.id.choose_theme_dongvat_2_tick)
        val scrollView = view.findViewById<HorizontalScrollView>(R.id.scrollViewTheme)
        // Falls back to NAME_HALLOWEN when nothing is stored, so on a first visit the Halloween
        // tile is ticked; context!! throws if the fragment is not attached.
        val savedName = SharedPreUtils.getInstance(context!!).getString(DrawView.SAVE_NAME_ITEM, DrawView.NAME_HALLOWEN)
        // Only one tick is set here, and the other three keep the image the layout gives them. Any
        // name not listed, including NAME_FRUIT, lands in the else branch and ticks the fruit
        // tile.
        when (savedName) {
            DrawView.NAME_ANIMAL_1 -> {
                btnDongVatTick.setImageResource(R.drawable.icon_tick)
            }
            DrawView.NAME_ANIMAL_2 -> {
                btnDongVatTick2.setImageResource(R.drawable.icon_tick)
                // Posted 100 ms later so the scroll runs after the first layout pass, when the
                // strip's content width has been measured; the second animal tile sits at the
                // right end.
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
                    }
                }, 100)
            }
            DrawView.NAME_HALLOWEN -> {
                btnHalloweenTick.setImageResource(R.drawable.icon_tick)
            }
            else -> {
                btnHoaQuaTick.setImageResource(R.drawable.icon_tick)
            }
        }
        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GameConfig.isSoundOn) {
                    // Each tap creates a new player that releases itself on completion, so quick
                    // repeated taps play overlapping sounds.
                    MediaPlayer.create(context, R.raw.hint).apply { setOnCompletionListener { release() } }.start()
                }
                // Both animations last 500 ms. Navigation waits only on the button's slide-out,
                // through the listener below, and not on the strip's zoom-out.
                YoYo.with(Techniques.ZoomOut).interpolate(AnticipateInterpolator(1.25f))
                    .duration(500).playOn(scrollView)
                YoYo.with(Techniques.SlideOutDown).interpolate(AnticipateInterpolator(1.5f))
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // Returns to the previous destination. Nothing is saved here, because
                            // each tile handler has already stored its choice.
                            findNavController().popBackStack()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).duration(500).playOn(v)
            }
        })
        btnDongVat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GameConfig.isSoundOn) {
                    MediaPlayer.create(context, R.raw.hint).apply { setOnCompletionListener { release() } }.start()
                }
                btnDongVatTick.setImageResource(R.drawable.icon_tick)
                // Sets the in-memory choice first, then stores the name that onViewCreated reads
                // on the next visit, so both hold the same theme.
                GameMenuFragment.chooseTheme = GameMenuFragment.THEME_DONG_VAT_1
                SharedPreUtils.getInstance(context!!).saveString(DrawView.SAVE_NAME_ITEM, DrawView.NAME_ANIMAL_1)
                btnHalloweenTick.setImageDrawable(null)
                btnHoaQuaTick.setImageDrawable(null)
                btnDongVatTick2.setImageDrawable(null)
                // Scrolls the strip to the left end, the counterpart of the right-end scroll used
                // for the second animal tile.
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT)
                    }
                }, 100)
            }
        })
        // Unlike the two animal tiles, the Halloween and fruit tiles leave the scroll position
        // unchanged.
        btnHalloween.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GameConfig.isSoundOn) {
                    MediaPlayer.create(context, R.raw.hint).apply { setOnCompletionListener { release() } }.start()
                }
                btnHalloweenTick.setImageResource(R.drawable.icon_tick)
                GameMenuFragment.chooseTheme = GameMenuFragment.THEME_HALLOWEEN
                SharedPreUtils.getInstance(context!!).saveString(DrawView.SAVE_NAME_ITEM, DrawView.NAME_HALLOWEN)
                btnDongVatTick.setImageDrawable(null)
                btnHoaQuaTick.setImageDrawable(null)
                btnDongVatTick2.setImageDrawable(null)
            }
        })
        btnHoaQua.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GameConfig.isSoundOn) {
                    MediaPlayer.create(context, R.raw.hint).apply { setOnCompletionListener { release() } }.start()
                }
                btnHoaQuaTick.setImageResource(R.drawable.icon_tick)
                GameMenuFragment.chooseTheme = GameMenuFragment.THEME_HOA_QUA
                // Saves NAME_FRUIT, which onViewCreated has no case for, so it reaches the else
                // branch and this tile is ticked again.
                SharedPreUtils.getInstance(context!!).saveString(DrawView.SAVE_NAME_ITEM, DrawView.NAME_FRUIT)
                btnDongVatTick.setImageDrawable(null)
                btnHalloweenTick.setImageDrawable(null)
                btnDongVatTick2.setImageDrawable(null)
            }
        })
        btnDongVat2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (GameConfig.isSoundOn) {
                    MediaPlayer.create(context, R.raw.hint).apply { setOnCompletionListener { release() } }.start()
                }
                btnDongVatTick2.setImageResource(R.drawable.icon_tick)
                GameMenuFragment.chooseTheme = GameMenuFragment.THEME_DONG_VAT_2
                SharedPreUtils.getInstance(context!!).saveString(DrawView.SAVE_NAME_ITEM, DrawView.NAME_ANIMAL_2)
                btnDongVatTick.setImageDrawable(null)
                btnHalloweenTick.setImageDrawable(null)
                btnHoaQuaTick.setImageDrawable(null)
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
                    }
                }, 100)
            }
        })
    }
}
