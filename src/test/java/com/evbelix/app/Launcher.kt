package com.evbelix.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app (README's start command): Robolectric creates MainApplication from the manifest, this
 * starts MainActivity, prints what it shows and presses back. Surefire's default pattern leaves it out of
 * the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val component = activity.reactActivityDelegate.mainComponentName
    val theme = activity.resources.getResourceEntryName(activity.themeResId)
    println("${activity.title} shows component \"$component\" with theme $theme")

    activity.onBackPressed()
    val outcome = if (shadowOf(activity).isTaskMovedToBack) "task moved to back" else "finishing=${activity.isFinishing}"
    println("Back pressed: $outcome")
  }
}
