/*
 * Launches the app and checks that MainActivity opens on the menu fragment with its title,
 * buttons, ad slot and promo image in place, and that the play button already has an animation
 * attached.
 */
package com.norrolin.pikachu_android

import com.minotro.games.picachu.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsMainActivityShowingTheMenu() {
        val activity = launchApp().get()
        val menu = activity.currentFragment()
        assertTrue(menu is GameMenuFragment)
        // findViewById gives null for any id missing from the inflated layout, which assertNotNull
        // turns into a failure.
        for (id in intArrayOf(
            R.id.game_menu_title, R.id.game_menu_btnplay, R.id.game_menu_btngamecenter, R.id.game_menu_btnmoregame,
            R.id.game_menu_btnsound, R.id.game_menu_btndoianh, R.id.game_menu_btndanhgia, R.id.btn_shop,
            R.id.layout_ads, R.id.img_more_app
        )) assertNotNull(menu.requireView().findViewById(id))
        // the play button's pulse follows the bounce-in
        assertTrue(shadowOf(menu.requireView().findViewById<android.view.View>(R.id.game_menu_btnplay)).animations.isNotEmpty())
    }
}
