package com.norrolin.pikachu_android

/**
 * Settings shared by every screen. They are fields so that DrawView.java reads them directly.
 */
object GameConfig {
    @JvmField
    var isSoundOn = true

    /** Picks the "bg_play_", "bg_card_" and "focus_" art of the theme, e.g. "animal_bg_card_1". */
    @JvmField
    var backgroundType = 1
}
