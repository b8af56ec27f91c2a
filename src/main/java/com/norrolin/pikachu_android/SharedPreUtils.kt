package com.norrolin.pikachu_android

import android.content.Context
import android.content.SharedPreferences

/**
 * The game's saved settings and progress, all kept in one SharedPreferences file.
 */
class SharedPreUtils private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, defValue: Int) = prefs.getInt(key, defValue)

    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    companion object {
        private const val PREFS_NAME = "pikachu_prefs"

        fun getInstance(context: Context) = SharedPreUtils(context.applicationContext)
    }
}
