/*
 * Turns CommonRepository's callback-based theme requests into suspend functions, each suspending
 * until its callback object resumes the continuation with a Result.
 */
package com.ch999.user.viewmodel

import androidx.lifecycle.ViewModel
import com.ch999.jiujibase.data.ThemeSettingBean
import com.ch999.jiujibase.request.CommonRepository
import kotlin.coroutines.suspendCoroutine

class ThemeSettingViewModel : ViewModel() {
    private val repository by lazy { CommonRepository() }

    suspend fun getTheme(): Result<ThemeSettingBean> {
        return suspendCoroutine { repository.getTheme(ThemeCallback(it)) }
    }
    suspend fun saveTheme(type: Int): Result<String?> {
        return suspendCoroutine { repository.saveTheme(type, SaveThemeCallback(it)) }
    }
}
