/*
 * Creates the game-over screen's only navigation action, which opens the more-games destination
 * without arguments.
 */
package com.norrolin.pikachu_android

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.minotro.games.picachu.R

class GameOverFragmentDirections private constructor() {
  companion object {
    fun actionGameOverToMoreGame(): NavDirections = ActionOnlyNavDirections(R.id.action_gameOver_to_moreGame)
  }
}
