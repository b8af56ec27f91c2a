/*
 * Creates navigation actions from the play screen to pause, game-over and shop. Each call returns
 * a new ActionOnlyNavDirections that carries just the action id, with no arguments.
 */
package com.norrolin.pikachu_android

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.minotro.games.picachu.R

class GamePlayFragmentDirections private constructor() {
  companion object {
    fun actionGamePlayToGamePause(): NavDirections =
        ActionOnlyNavDirections(R.id.action_gamePlay_to_gamePause)

    fun actionGamePlayToGameOver(): NavDirections =
        ActionOnlyNavDirections(R.id.action_gamePlay_to_gameOver)

    fun actionGamePlayToShop(): NavDirections = ActionOnlyNavDirections(R.id.action_gamePlay_to_shop)
  }
}
