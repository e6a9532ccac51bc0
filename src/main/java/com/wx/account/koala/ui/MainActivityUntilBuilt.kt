package com.wx.account.koala.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Holds MainActivity's name for the alarm's show-intent (AlarmHelper.createMainPendingIntent) until
 * MainActivity.kt is in the build; then this file and its sourceDir line in pom.xml go.
 */
class MainActivity : AppCompatActivity()
