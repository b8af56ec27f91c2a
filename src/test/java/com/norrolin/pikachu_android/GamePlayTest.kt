package com.norrolin.pikachu_android

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.minotro.games.picachu.R
import com.norrolin.pikachu_android.utils.GlobalTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamePlayTest {
    @Before
    fun setUp() = resetStandIns()

    private fun GamePlayFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun GamePlayFragment.prefs() = SharedPreUtils.getInstance(requireContext())

    @Test
    fun playDealsABoardSizedToTheMapWithBannerAndTimer() {
        val game = startGame()
        val board = game.board
        assertEquals(8, DrawView.GameHight)
        assertEquals(game.mapview.height / 8, DrawView.CardSizeH)
        assertEquals(17, DrawView.GameWidth)
        board.assertListsMatchBoard()
        assertEquals(8 * 17, board.RemainingCount)
        // every type dealt four times, SO_CAP pairs of them side by side
        assertTrue(board.MatrixCardCreate.all { it.count == 4 })
        val m = board.CardMatrix
        val sideBySide = (1..8).sumOf { r -> (1..17).count { c -> m[r][c] == m[r][c + 1] || m[r][c] == m[r + 1][c] } }
        assertTrue(sideBySide >= GlobalTest.SO_CAP && GlobalTest.SO_CAP == 14)
        val banner = game.requireView().findViewById<LayoutLevel>(R.id.layout_level)
        assertEquals("Level 1", banner.text.toString())
        val timer = game.requireView().findViewById<ProgressBar>(R.id.progressBar)
        idle(Duration.ofSeconds(3))
        assertEquals(android.view.View.GONE, banner.visibility)
        assertTrue(timer.progress in 1..999)
    }

    @Test
    fun matchingAPairScoresDrawsItsPathAndRemovesItAfter400ms() {
        val game = startGame()
        val board = game.board
        val type = board.matchAPair()
        assertFalse(DrawView.canSelect)
        assertEquals(5, DrawView.currentScore)
        assertEquals("+5", game.text(R.id.tvScorePlus))
        assertEquals(4, board.MatrixCardCreate[type].count)
        awaitRemoval()
        assertEquals(2, board.MatrixCardCreate[type].count)
        assertEquals(8 * 17 - 2, board.RemainingCount)
        board.assertListsMatchBoard()
        // a second match within the combo window scores one more
        board.matchAPair()
        assertEquals(5 + 6, DrawView.currentScore)
        awaitRemoval()
        idle(Duration.ofSeconds(1))
        assertEquals("00011", game.text(R.id.tvScore))
    }

    @Test
    fun routesTakeAtMostTwoTurnsAndMayUseTheBorder() {
        val board = startGame().board
        // every cell holds a card; only the pair of type 0 and the cells named empty are not blockers
        val blockers = fullBoard { c, r -> 1 + (c + r * 17) % 33 }
        // the top row's cards 1 and 3 join above the board, round the card between them
        board.setBoard(blockers + mapOf((1 to 1) to 0, (3 to 1) to 0))
        board.tap(1, 1)
        board.tap(3, 1)
        assertEquals(5, DrawView.currentScore)
        awaitRemoval()
        assertEquals(-1, board.CardMatrix[1][1])
        // (2,2) to (4,4) through (3,2), (3,3), (3,4): right, down, down, right - two turns
        val pair = mapOf((2 to 2) to 0, (4 to 4) to 0)
        board.setBoard(blockers + pair - listOf(3 to 2, 3 to 3, 3 to 4))
        board.tap(2, 2)
        board.tap(4, 4)
        assertFalse(DrawView.canSelect)
        awaitRemoval()
        assertEquals(-1, board.CardMatrix[4][4])
        // through (3,2), (3,3), (4,3) instead: right, down, right, down - three turns, no match
        board.setBoard(blockers + pair - listOf(3 to 2, 3 to 3, 4 to 3))
        val score = DrawView.currentScore
        board.tap(2, 2)
        board.tap(4, 4)
        assertTrue(DrawView.canSelect)
        assertFalse(board.CardSelected)
        assertEquals(score, DrawView.currentScore)
        assertEquals(0, board.CardMatrix[4][4])
    }

    @Test
    fun unequalCardsDropTheSelectionAndTheCombo() {
        val board = startGame().board
        board.matchAPair()
        awaitRemoval()
        val first = board.CardMatrix[1][1]
        val other = (1..17).first { board.CardMatrix[2][it] != first && board.CardMatrix[2][it] != -1 }
        board.tap(1, 1)
        assertTrue(board.CardSelected)
        board.tap(other, 2)
        assertFalse(board.CardSelected)
        assertEquals(5, DrawView.currentScore)
        // the combo starts again: the next pair scores 4 + 1
        board.matchAPair()
        assertEquals(5 + 5, DrawView.currentScore)
        awaitRemoval()
    }

    @Test
    fun everyLevelsShiftingRuleKeepsThePositionListsRight() {
        val board = startGame().board
        for (level in 1..8) {
            board.Level = level
            repeat(6) {
                board.matchAPair()
                awaitRemoval()
                board.assertListsMatchBoard()
            }
        }
    }

    @Test
    fun reshuffleKeepsTheCardsAndEmptyCellsUntilAPairJoins() {
        val board = startGame().board
        // a 2 x 2 checkerboard: each pair needs three turns
        val stuck = mapOf((5 to 4) to 0, (6 to 5) to 0, (6 to 4) to 1, (5 to 5) to 1)
        board.setBoard(stuck)
        assertFalse(board.checkExistDuongDi())
        assertFalse(board.hintGame())
        board.resetMap()
        assertTrue(board.checkExistDuongDi())
        assertEquals(listOf(0, 0, 1, 1), stuck.keys.map { board.CardMatrix[it.second][it.first] }.sorted())
        board.assertListsMatchBoard()
    }

    @Test
    fun clearingTheBoardStartsTheNextLevelWithAHintAndALifeBack() {
        val game = startGame()
        val board = game.board
        board.Level = 2
        DrawView.mLife = 2
        game.setHint(1)
        board.setBoard(mapOf((1 to 1) to 0, (2 to 1) to 0))
        board.tap(1, 1)
        board.tap(2, 1)
        awaitRemoval()
        assertEquals(3, board.Level)
        assertEquals(8 * 17, board.RemainingCount)
        val banner = game.requireView().findViewById<LayoutLevel>(R.id.layout_level)
        assertEquals("Level 4", banner.text.toString())
        assertTrue(game.requireView().findViewById<ProgressBar>(R.id.progressBar).progress >= 995)
        assertEquals(2, DrawView.mHint)
        assertEquals(3, DrawView.mLife)
        assertEquals(3, game.prefs().getInt("levelplay", 0))
        // a pause while the banner shows still hides it
        app.pause().resume()
        idle(Duration.ofSeconds(3))
        assertEquals(android.view.View.GONE, banner.visibility)
    }

    @Test
    fun hintShowsAJoinablePairAndSpendsOneThenOffersVideos() {
        val game = startGame()
        game.click(R.id.pikachu_btn_hint)
        val board = game.board
        assertEquals(board.CardMatrix[board.CardY][board.CardX], board.CardMatrix[board.CurY][board.CurX])
        assertEquals(2, DrawView.mHint)
        assertEquals("2", game.text(R.id.pikachu_btn_hint_number))
        assertEquals(2, game.prefs().getInt("savehint", 3))
        // the button pulses every 30 s
        val pulses = shadowOf(game.btnHint).animations.size
        idle(Duration.ofSeconds(31))
        assertEquals(pulses + 1, shadowOf(game.btnHint).animations.size)
        // at 0 hints the rewarded video is offered; none is loaded here
        game.setHint(0)
        game.click(R.id.pikachu_btn_hint)
        assertEquals(0, DrawView.mHint)
        assertEquals("Rewarded ads is not ready. Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun boomClearsTheSelectedTypeAndSpendsABoom() {
        val game = startGame()
        val board = game.board
        check(board.hintGame())
        val type = board.CardMatrix[board.CardY][board.CardX]
        board.tap(board.CardX, board.CardY)
        game.click(R.id.pikachu_btn_change_screen)
        assertTrue(board.CardMatrix.none { row -> row.contains(type) })
        assertEquals(8 * 17 - 4, board.RemainingCount)
        board.assertListsMatchBoard()
        assertEquals(2, game.prefs().getInt("key_boom", 3))
        assertEquals("2", game.text(R.id.pikachu_btn_boom_number))
        // a boom waits while a matched pair is being removed
        board.matchAPair()
        game.click(R.id.pikachu_btn_change_screen)
        assertEquals(2, game.prefs().getInt("key_boom", 3))
        awaitRemoval()
        board.assertListsMatchBoard()
        // none left: the rewarded video is offered, none is loaded here
        game.prefs().saveInt("key_boom", 0)
        board.tap(1, 1)
        game.click(R.id.pikachu_btn_change_screen)
        assertEquals("Rewarded ads is not ready. Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun timeRunningOutCostsALifeThenEndsTheGame() {
        val game = startGame()
        val board = game.board
        val first = board.CardMatrix.map { it.clone() }
        idle(Duration.ofMillis(GamePlayFragment.TIME_IN_ROUND + 1500L))
        assertEquals(2, DrawView.mLife)
        assertFalse(game.requireView().findViewById<android.widget.CheckBox>(R.id.cbLife3).isChecked)
        assertNotEquals(first, board.CardMatrix.toList())
        assertEquals(8 * 17, board.RemainingCount)
        assertEquals("Level 1", game.requireView().findViewById<LayoutLevel>(R.id.layout_level).text.toString())
        DrawView.mLife = 1
        idle(Duration.ofMillis(GamePlayFragment.TIME_IN_ROUND + 1500L))
        assertTrue((game.activity as MainActivity).currentFragment() is GameOverFragment)
        assertEquals("", game.prefs().getString("mapplay", null))
    }

    @Test
    fun pauseSavesTheGameAndPlayResumesIt() {
        val game = startGame()
        game.board.matchAPair()
        awaitRemoval()
        // a frame is drawn, which saves the board
        val decor = game.requireActivity().window.decorView
        decor.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)))
        val saved = game.board.CardMatrix.map { it.clone().toList() }
        val activity = game.activity as MainActivity
        game.click(R.id.pikachu_btnBoom)
        val menu = activity.currentFragment()
        assertTrue(menu is GameMenuFragment)
        assertTrue(SharedPreUtils.getInstance(activity).getInt(GamePlayFragment.SAVE_PROGRESS, 0) in 1..999)
        menu.click(R.id.game_menu_btnplay)
        // leaving the app before the board is laid out stops the hint button's pulse
        while (activity.currentFragment() !is GamePlayFragment) shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        app.pause().stop()
        val hint = (activity.currentFragment() as GamePlayFragment).btnHint
        idle(Duration.ofSeconds(31))
        assertTrue(shadowOf(hint).animations.isEmpty())
        app.restart().resume()
        idle(Duration.ofSeconds(3))
        val resumed = activity.currentFragment() as GamePlayFragment
        assertEquals(saved, resumed.board.CardMatrix.map { it.toList() })
        assertEquals(5, DrawView.currentScore)
        assertEquals("00005", resumed.text(R.id.tvScore))
        assertEquals(3, DrawView.mLife)
        resumed.board.assertListsMatchBoard()
        // pausing in the second after time runs out returns to the menu
        val timer = resumed.requireView().findViewById<ProgressBar>(R.id.progressBar)
        while (timer.progress > 10) idle(Duration.ofMillis(100))
        while (timer.progress > 0) shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        resumed.click(R.id.pikachu_btnBoom)
        idle(Duration.ofSeconds(1))
        assertTrue(activity.currentFragment() is GameMenuFragment)
    }

    @Test
    fun aSaveOfAnotherBoardSizeIsDiscarded() {
        val game = startGame()
        game.prefs().saveString("mapplay", "1 1 2 2")
        game.prefs().saveInt("currentscore", 40)
        val activity = game.activity as MainActivity
        game.click(R.id.pikachu_btnBoom)
        activity.currentFragment().click(R.id.game_menu_btnplay)
        idle(Duration.ofSeconds(3))
        val fresh = activity.currentFragment() as GamePlayFragment
        assertEquals(0, DrawView.currentScore)
        assertEquals(8 * 17, fresh.board.RemainingCount)
    }

    @Test
    fun inGameSoundSwitchMutesAndUnmutes() {
        val game = startGame()
        val button = game.requireView().findViewById<ImageView>(R.id.pikachu_btn_sound)
        game.click(R.id.pikachu_btn_sound)
        assertTrue(GameConfig.isSoundOn)
        assertEquals(R.drawable.btn_volum_new, shadowOf(button.drawable).createdFromResId)
        game.click(R.id.pikachu_btn_sound)
        assertFalse(GameConfig.isSoundOn)
        assertEquals(R.drawable.btn_mute_new, shadowOf(button.drawable).createdFromResId)
        assertFalse(game.prefs().getBoolean("savesound", true))
    }
}
