/*
 * Builds navigation actions that lead away from the game menu. Each companion function wraps one
 * action id from R in an ActionOnlyNavDirections, which carries no arguments, for use with a
 * NavController. The private constructor leaves the companion functions as the only way in.
 */
package com.norrolin.pikachu_android

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.minotro.games.picachu.R

class GameMenuFragmentDirections private constructor() {
    companion object {
        fun actionGameMenuToGamePlay(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_gameMenu_to_gamePlay)
        }

        fun actionGameMenuToChooseTheme(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_gameMenu_to_chooseTheme)
        }

        fun actionGameMenuToShop(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_gameMenu_to_shop)
        }

        fun actionGameMenuToMoreGame(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_gameMenu_to_moreGame)
        }
    }
}
