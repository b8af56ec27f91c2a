/*
 * Runs the game's main menu screen. On view creation it loads the saved background and sound
 * settings into GameConfig, sets up the shared image loader, records the screen size and sends
 * every button to one click handler. It also attaches the banner and either shows a pending
 * notification image or waits for one through live data. onResume plays the entry animations; Play
 * runs the exit animation and only navigates when it ends. onStart cancels the alarm, and onStop
 * schedules it again unless a Play or rating click cleared isCanNotification.
 */
package com.norrolin.pikachu_android

import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.nineoldandroids.animation.Animator
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.norrolin.pikachu_android.utils.AlarmUtils
import com.norrolin.pikachu_android.utils.GameUtils
import com.norrolin.vdframework_android.notification.NotificationsHelper
import com.minotro.games.picachu.R

class GameMenuFragment : Fragment(), View.OnClickListener {
    /**
     * onResume sets this to true, and Play (when no theme change is pending) and the rating button
     * set it to false; onStop reads it to decide whether to schedule the alarm.
     */
    private var isCanNotification = true
    private lateinit var btnTitle: View
    private lateinit var btnHighScore: View
    private lateinit var btnPlay: ImageView
    private lateinit var btnMoreGame: View
    private lateinit var btnSound: ImageView
    private lateinit var btnDoiAnh: View
    private lateinit var btnDanhGia: View
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume calls
     * setAnimationIn, so it is ready when the delayed zoom animations are posted.
     */
    private lateinit var mHandler: Handler
    private var rlBannerView: RelativeLayout? = null
    private lateinit var container: RelativeLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_game_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing keys fall back to background 1 and sound on; this must run before onStart and
        // onClick read GameConfig.isSoundOn.
        GameConfig.backgroundType = SharedPreUtils.getInstance(context!!).getInt("savebg", 1)
        GameConfig.isSoundOn = SharedPreUtils.getInstance(context!!).getBoolean("savesound", true)

        val defaultOptions = DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
        // Weak references for the memory cache, plus a disk cache of 5 * 1024 * 1024 = 5,242,880
        // bytes.
        val config = ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(defaultOptions)
            .memoryCache(WeakMemoryCache()).diskCacheSize(5 * 1024 * 1024)
            .build()
        // Initializes the global ImageLoader singleton every time this view is created.
        ImageLoader.getInstance().init(config)

        // Uses the system display metrics and stores them in the companion fields so other code
        // can read them.
        width = Resources.getSystem().displayMetrics.widthPixels
        height = Resources.getSystem().displayMetrics.heightPixels
        
        btnTitle = view.findViewById(R.id.game_menu_title)
        container = view.findViewById(R.id.container)
        btnPlay = view.findViewById(R.id.game_menu_btnplay)
        btnHighScore = view.findViewById(R.id.game_menu_btngamecenter)
        btnHighScore.setOnClickListener(this)
        btnPlay.setOnClickListener(this)
        btnMoreGame = view.findViewById(R.id.game_menu_btnmoregame)
        btnMoreGame.setOnClickListener(this)
        btnDoiAnh = view.findViewById(R.id.game_menu_btndoianh)
        btnDoiAnh.setOnClickListener(this)
        btnDanhGia = view.findViewById(R.id.game_menu_btndanhgia)
        btnDanhGia.setOnClickListener(this)
        btnSound = view.findViewById(R.id.game_menu_btnsound)
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so posted animations run on the UI thread.
        mHandler = Handler()

        btnSound.setOnClickListener(this)

        // The shop button is registered, but its branch in onClick does nothing beyond the shared
        // click sound.
        view.findViewById<View>(R.id.btn_shop).setOnClickListener(this)

        (activity as MainActivity).addBannerViewTo(view.findViewById<FrameLayout>(R.id.layout_ads))

        // If a notification is already available, its ad image loads into img_more_app and tapping
        // the image goes to NotificationClickListener; the value used is the second lookup,
        // guarded by let.
        if (NotificationsHelper.getInstance().getANotificationInfoToShow()  != null) {
            val aNotificationInfoToShow = NotificationsHelper.getInstance().getANotificationInfoToShow()
            aNotificationInfoToShow?.let {
                Glide.with(context!!)
                    .load(aNotificationInfoToShow.adImage)
                    .into(view.findViewById<ImageView>(R.id.img_more_app))
                view.findViewById<ImageView>(R.id.img_more_app).setOnClickListener(NotificationClickListener(aNotificationInfoToShow, this))
            }
        } else {
            (activity as MainActivity).notificationLiveData.observe(this, NotificationObserver(this))
        }
    }

    /**
     * Each bounce-in lasts 1000 ms with a delay of at most 150 ms, so all of them end by 1150 ms.
     * The zoom_in pulses at 1500, 1800, 2100 and 2400 ms therefore start after the entry and run
     * one after another.
     */
    private fun setAnimationIn() {
        YoYo.with(Techniques.BounceIn).duration(1000).playOn(btnPlay)
        YoYo.with(Techniques.BounceInRight).duration(1000).delay(50).playOn(btnHighScore)
        YoYo.with(Techniques.BounceInLeft).duration(1000).delay(50).playOn(btnSound)
        YoYo.with(Techniques.BounceInUp).duration(1000).delay(50).playOn(btnDanhGia)
        YoYo.with(Techniques.BounceInUp).duration(1000).delay(100).playOn(btnDoiAnh)
        YoYo.with(Techniques.BounceInUp).duration(1000).delay(150).playOn(btnMoreGame)
        YoYo.with(Techniques.BounceInDown).duration(1000).playOn(btnTitle)

        mHandler.postDelayed({
            try {
                val mAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
                btnPlay.startAnimation(mAnimation)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1500)

        mHandler.postDelayed({
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
            btnMoreGame.startAnimation(animation)
        }, 1800)
        mHandler.postDelayed({
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
            btnHighScore.startAnimation(animation)
        }, 2100)
        mHandler.postDelayed({
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
            btnDanhGia.startAnimation(animation)
        }, 2400)
    }

    /**
     * Most views slide out in 200 ms. btnPlay zooms out from 250 ms to 550 ms and is the last to
     * finish, so the listener attached only to it fires after the whole exit sequence.
     */
    private fun setAnimationOut(endCallback: Animator.AnimatorListener) {
        // A tension of 1.5 makes the views pull back slightly before they leave.
        val interpolator = AnticipateInterpolator(1.5f)
        YoYo.with(Techniques.SlideOutDown).duration(200).interpolate(interpolator).playOn(btnDanhGia)
        YoYo.with(Techniques.SlideOutLeft).duration(200).playOn(btnSound)
        YoYo.with(Techniques.SlideOutDown).duration(200).interpolate(interpolator).delay(50).playOn(btnHighScore)
        YoYo.with(Techniques.SlideOutDown).duration(200).interpolate(interpolator).delay(100).playOn(btnMoreGame)
        YoYo.with(Techniques.SlideOutUp).duration(200).delay(250).playOn(btnTitle)
        YoYo.with(Techniques.ZoomOutDown).duration(300).delay(250).withListener(endCallback).playOn(btnPlay)
    }

    override fun onClick(v: View) {
        // Each click creates its own MediaPlayer and releases it from the completion listener once
        // the sound ends.
        if (GameConfig.isSoundOn) {
            val mpPress = MediaPlayer.create(context, R.raw.hint)
            mpPress.start()
            mpPress.setOnCompletionListener { mpPress.release() }
        }
        // The branches are separate identity checks, and at most one of them matches a given view.
        if (v === btnPlay) {
            // If the changeTheme flag is set, Play shows a dialog whose callback opens the theme
            // chooser instead of starting a game.
            if (!SharedPreUtils.getInstance(context!!).getBoolean("changeTheme", false)) {
                // Cleared before leaving so that onStop, triggered by the navigation, does not
                // schedule the alarm.
                isCanNotification = false
                setAnimationOut(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // The interstitial request and navigation to gameplay happen here, about 550
                    // ms after the click, once btnPlay's zoom-out completes.
                    override fun onAnimationEnd(animation: Animator) {
                        (activity as MainActivity).showInterstitial()
                        findNavController().navigate(R.id.action_gameMenu_to_gamePlay)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }
            else {
                GameUtils.showChangeThemeDialog(context) { _, _ -> findNavController().navigate(R.id.action_gameMenu_to_chooseTheme) }
            }
        }
        if (v === btnMoreGame) {
            showMoreGame()
        }
        if (v === btnSound) {
            // Flips the flag, swaps the icon and saves the value under "savesound", the key
            // onViewCreated reads the next time the view is created.
            if (GameConfig.isSoundOn) {
                GameConfig.isSoundOn = false
                btnSound.setImageResource(R.drawable.btn_menu_mute)
            } else {
                GameConfig.isSoundOn = true
                btnSound.setImageResource(R.drawable.btn_menu_vol)
            }
            SharedPreUtils.getInstance(context!!)
                .saveBoolean("savesound", GameConfig.isSoundOn)
        }
        if (v === btnDanhGia) {
            isCanNotification = false
            GameUtils.showRateDialog(context)
        }

        // This button shows an interstitial and then uses the same chooseTheme destination as the
        // dialog path.
        if (v === btnHighScore) {
            (activity as MainActivity).showInterstitial()
            findNavController().navigate(R.id.action_gameMenu_to_chooseTheme)
        }
        when (v.id) {
            R.id.btn_shop -> {
            }
        }
    }

    /**
     * Adds a full-screen LayoutMoreGames on top of the activity's content; each call adds another
     * instance.
     */
    fun showMoreGame() {
        val moregames = LayoutMoreGames(context)
        activity!!.addContentView(moregames, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Replays the entry animations on every resume and re-enables alarm scheduling for the
        // next stop.
        setAnimationIn()
        isCanNotification = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Any scheduled alarm is cancelled while the menu is visible; only the muted icon is set
        // here.
        AlarmUtils.cancelAlarm(activity)
        if (!GameConfig.isSoundOn) btnSound.setImageResource(R.drawable.btn_menu_mute)
    }

    override fun onStop() {
        super.onStop()
        if (isCanNotification) {
            // Schedules the alarm through AlarmUtils with the argument 3 when the user leaves
            // without a Play or rating click.
            AlarmUtils.setAlarm(activity, 3)
        }
    }

    companion object {
        /**
         * These stay 0 until onViewCreated fills them from the display metrics.
         */
        var width = 0
        var height = 0
        /**
         * Defaults to 1, the same value as THEME_DONG_VAT_1.
         */
        var chooseTheme = 1
        val THEME_DONG_VAT_1 = 1
        val THEME_HALLOWEEN = 2
        val THEME_HOA_QUA = 3
        val THEME_DONG_VAT_2 = 4
        private const val RC_UNUSED = 5001
    }
}
