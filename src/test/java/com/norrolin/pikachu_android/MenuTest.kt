/*
 * Robolectric tests that launch MainActivity, press menu buttons and check the outcome through
 * shadows: the sound switch saved under "savesound" and read by the next launch and by the game
 * screen, the store intents, the reminder alarm set when the menu is left, and the promoted app
 * taken from NotificationsHelper. Animations, handlers and navigation run only when idle advances
 * the main looper, so each check after a delayed step follows an idle call. NotificationsHelper
 * and BillingClient keep state in statics, so setUp calls resetStandIns before each test.
 */
package com.norrolin.pikachu_android

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import com.minotro.games.picachu.R
import com.norrolin.vdframework_android.notification.Notification
import com.norrolin.vdframework_android.notification.NotificationsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Before
    fun setUp() = resetStandIns()

    @Test
    fun soundSwitchIsSavedAndReadOnTheNextStartAndByTheGame() {
        val menu = launchApp(soundOn = null).get().currentFragment()
        val button = menu.requireView().findViewById<ImageView>(R.id.game_menu_btnsound)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Registered after the launch, so only players created from here on are collected; the
        // click creates exactly one, which is why a single state is expected.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        menu.click(R.id.game_menu_btnsound)
        // the click sound, played with the sound still on, is released once it ends
        idle(Duration.ofSeconds(1))
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
        // The click turned the sound off: the button shows the mute drawable and the preference
        // holds false; getBoolean gets true as its default, so a key that was never written fails
        // the check.
        assertEquals(R.drawable.btn_menu_mute, shadowOf(button.drawable).createdFromResId)
        assertFalse(SharedPreUtils.getInstance(menu.requireContext()).getBoolean("savesound", true))
        // The in-memory flag is forced back on, so the second launch can end with it false only by
        // reading the saved preference.
        GameConfig.isSoundOn = true
        val next = launchApp(soundOn = null).get().currentFragment()
        assertFalse(GameConfig.isSoundOn)
        val nextButton = next.requireView().findViewById<ImageView>(R.id.game_menu_btnsound)
        assertEquals(R.drawable.btn_menu_mute, shadowOf(nextButton.drawable).createdFromResId)
        // The game screen comes only after the menu's exit animation and navigation, which three
        // seconds of idle time cover; its own sound button must then show the mute image too.
        next.click(R.id.game_menu_btnplay)
        idle(Duration.ofSeconds(3))
        val game = (next.activity as MainActivity).currentFragment()
        val gameButton = game.requireView().findViewById<ImageView>(R.id.pikachu_btn_sound)
        assertEquals(R.drawable.btn_mute_new, shadowOf(gameButton.drawable).createdFromResId)
    }

    @Test
    fun rateOpensThisAppsStorePage() {
        val activity = launchApp().get()
        // Rating asks first in a dialog; only the positive answer starts the ACTION_VIEW intent
        // for this app's store details page.
        activity.currentFragment().click(R.id.game_menu_btndanhgia)
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.minotro.games.android.pikachunative", intent.dataString)
    }

    @Test
    fun moreGamesCoversTheMenuAndCloses() {
        val activity = launchApp().get()
        activity.currentFragment().click(R.id.game_menu_btnmoregame)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The overlay is added as the last child of the activity's content frame, above the menu,
        // and fills it in both directions.
        val overlay = content.getChildAt(content.childCount - 1) as LayoutMoreGames
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.layoutParams.height)
        overlay.findViewById<android.view.View>(R.id.btn_more_games_open).performClick()
        assertEquals("market://search?q=pub:Minotro%20Games", shadowOf(activity).nextStartedActivity.dataString)
        // Close removes the overlay, which is checked by finding no LayoutMoreGames left among the
        // content's children.
        overlay.findViewById<android.view.View>(R.id.btn_more_games_close).performClick()
        assertTrue((0 until content.childCount).none { content.getChildAt(it) is LayoutMoreGames })
    }

    @Test
    fun leavingTheMenuSchedulesTheReminderThatOpensTheApp() {
        val controller = launchApp()
        val activity = controller.get()
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Pausing and stopping schedules one alarm about three days on: INTERVAL_DAY is 86,400,000
        // ms, so the target is now plus 259,200,000 ms, and a minute of slack covers the time
        // between scheduling and this read.
        controller.pause().stop()
        val alarm = alarms.peekNextScheduledAlarm()!!
        val inThreeDays = System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY
        assertTrue(Math.abs(alarm.triggerAtTime - inThreeDays) < 60_000)
        // Returning to the foreground cancels the pending alarm; stopping again schedules a fresh
        // one, which is then fired.
        controller.restart().resume()
        assertNull(alarms.peekNextScheduledAlarm())
        controller.pause().stop()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // idle runs what the fired alarm posted; exactly one notification must result, and its
        // content PendingIntent must open MainActivity.
        idle()
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun promotedAppShowsAtOnceAndOpensOnTap() {
        // The offer exists before launch, so img_more_app is clickable as soon as the menu shows.
        NotificationsHelper.getInstance().offer(Notification("file:///promo.png", "market://details?id=promoted.game"))
        val activity = launchApp().get()
        activity.currentFragment().click(R.id.img_more_app)
        assertEquals("market://details?id=promoted.game", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun promotedAppArrivingLaterShowsThroughTheObserver() {
        val activity = launchApp().get()
        val image = activity.currentFragment().requireView().findViewById<ImageView>(R.id.img_more_app)
        assertFalse(image.hasOnClickListeners())
        NotificationsHelper.getInstance().offer(Notification("file:///promo.png", "market://details?id=promoted.game"))
        // Calling onGetConfigSuccess directly does what NotificationsHelper.onStart posts to its
        // delegate; idle then lets the observer attach the link to the same image view.
        activity.onGetConfigSuccess(true)
        idle()
        image.performClick()
        assertEquals("market://details?id=promoted.game", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun directionsCarryTheirActionIds() {
        // Each generated direction must carry the same action id as the navigation graph, for
        // every route from the menu, game over, pause and play screens.
        assertEquals(R.id.action_gameMenu_to_gamePlay, GameMenuFragmentDirections.actionGameMenuToGamePlay().actionId)
        assertEquals(R.id.action_gameMenu_to_chooseTheme, GameMenuFragmentDirections.actionGameMenuToChooseTheme().actionId)
        assertEquals(R.id.action_gameMenu_to_shop, GameMenuFragmentDirections.actionGameMenuToShop().actionId)
        assertEquals(R.id.action_gameMenu_to_moreGame, GameMenuFragmentDirections.actionGameMenuToMoreGame().actionId)
        assertEquals(R.id.action_gameOver_to_moreGame, GameOverFragmentDirections.actionGameOverToMoreGame().actionId)
        assertEquals(R.id.action_gamePause_to_chooseTheme, GamePauseFragmentDirections.actionGamePauseToChooseTheme().actionId)
        assertEquals(R.id.action_gamePause_to_shop, GamePauseFragmentDirections.actionGamePauseToShop().actionId)
        assertEquals(R.id.action_gamePause_to_moreGame, GamePauseFragmentDirections.actionGamePauseToMoreGame().actionId)
        assertEquals(R.id.action_gamePlay_to_gamePause, GamePlayFragmentDirections.actionGamePlayToGamePause().actionId)
        assertEquals(R.id.action_gamePlay_to_gameOver, GamePlayFragmentDirections.actionGamePlayToGameOver().actionId)
        assertEquals(R.id.action_gamePlay_to_shop, GamePlayFragmentDirections.actionGamePlayToShop().actionId)
    }
}
