/*
 * Applies a chosen language to the app's resources, resolving short codes through a fixed table
 * with fallbacks to the device locale or the application's default locale. changeAppLanguage
 * rewrites the current Resources configuration in place. attachBaseContext, on Android N and
 * later, instead returns a new context carrying the locale. Both resolve codes through
 * getLocaleByLanguage.
 */
package com.calrezo.SmartFire.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils

import com.calrezo.SmartFire.MyApplication

import java.util.Locale

object AppLanguageUtils {

    /**
     * Keys are the accepted codes; "zh" and "zh_CN" both resolve to simplified Chinese.
     */
    private val mAllLanguages = object : HashMap<String, Locale>(5) {
        init {
            put("zh", Locale.SIMPLIFIED_CHINESE)
            put("en", Locale.ENGLISH)
            put("ru", Locale("ru"))
            put("fr", Locale.FRANCE)
            put("zh_CN", Locale.SIMPLIFIED_CHINESE)
        }
    }

    /**
     * 手动设置切换当前语言
     *
     * @param newLanguage
     * 语言缩写
     */
    fun changeAppLanguage(context: Context, newLanguage: String) {
        // "default" bypasses the table and uses the application's default locale.
        var locale = if ("default" == newLanguage) MyApplication.myApplication.defaultLocale else getLocaleByLanguage(
            newLanguage
        )
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun isSupportLanguage(language: String): Boolean {
        return mAllLanguages.containsKey(language)
    }

    fun getSupportLanguage(language: String): String {
        return if (!isSupportLanguage(language)) "default" else language
    }

    fun getLocaleByLanguage(language: String): Locale? {
        if (isSupportLanguage(language)) {
            return mAllLanguages[language]
        }
        // For an unknown code, if the device locale shares a language with any table entry, the
        // device locale is returned whole, so "de" on a zh_TW device yields zh_TW.
        val currentLocale = Locale.getDefault()
        for (lang in mAllLanguages.keys) {
            val locale = mAllLanguages[lang]
            if (TextUtils.equals(locale!!.language, currentLocale.language)) {
                return currentLocale
            }
        }
        return MyApplication.myApplication.defaultLocale
    }


    // 仅在 Android N 及以上更新配置上下文
    fun attachBaseContext(context: Context, language: String): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) updateResources(context, language) else context
    }

    private fun updateResources(context: Context, language: String): Context {
        try {
            val locale = getLocaleByLanguage(language)
            val resources: Resources = context.resources
            val configuration: Configuration = resources.configuration
            configuration.setLocale(locale)
            // If the locale is null this throws, and the catch returns the unchanged context.
            configuration.setLocales(LocaleList(locale!!))
            return context.createConfigurationContext(configuration);
        } catch (e: Exception) {
            return context
        }
    }

    fun getAppLanguage(context: Context): String {
        // "default" is returned when no code has been saved under the "language" key.
        return context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", "default")!!
    }
}
