/*
 * Runs one game screen. It inflates the layout, waits for the map container's first layout pass to
 * size and add a DrawView board, and drives a round countdown. The countdown's remaining share is
 * kept on a 0..1000 scale that is saved to SharedPreUtils on pause and restored on resume. Lives,
 * hints and the current level live in DrawView's shared static fields, and the public setters
 * below write them to storage and mirror them in the on-screen counters. When time runs out, the
 * level restarts if more than one life remains; otherwise the saved map and level are cleared and
 * the game-over screen opens.
 */
package com.norrolin.pikachu_android

import android.app.Activity
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.norrolin.pikachu_android.utils.AlarmUtils
import com.minotro.games.picachu.R

/**
 * Acts as its own click listener, so the sound, hint, pause and change-screen buttons all go
 * through the single onClick dispatch below.
 */
class GamePlayFragment : Fragment(), View.OnClickListener {

    lateinit var mapview: RelativeLayout
    private lateinit var cbLife1: CheckBox
    private lateinit var cbLife2: CheckBox
    private lateinit var tvScorePlus: TextView
    private lateinit var cbLife3: CheckBox
    private lateinit var btnSound: ImageView
    private lateinit var btnPause: ImageView
    lateinit var btnHint: View
    lateinit var btnChangeScreen: View
    lateinit var layoutProgess: FrameLayout
    private var tvScore: TextView? = null
    private var gameTimer: ProgressBar? = null
    private var tvHintNumber: TextView? = null
    /**
     * Repeating hint-nudge timer; showHint replaces it and onPause cancels it.
     */
    private var mCountDownTimerHint: CountDownTimer? = null
    /**
     * Timer that hides the level banner after two seconds; onPause cancels it so it does not fire
     * while the screen is away.
     */
    private var mCountDownShowLayoutLevel: CountDownTimer? = null
    private var drawPathView: DrawPath? = null
    private var layoutLevel: LayoutLevel? = null
    /**
     * Board offset inside its parent, captured in the layout callback once the map view has real
     * coordinates.
     */
    var leftMapView: Int = 0
    var topMapView: Int = 0
    private var drawView: DrawView? = null
    private var mActivity: Activity? = null
    private var mCountDownTimer: CountDownTimer? = null
    var isGamePause: Boolean = false
    /**
     * Turned false on game over, so a later onResume no longer reloads the timer or redraws the
     * board.
     */
    var isOnGame: Boolean = true
    private val mDebugLog = true
    internal var dem = 0
    var isNewGame: Boolean = false
    /**
     * Remaining round time on a 0..1000 scale, where 1000 is a full TIME_IN_ROUND and 0 means the
     * time is spent.
     */
    internal var progress = 1000
    private lateinit var mHandler: Handler
    private var isCanNotification: Boolean = true

    companion object {
        /**
         * Kept in the companion so it counts across fragment instances; the pause click sound
         * plays only on even counts.
         */
        var PAUSE_COUNT = 0
        /**
         * Round length in milliseconds: 360000 ms is six minutes.
         */
        var TIME_IN_ROUND = 360000
        val SAVE_PROGRESS = "savestatelinefire"
        val SAVE_HIGH_SCORE = "savehighscore"

        var ScreenWidth = 0
        var ScreenHeight = 0
        /**
         * Set once a hint is shown, and blocks another hint while true; the code here only ever
         * sets it.
         */
        var isHint = false
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_pikachu_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity
        dem=0
        val r = DisplayMetrics()
        // Fills r with the current display size in pixels through the older Display.getMetrics
        // call.
        mActivity!!.windowManager.defaultDisplay.getMetrics(r)

        ScreenWidth = r.widthPixels
        ScreenHeight = r.heightPixels
        gameTimer = view.findViewById(R.id.progressBar)
        drawPathView = view.findViewById(R.id.view_draw_path)
        cbLife1 = view.findViewById(R.id.cbLife1)
        cbLife2 = view.findViewById(R.id.cbLife2)
        cbLife3 = view.findViewById(R.id.cbLife3)
        layoutProgess = view.findViewById(R.id.layoutProgress)
        mapview = view.findViewById(R.id.pikachu_mapview)
        btnPause = view.findViewById(R.id.pikachu_btnBoom)
        tvScore = view.findViewById(R.id.tvScore)
        tvScorePlus = view.findViewById(R.id.tvScorePlus)
        tvHintNumber = view.findViewById(R.id.pikachu_btn_hint_number)

        btnPause.setOnClickListener(this)
        btnSound = view.findViewById(R.id.pikachu_btn_sound)
        if (!GameConfig.isSoundOn)
            btnSound.setImageResource(R.drawable.btn_mute_new)
        btnSound.setOnClickListener(this)
        btnHint = view.findViewById(R.id.pikachu_btn_hint)
        btnChangeScreen = view.findViewById(R.id.pikachu_btn_change_screen)
        btnHint.setOnClickListener(this)
        btnChangeScreen.setOnClickListener(this)

        // The boom count defaults to 3 when nothing has been stored yet.
        requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).text="" + SharedPreUtils.getInstance(requireContext())
            .getInt(DrawView.KEY_BOOM, 3)
        // At zero booms, the number gives way to a play-video icon that stands for earning more
        // through an ad.
        if(SharedPreUtils.getInstance(requireContext()).getInt(DrawView.KEY_BOOM, 3)==0){
            requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.GONE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.GONE
        }

        // The map view has no size until it is measured, so the board is built in a global layout
        // callback.
        mapview.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {
                val bm = BitmapFactory.decodeResource(resources, R.drawable.image_1)
                // Fits eight tile rows into the map height and keeps the tile image's aspect
                // ratio, using integer division. For example, a height of 800 and an image of
                // 100x120 give 800/8*100/120 = 83.
                val tileWidth = (mapview.height / 8 * bm.width) / bm.height
                val h = mapview.height
                // Caps the board at 17 tile columns. With 83-pixel tiles and a width of 1800,
                // 1800/83 = 21 > 17, so w = 1411; otherwise the full width is used.
                val w = if (mapview.width / tileWidth > 17) {
                    tileWidth * 17
                } else
                    mapview.width
                drawView =
                    DrawView(context,w, h, tvScore, drawPathView, this@GamePlayFragment)
                DrawView.top = mapview.top
                DrawView.left = mapview.left
                mapview.addView(drawView)
                drawView!!.requestFocus()
                // Removing the listener right away makes sure the board is added only once, even
                // though layout passes repeat.
                mapview.viewTreeObserver.removeGlobalOnLayoutListener(this)
                leftMapView = mapview.left
                topMapView = mapview.top
                // The banner shows Level + 1, which reads as a one-based level number while Level
                // itself starts from zero.
                createLayoutLevel(drawView!!.Level + 1)
            }
        })
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so the delayed game-over step runs on the UI thread.
        mHandler = Handler()
        val bg = view.findViewById<RelativeLayout>(R.id.mainLayout)
        // Builds the background resource name from the saved item-set name, then "bg_play_", then
        // GameConfig.backgroundType; getIdentifier returns 0 when no such drawable exists.
        val bgPlayName = SharedPreUtils.getInstance(requireContext()).getString(
            DrawView.SAVE_NAME_ITEM,
            DrawView.NAME_HALLOWEN
        ) + "bg_play_" + GameConfig.backgroundType
        val drawableResId = resources.getIdentifier(bgPlayName, "drawable", mActivity!!.packageName)
        bg.setBackgroundResource(drawableResId)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dem=0
    }

    /**
     * Shows the level banner for two seconds, then shows an interstitial, hides the banner and
     * plays the start sound.
     */
    fun createLayoutLevel(level: Int) {
        layoutLevel = requireView().findViewById(R.id.layout_level)
        layoutLevel!!.initUI(level)
        layoutLevel!!.visibility=View.VISIBLE
        // With the interval equal to the length, the timer does no useful ticking and acts as a
        // single two-second delay.
        mCountDownShowLayoutLevel = object : CountDownTimer(2000, 2000) {
            override fun onTick(millisUntilFinished: Long) {
                //nothing
            }

            override fun onFinish() {
                (mActivity as MainActivity).showInterstitial()
                requireView().findViewById<LayoutLevel>(R.id.layout_level).visibility=View.GONE
                if (GameConfig.isSoundOn) {
                    val player = MediaPlayer.create(context, R.raw.start_game)
                    player.start()
                    player.setOnCompletionListener { player.release() }
                }
            }
        }
        mCountDownShowLayoutLevel!!.start()
    }

    /**
     * Saves lives and cancels the countdown. The bar's progress is saved only while progress is
     * above zero, so an exhausted round leaves the last stored value in place.
     */
    fun saveStateLineFire() {
        SharedPreUtils.getInstance(context!!).saveInt(
            DrawView.SAVE_LIFE,
            DrawView.mLife
        )
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
        }
        if (progress > 0) {
            SharedPreUtils.getInstance(context!!)
                .saveInt(SAVE_PROGRESS, gameTimer!!.progress)
        }
    }

    /**
     * Starts a full-length countdown and marks the game paused.
     */
    fun resetLineFire() {
        this.setTimer(1000)
        this.isGamePause = true
    }


    /**
     * Restores the countdown. An empty saved map or a stored progress of 0 counts as a new game
     * with a full timer; otherwise the saved progress resumes.
     */
    fun loadLineFire() {
        val mapPlay = SharedPreUtils.getInstance(context!!)
            .getString(DrawView.SAVE_MAP_PLAY, "")
        if (mapPlay!!.length == 0) {
            isNewGame = true
            setTimer(1000)

        } else {
            progress = SharedPreUtils.getInstance(context!!)
                .getInt(SAVE_PROGRESS, 1000)
            if (progress == 0) {
                isNewGame = true
                setTimer(1000)
                return
            }
            // Gives back 5 units (0.5% of the round, about 1.8 s) on each resume while below 993,
            // so the result never passes 1000. For example, 600 becomes 605, which is
            // 360000*605/1000 = 217800 ms.
            if (progress < 993) {
                progress += 5
            }
            setTimer(progress)
        }
    }


    /**
     * Reloads hint and boom counts from storage, cancels the reminder alarm after 500 ms, restarts
     * the hint nudge, and restarts the countdown when a board exists.
     */
    override fun onResume() {
        this.setHint(
            SharedPreUtils.getInstance(context!!).getInt(
                DrawView.SAVE_HINT, DrawView.MAX_HINT
            )
        )
        requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).text="" + SharedPreUtils.getInstance(requireContext())
            .getInt(DrawView.KEY_BOOM, 3)


        if(SharedPreUtils.getInstance(requireContext()).getInt(DrawView.KEY_BOOM, 3)==0){
            requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.GONE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.GONE
        }
        isCanNotification = true
        Handler().postDelayed({
            AlarmUtils.cancelAlarm(mActivity!!)
        }, 500)
        val namedraw = SharedPreUtils.getInstance(context!!).getString(
            DrawView.SAVE_NAME_ITEM,
            DrawView.NAME_HALLOWEN
        )
        showHint()
        // drawView is set only in the layout callback, so on the first resume it may still be null
        // and no timer is started from here.
        if (drawView != null && isOnGame) {
            isGamePause = false
            loadLineFire()
            // This banner timer only hides a banner that is still showing, and it replaces the
            // reference to any earlier banner timer.
            mCountDownShowLayoutLevel = object : CountDownTimer(2000, 2000) {
                override fun onTick(millisUntilFinished: Long) {
                    //nothing
                }

                override fun onFinish() {
                    if (layoutLevel == null) {
                        return
                    }
                    layoutLevel!!.visibility = View.GONE
                    layoutLevel = null
                    mCountDownShowLayoutLevel = null
                }
            }.start()
            // Redraws the board when the saved item set differs from the one DrawView last drew.
            if (namedraw != DrawView.nameItem) {
                drawView!!.callBackDraw()
            }
        }
        super.onResume()
    }

    /**
     * The pause flag is set before saving; saving also cancels the countdown, so time stops
     * counting while the screen is away.
     */
    override fun onPause() {
        isGamePause = true
        saveStateLineFire()
        if (mCountDownTimerHint != null) {
            mCountDownTimerHint!!.cancel()
        }
        if (mCountDownShowLayoutLevel != null) {
            mCountDownShowLayoutLevel!!.cancel()
        }
        super.onPause()
    }

    override fun onClick(v: View) {
        if (v == btnSound) {
            if (GameConfig.isSoundOn) {
                GameConfig.isSoundOn = false
                btnSound.setImageResource(R.drawable.btn_mute_new)
            } else {
                GameConfig.isSoundOn = true
                buttonClickSound()

                btnSound.setImageResource(R.drawable.btn_volum_new)
            }
            // Stores the new sound setting under "savesound".
            SharedPreUtils.getInstance(context!!).saveBoolean(
                "savesound",
                GameConfig.isSoundOn
            )
            return
        }
        if (v == btnHint) {
            if (GameConfig.isSoundOn) {
                buttonClickSound()
            }
            v.clearAnimation()
            // A hint is spent only when the count is positive, no hint is active and hintGame
            // reports success, so a failed search costs nothing.
            if (DrawView.mHint > 0 && !isHint) {
                if (drawView!!.hintGame()) {
                    DrawView.mHint--
                    this.setHint(DrawView.mHint)
                    isHint = true
                }
            } else if (DrawView.mHint == 0) {
                // With no hints left, a rewarded-ad dialog is offered; the hint path passes 1 to
                // both ShowVideoDialog and showRewardedAd, while the boom path passes 0.
                if((mActivity as MainActivity).canShowRewardedAd()){
                    ShowVideoDialog(mActivity!!, 1, View.OnClickListener {
                        if((mActivity as MainActivity).showRewardedAd(1)){
                            Log.e("Debug","show rewarded ad")
                        }else{
                            Log.e("Debug","can't show rewarded ad")
                        }
                    }).show()
                }else{
                    Toast.makeText(mActivity!!, "Rewarded ads is not ready. Please try again later!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (v == btnPause) {
            // Leaving the game saves state, stops both timers, shows an interstitial and pops back
            // to the previous screen.
            PAUSE_COUNT += 1
            if (PAUSE_COUNT % 2 == 0 && GameConfig.isSoundOn) {
                buttonClickSound()
            }
            mCountDownTimerHint!!.cancel()
            saveStateLineFire()
            mCountDownTimer!!.cancel()
            (mActivity as MainActivity).showInterstitial()
            findNavController().popBackStack()
        } else if (v.id == R.id.pikachu_btn_change_screen) {
            if (GameConfig.isSoundOn) {
                buttonClickSound()
            }
            // breakBall must return true for a boom to count as used; a null board counts as not
            // used. An ad is offered only when no boom happened and the stored count is zero.
            if (drawView?.breakBall() != true) {
                if(SharedPreUtils.getInstance(requireContext()).getInt(DrawView.KEY_BOOM, 3)==0){
                    if((mActivity as MainActivity).canShowRewardedAd()){
                        ShowVideoDialog(mActivity!!, 0, View.OnClickListener {
                            if((mActivity as MainActivity).showRewardedAd(0)){
                                Log.e("Debug","show rewarded ad")
                            }else{
                                Log.e("Debug","can't show rewarded ad")
                            }
                        }).show()
                    } else{
                        Toast.makeText(mActivity!!, "Rewarded ads is not ready. Please try again later!", Toast.LENGTH_SHORT).show()
                    }
                }
            }else{
            // After a successful boom, the label and icon are refreshed from the stored count.
            requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).text="" + SharedPreUtils.getInstance(requireContext())
                .getInt(DrawView.KEY_BOOM, 3)
            if(SharedPreUtils.getInstance(requireContext()).getInt(DrawView.KEY_BOOM, 3)==0){
                requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.GONE
                requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.pikachu_btn_boom_number).visibility=View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivPlayVideoBoom).visibility=View.GONE
            }}
        }
    }


    /**
     * prog is on the 0..1000 scale. For example, 500 gives 360000*500/1000 = 180000 ms. Any
     * running countdown is cancelled first, so only one countdown is ever live.
     */
    private fun setTimer(prog: Int) {
        progress = prog
        val timer = Math.round(TIME_IN_ROUND * prog / 1000.0f)
        gameTimer!!.progress = prog
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }

        mCountDownTimer = object : CountDownTimer(timer.toLong(), 1000) {
            // Fixed at the full round length, so onTick maps the remaining milliseconds back onto
            // the whole-round scale: 180000 ms remaining gives 500.
            internal var totalTime = TIME_IN_ROUND

            override fun onTick(millisUntilFinished: Long) {
                progress = ((millisUntilFinished / totalTime.toDouble()) * 1000).toInt()
                gameTimer!!.progress = progress
                if (GameConfig.isSoundOn) {
                    // Plays a tick on each one-second callback in the last ten seconds.
                    if (millisUntilFinished < 10000) {
                        val player = MediaPlayer.create(context, R.raw.tick)
                        player.start()
                        player.setOnCompletionListener { player.release() }
                    }
                }
            }

            override fun onFinish() {
                progress = 0
                gameTimer!!.progress = progress
                val player = MediaPlayer.create(context, R.raw.bomb_only)
                player.start()
                player.setOnCompletionListener { player.release() }
                YoYo.with(Techniques.FadeOut)
                    .duration(800)
                    .playOn(mapview)
                // Waits one second for the fade-out to finish, then restores opacity so the next
                // level or screen starts visible.
                mHandler.postDelayed({
                    mapview.alpha = 1f
                    // With more than one life left, the saved map is cleared and the level is
                    // reset, redrawn and given a fresh timer. Otherwise the map and saved level
                    // are cleared and the game-over screen opens.
                    if (DrawView.mLife > 1) {
                        isGamePause = false
                        isOnGame = true
                        drawView!!.saveMapPlay("")
                        drawView!!.resetLevel()
                        drawView!!.callBackDraw()
                        resetLineFire()
                        createLayoutLevel(drawView!!.Level + 1)
                    } else {
                        (mActivity as MainActivity).showInterstitial()
                        isOnGame = false
                        drawView!!.saveMapPlay("")
                        SharedPreUtils.getInstance(context!!).saveInt(
                            DrawView.SAVE_LEVEL_PLAY, 0
                        )
                        findNavController().navigate(R.id.action_gamePlay_to_gameOver)
                    }
                }, 1000)
            }
        }.start()
    }

    /**
     * Saves the argument, while the three checkboxes follow DrawView.mLife. A value outside 0..3
     * leaves the checkboxes unchanged.
     */
    fun setLife(life: Int) {
        SharedPreUtils.getInstance(context!!).saveInt(
            DrawView.SAVE_LIFE, life
        )
        when (DrawView.mLife) {
            0 -> {
                cbLife1.isChecked = false
                cbLife2.isChecked = false
                cbLife3.isChecked = false
            }
            1 -> {
                cbLife1.isChecked = true
                cbLife2.isChecked = false
                cbLife3.isChecked = false
            }
            2 -> {
                cbLife1.isChecked = true
                cbLife2.isChecked = true
                cbLife3.isChecked = false
            }
            3 -> {
                cbLife1.isChecked = true
                cbLife2.isChecked = true
                cbLife3.isChecked = true
            }
        }
    }

    /**
     * Writes the shared hint count, saves it and updates the label; at zero, the label gives way
     * to the play-video icon.
     */
    fun setHint(hint: Int) {
        DrawView.mHint = hint
        SharedPreUtils.getInstance(context!!).saveInt(
            DrawView.SAVE_HINT, DrawView.mHint
        )
        tvHintNumber!!.text = hint.toString()
        if (hint == 0) {
            tvHintNumber!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoHint).visibility=View.VISIBLE
        } else {
            tvHintNumber!!.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPlayVideoHint).visibility=View.GONE

        }
    }

    /**
     * A one-shot 30-second timer that, when hints remain, pulses the hint button and reschedules
     * itself. The nudge repeats every 30 s until the count reaches zero or the timer is cancelled.
     */
    fun showHint() {
        if (mCountDownTimerHint != null) {
            mCountDownTimerHint!!.cancel()
            mCountDownTimerHint = null
        }
        mCountDownTimerHint = object : CountDownTimer((30 * 1000).toLong(), (30 * 1000).toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                //nothing
            }

            override fun onFinish() {
                if (DrawView.mHint > 0) {
                    val myAnim = AnimationUtils.loadAnimation(mActivity!!, R.anim.zoom_in_limit)
                    btnHint.startAnimation(myAnim)
                    showHint()
                }
            }
        }.start()
    }

    override fun onDestroyView() {
        // A pending step after time ran out would run without a context.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Returns early when sound is off, so callers may skip their own check. Playback starts on a
     * new thread, and the player releases itself when it finishes.
     */
    fun buttonClickSound() {
        if (!GameConfig.isSoundOn) {
            return
        }
        Thread(Runnable {
            val player = MediaPlayer.create(context, R.raw.hint)
            player.start()
            player.setOnCompletionListener { player.release() }
        }).start()
    }

    /**
     * Schedules a reminder through AlarmUtils with argument 3; the next onResume cancels it 500 ms
     * later.
     */
    override fun onStop() {
        super.onStop()
        if (isCanNotification) {
            AlarmUtils.setAlarm(mActivity!!, 3)
        }
    }

    /**
     * Shows the points just earned, for example "+20" for 20, and floats the label upward with the
     * move_to_up animation.
     */
    fun setScorePlus(scorePlus: Int) {
        tvScorePlus.text = "+"+scorePlus.toString()
        val animationMoveYourChoice = AnimationUtils.loadAnimation(context, R.anim.move_to_up)
        tvScorePlus.startAnimation(animationMoveYourChoice)
    }

}
