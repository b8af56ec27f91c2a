/*
 * Creates navigation actions from the pause screen to choose-theme, shop and more-games. Each call
 * returns a new ActionOnlyNavDirections that carries just the action id, with no arguments.
 */
package com.norrolin.pikachu_android

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.minotro.games.picachu.R

class GamePauseFragmentDirections private constructor() {
  companion object {
    fun actionGamePauseToChooseTheme(): NavDirections =
        ActionOnlyNavDirections(R.id.action_gamePause_to_chooseTheme)

    fun actionGamePauseToShop(): NavDirections = ActionOnlyNavDirections(R.id.action_gamePause_to_shop)

    fun actionGamePauseToMoreGame(): NavDirections =
        ActionOnlyNavDirections(R.id.action_gamePause_to_moreGame)
  }
}
