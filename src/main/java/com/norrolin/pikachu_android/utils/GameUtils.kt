package com.norrolin.pikachu_android.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.minotro.games.picachu.BuildConfig
import com.minotro.games.picachu.R
import com.norrolin.pikachu_android.SharedPreUtils

/**
 * The dialogs the menu and game-over screens open.
 */
object GameUtils {
    /** Asks for a rating; its confirm opens this app's page on the store. */
    fun showRateDialog(context: Context?) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID))
                )
            }
            .setNegativeButton(R.string.later, null)
            .show()
    }

    /**
     * Invites the player to change the theme; [listener] is the confirm. A game over sets
     * "changeTheme"; showing the dialog clears it, so the next Play starts a game.
     */
    fun showChangeThemeDialog(context: Context?, listener: DialogInterface.OnClickListener) {
        context ?: return
        SharedPreUtils.getInstance(context).saveBoolean("changeTheme", false)
        AlertDialog.Builder(context)
            .setTitle(R.string.change_theme_title)
            .setMessage(R.string.change_theme_message)
            .setPositiveButton(R.string.change_theme_ok, listener)
            .setNegativeButton(R.string.later, null)
            .show()
    }
}
