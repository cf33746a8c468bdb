/*
 * Stores and reads settings in one private SharedPreferences file, with key names held as
 * constants. setParam and getParam choose the typed put or get call from the runtime class of the
 * value or default, so a key should be read back with a default of the type it was written with.
 */
package com.telterix.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtils {
    companion object {
        private val FILE_NAME = "telterix"
        val TOKEN = "token"
        val USER_ID = "userId"
        val FIRST_OPEN = "firstOpen"
        //市场列表 搜索词
        val ARTICLE_SEARCH = "articleSearch"
        val BUY_SEARCH = "buySearch"
        val SELL_SEARCH = "sellSearch"
        val MID = "mid"
        val GETUI_CLIENT = "getui"

        val GETUI_CLICK = "getuiClick"

        //是否是展示小红点
        val SHOW_INFO_POINT = "showInfoPoint"


        val TYPE_SELECT = "typeSelect"
        @JvmField val token = TOKEN
        @JvmField val userId = USER_ID
        val firstOpen = FIRST_OPEN
        val getuiClick = GETUI_CLICK
        val mid = MID
        /**
         * These getters return key names, not stored values.
         */
        fun getToken() = TOKEN
        fun getUserId() = USER_ID
        fun getShowInfoPoint() = SHOW_INFO_POINT
        fun getTypeSelect() = TYPE_SELECT

        //存储
        fun setParam(context: Context, key: String, value: Any) {
            // A Kotlin Int boxes to Integer, so 5 goes to putInt; a Double matches no branch, and
            // nothing is stored.
            val simpleName = value.javaClass.simpleName
            val sp: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            if (simpleName != null) {
                when (simpleName) {
                    "String" -> editor.putString(key, value as String)
                    "Integer" -> editor.putInt(key, value as Int)
                    "Boolean" -> editor.putBoolean(key, value as Boolean)
                    "Long" -> editor.putLong(key, value as Long)
                    "Float" -> editor.putFloat(key, value as Float)
                }
            }
            // commit writes synchronously before returning.
            editor.commit()
        }

        //获取
        fun getParam(context: Context, key: String, defaultValue: Any): Any? {
            // A default of 0 reads the key with getInt; a key stored as another type makes the
            // Android getter throw ClassCastException.
            val simpleName = defaultValue.javaClass.simpleName
            val sp: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            if (simpleName != null) {
                when (simpleName) {
                    "String" -> return sp.getString(key, defaultValue as String)
                    "Integer" -> return sp.getInt(key, defaultValue as Int)
                    "Boolean" -> return sp.getBoolean(key, defaultValue as Boolean)
                    "Long" -> return sp.getLong(key, defaultValue as Long)
                    "Float" -> return sp.getFloat(key, defaultValue as Float)
                }
            }
            // Reached for unsupported default types such as Double.
            return null
        }
    }
}
