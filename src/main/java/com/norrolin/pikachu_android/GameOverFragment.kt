/*
 * Shows the game-over screen. It animates the final score up from zero and compares it with the
 * stored best score to show the "Best" line, writing the new value when it is reached or beaten.
 * It also wires the home, replay and rating buttons. The score comes from DrawView.currentScore
 * and is written under two preference keys: SAVE_HIGH_SCORE here and "savedHighScore" in
 * saveScoreData. onViewCreated creates mHandler and uses it to post staggered button zoom-ins,
 * which onDestroyView cancels.
 */
package com.norrolin.pikachu_android

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.norrolin.pikachu_android.Animation.AnimtionLib
import com.norrolin.pikachu_android.utils.GameUtils
import com.minotro.games.picachu.R

class GameOverFragment : Fragment() {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so every delayed zoom-in can be cancelled
     * together.
     */
    private lateinit var mHandler: Handler

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {



        return inflater.inflate(R.layout.layout_game_over, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The no-argument constructor binds to the calling thread's looper, here the main thread,
        // so the posted animations run on the UI thread.
        mHandler=Handler()
        val tvCurrentScore =view.findViewById<TextView>(R.id.game_over_tvcurrentscore)

        YoYo.with(Techniques.ZoomIn).interpolate(OvershootInterpolator(1.3f))
            .playOn(tvCurrentScore)
        // Counts the shown number from 0 up to the final score.
        AnimtionLib.animateTextView(0, DrawView.currentScore,tvCurrentScore)
        val highScore=SharedPreUtils.getInstance(context!!).getInt(
            GamePlayFragment.SAVE_HIGH_SCORE,0)
        val tvBestScore=view.findViewById<TextView>(R.id.game_over_tvbestscore)
        // The comparison is strict, so a tie takes the else branch and stores the same value
        // again.
        if(highScore> DrawView.currentScore){
            // %05d pads to at least five digits: 420 shows as "Best : 00420", and longer numbers
            // are not cut.
            val str=String.format("%05d", highScore)
            tvBestScore.setText("Best : $str")
        }else{
            SharedPreUtils.getInstance(context!!).saveInt(
                GamePlayFragment.SAVE_HIGH_SCORE,DrawView.currentScore)
            val str=String.format("%05d",DrawView.currentScore)
            tvBestScore.setText("Best : $str")
        }
        if(SharedPreUtils.getInstance(context!!).getBoolean("changeTheme",true)){
            SharedPreUtils.getInstance(context!!).saveBoolean("changeTheme",true)
        }
        // Updates the second record under "savedHighScore", which is kept apart from
        // SAVE_HIGH_SCORE.
        saveScoreData(DrawView.currentScore)
        val btnPlay=view.findViewById<ImageView>(R.id.game_over_btnplay)
        val btnHome=view.findViewById<ImageView>(R.id.game_over_btnhome)
        val btnDanhGia=view.findViewById<ImageView>(R.id.game_over_btndanhgia)


        btnHome.setOnClickListener {
            buttonClickSound()
            // Pops back to the menu destination and keeps it (inclusive is false), which drops
            // every screen above it.
            findNavController().popBackStack(R.id.gameMenuFragment,false)
        }
        btnPlay.setOnClickListener {
            buttonClickSound()
            // Pops only this screen and returns to the previous destination on the back stack.
            findNavController().popBackStack()
        }

        btnDanhGia.setOnClickListener {
            buttonClickSound()
            GameUtils.showRateDialog(activity)
        }

        view.findViewById<View>(R.id.game_over_gamecenter).setOnClickListener {
            buttonClickSound()
        }


        // The play, home and rating buttons zoom in at 200, 500 and 800 ms.
        setAnimationIn(btnPlay,null,btnDanhGia,btnHome)
    }

    /**
     * Returns at once when sound is off. Otherwise it creates and starts a player for R.raw.hint
     * on a new thread and releases that player when playback completes.
     */
    fun buttonClickSound(){
        if (!GameConfig.isSoundOn) {
            return
        }
        Thread(Runnable {
            val mp= MediaPlayer.create(context,R.raw.hint)
            mp.start()
            mp.setOnCompletionListener { mp.release() }
        }).start()
    }

    /**
     * Saves the score only if it beats the stored value. The default of -1 means the first call
     * saves any score, including 0.
     */
    fun saveScoreData(score:Int){
        if(score>SharedPreUtils.getInstance(context!!).getInt("savedHighScore",-1)
        ){
            SharedPreUtils.getInstance(context!!).saveInt("savedHighScore",score)
        }

    }
    /**
     * Each delayed runnable loads its own zoom_in animation. The try wraps only the posting, so
     * the runnables run later, outside it.
     */
    private fun setAnimationIn(btnPlay: View, btnLast: View?, btnDanhGia: View, btnHome: View) {
        try {
            mHandler.postDelayed({
                val animation =
                    AnimationUtils.loadAnimation(activity!!, R.anim.zoom_in)
                btnPlay.startAnimation(animation)
            }, 200)
            mHandler.postDelayed({
                val animation =
                    AnimationUtils.loadAnimation(activity!!, R.anim.zoom_in)
                btnHome.startAnimation(animation)
            }, 500)
            mHandler.postDelayed({
                val animation =
                    AnimationUtils.loadAnimation(activity!!, R.anim.zoom_in)
                btnDanhGia.startAnimation(animation)
            }, 800)
            if (btnLast != null) mHandler.postDelayed({
                val animation =
                    AnimationUtils.loadAnimation(activity!!, R.anim.zoom_in)
                btnLast.startAnimation(animation)
            }, 1200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // The zoom-ins still waiting would run without an activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
