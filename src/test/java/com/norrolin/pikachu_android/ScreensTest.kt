/*
 * Robolectric tests of moving between the menu, theme choice, game and game-over screens. idle
 * advances the main looper's clock by a set time, which drives the exit animations, the round
 * timer and the navigations they end in, so every currentFragment check follows an idle long
 * enough for the step before it.
 */
package com.norrolin.pikachu_android

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.minotro.games.picachu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun setUp() = resetStandIns()

    @Test
    fun playAnimatesTheMenuOutThenOpensTheGame() {
        val activity = launchApp().get()
        activity.currentFragment().click(R.id.game_menu_btnplay)
        // Right after the click the menu is still showing while its exit animation runs; 600 ms
        // later the game has replaced it.
        assertTrue(activity.currentFragment() is GameMenuFragment)
        idle(Duration.ofMillis(600))
        assertTrue(activity.currentFragment() is GamePlayFragment)
    }

    @Test
    fun afterAGameOverPlayOffersThemeSelectionOnce() {
        val activity = launchApp().get()
        // With this flag set, play first asks whether to change the theme.
        SharedPreUtils.getInstance(activity).saveBoolean("changeTheme", true)
        activity.currentFragment().click(R.id.game_menu_btnplay)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.currentFragment() is ChooseThemeFragment)
        activity.onBackPressed()
        idle()
        // The second play goes straight to the game, so the question comes only once per flag.
        activity.currentFragment().click(R.id.game_menu_btnplay)
        idle(Duration.ofSeconds(1))
        assertTrue(activity.currentFragment() is GamePlayFragment)
    }

    @Test
    fun themeSelectionMovesTheTickAndTheGameUsesTheTheme() {
        val activity = launchApp().get()
        activity.currentFragment().click(R.id.game_menu_btngamecenter)
        val theme = activity.currentFragment() as ChooseThemeFragment
        // Gives the drawable resource of a tick image, or null when the image has none, which is
        // how a cleared tick is seen.
        fun tick(id: Int) = theme.requireView().findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId }
        assertEquals(R.drawable.icon_tick, tick(R.id.choose_theme_halloween_tick))
        theme.click(R.id.choose_theme_hoaqua)
        assertEquals(R.drawable.icon_tick, tick(R.id.choose_theme_hoaqua_tick))
        assertNull(tick(R.id.choose_theme_halloween_tick))
        // The fruit theme's item prefix is saved at once, before Done; the game later shows it in
        // DrawView.nameItem and in its background.
        assertEquals("fruit_", SharedPreUtils.getInstance(activity).getString("savenameitem", null))
        theme.click(R.id.choose_theme_btnDone)
        idle(Duration.ofSeconds(1))
        activity.currentFragment().click(R.id.game_menu_btnplay)
        idle(Duration.ofSeconds(3))
        val game = activity.currentFragment() as GamePlayFragment
        assertEquals("fruit_", DrawView.nameItem)
        val background = game.requireView().findViewById<android.view.View>(R.id.mainLayout).background
        assertEquals(R.drawable.fruit_bg_play_1, shadowOf(background).createdFromResId)
    }

    @Test
    fun gameOverCountsTheScoreKeepsTheBestAndLeadsOn() {
        val game = startGame()
        val activity = game.activity as MainActivity
        val prefs = SharedPreUtils.getInstance(activity)
        // Best is preset to 3; one matched pair scores 5, so game over must show 00005 and replace
        // the best.
        prefs.saveInt(GamePlayFragment.SAVE_HIGH_SCORE, 3)
        game.board.matchAPair()
        awaitRemoval()
        // With one life left, running the clock past a full round ends the game.
        DrawView.mLife = 1
        idle(Duration.ofMillis(GamePlayFragment.TIME_IN_ROUND + 1500L))
        val over = activity.currentFragment() as GameOverFragment
        idle(Duration.ofSeconds(1))
        fun text(id: Int) = over.requireView().findViewById<TextView>(id).text.toString()
        assertEquals("00005", text(R.id.game_over_tvcurrentscore))
        assertEquals("Best : 00005", text(R.id.game_over_tvbestscore))
        assertEquals(5, prefs.getInt(GamePlayFragment.SAVE_HIGH_SCORE, 0))
        // Game over sets the flag that makes the next play offer a theme change.
        assertTrue(prefs.getBoolean("changeTheme", false))
        over.click(R.id.game_over_btndanhgia)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.minotro.games.android.pikachunative", shadowOf(activity).nextStartedActivity.dataString)
        // play again: a new game
        over.click(R.id.game_over_btnplay)
        idle(Duration.ofSeconds(3))
        val again = activity.currentFragment() as GamePlayFragment
        // A new game starts from score 0 with a full board, 8 × 17 = 136 remaining.
        assertEquals(0, DrawView.currentScore)
        assertEquals(8 * 17, again.board.RemainingCount)
        // a lower score keeps the best; home, tapped as the screen appears, returns to the menu
        var best = ""
        // The callback reads the best score and taps home as soon as the game-over view exists.
        again.parentFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                if (f !is GameOverFragment) return
                best = v.findViewById<TextView>(R.id.game_over_tvbestscore).text.toString()
                v.findViewById<View>(R.id.game_over_btnhome).performClick()
            }
        }, false)
        DrawView.mLife = 1
        idle(Duration.ofMillis(GamePlayFragment.TIME_IN_ROUND + 2500L))
        // The second game scored 0, so the best stays 00005; the menu reads its own key, with -1
        // as default so an unwritten key fails.
        assertEquals("Best : 00005", best)
        assertTrue(activity.currentFragment() is GameMenuFragment)
        assertEquals(5, prefs.getInt("savedHighScore", -1)) // the menu keeps the score the game over kept
        // Home leads back to the menu without finishing the activity.
        assertFalse(activity.isFinishing)
    }
}
