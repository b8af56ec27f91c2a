package com.norrolin.pikachu_android

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.minotro.games.picachu.R
import com.norrolin.vdframework_android.notification.NotificationsHelper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The app that launchApp started last. */
lateinit var app: ActivityController<MainActivity>

/** Starts the app from the manifest's launcher intent, as the launcher does. */
fun launchApp(soundOn: Boolean? = true): ActivityController<MainActivity> {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    // Statics live as long as the process, and the host drops queued frames between tests: each
    // test starts as a new process would.
    DrawView.canSelect = true
    com.nineoldandroids.animation.ValueAnimator.clearAllAnimations()
    GamePlayFragment.isHint = false
    val context = RuntimeEnvironment.getApplication()
    if (soundOn != null) SharedPreUtils.getInstance(context).saveBoolean("savesound", soundOn)
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    val controller = Robolectric.buildActivity(activityClass, intent).setup()
    app = controller
    idle(Duration.ofSeconds(3))
    return controller
}

/** Clears what the stand-ins keep for a test. */
fun resetStandIns() {
    BillingClient.owned.clear()
    BillingClient.approvePurchases = false
    NotificationsHelper.getInstance().offer(null)
}

/** The dialog shown last, answered with [button]. */
fun answerLatestDialog(button: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    idle()
}

fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

fun MainActivity.currentFragment(): Fragment {
    val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    return host.childFragmentManager.primaryNavigationFragment!!
}

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
    idle()
}

/** Launches the app with the sound off and taps Play. */
fun startGame(): GamePlayFragment {
    val menu = launchApp(soundOn = false).get().currentFragment()
    menu.click(R.id.game_menu_btnplay)
    idle(Duration.ofSeconds(3))
    return (menu.activity as MainActivity).currentFragment() as GamePlayFragment
}

val GamePlayFragment.board get() = mapview.getChildAt(0) as DrawView

/** Taps the card in matrix column [col] and row [row], both counted from 1 inside the border. */
fun DrawView.tap(col: Int, row: Int) {
    val x = DrawView.width - (DrawView.GameWidth + 1 - col) * DrawView.CardSizeW + DrawView.CardSizeW / 2f
    val y = (row - 1) * DrawView.CardSizeH + DrawView.CardSizeH / 2f
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
}

/** Taps a pair that hintGame finds joinable; hintGame spends no hint by itself. */
fun DrawView.matchAPair(): Int {
    check(hintGame())
    val type = CardMatrix[CardY][CardX]
    val (x1, y1, x2, y2) = listOf(CardX, CardY, CurX, CurY)
    tap(x1, y1)
    tap(x2, y2)
    return type
}

/** Waits for the thread that removes a matched pair after showing its path. */
fun awaitRemoval() {
    Thread.sleep(450)
    repeat(60) { if (!DrawView.canSelect) Thread.sleep(50) }
    Thread.sleep(50) // the thread's last writes follow the unlock
    idle()
}

/** Lays out the board: [cards] maps (column, row) to a card type, every other cell is empty. */
fun DrawView.setBoard(cards: Map<Pair<Int, Int>, Int>) {
    for (row in CardMatrix) row.fill(-1)
    for (t in MatrixCardCreate.indices) MatrixCardCreate[t] = CardPikachuData(t)
    CardCountExist.fill(0)
    for ((cell, type) in cards) {
        CardMatrix[cell.second][cell.first] = type
        MatrixCardCreate[type].add((cell.second - 1) * DrawView.GameWidth + cell.first - 1)
        CardCountExist[type]++
    }
    RemainingCount = cards.size
}

/** Every cell of the board, as setBoard takes it, holding [type]. */
fun fullBoard(type: (col: Int, row: Int) -> Int) =
    (1..DrawView.GameHight).flatMap { r -> (1..DrawView.GameWidth).map { c -> (c to r) to type(c, r) } }.toMap()

/** The type lists, their counts and RemainingCount agree with the cards on the board. */
fun DrawView.assertListsMatchBoard() {
    val w = DrawView.GameWidth
    val cells = 0 until DrawView.GameHight * w
    for (t in MatrixCardCreate.indices) {
        val onBoard = cells.filter { CardMatrix[it / w + 1][it % w + 1] == t }.toSet()
        assertEquals("type $t", onBoard, MatrixCardCreate[t].listPosition.toSet())
        assertEquals("type $t", onBoard.size, MatrixCardCreate[t].count)
    }
    assertEquals(cells.count { CardMatrix[it / w + 1][it % w + 1] != -1 }, RemainingCount)
}
