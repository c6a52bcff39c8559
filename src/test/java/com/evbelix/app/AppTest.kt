/*
 * Robolectric tests of start-up: MainApplication's onCreate, MainActivity's delegate chain, back
 * presses on two SDK levels, configuration changes and the native library's registration of
 * PoseLandmarker. A listener records into seen what Expo's ApplicationLifecycleDispatcher forwards
 * to it. The @After step takes it out of the dispatcher's shared list, which otherwise outlives
 * the test instance.
 */
package com.evbelix.app

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.NitroModulesPackage
import com.jalderix.nitro.visioncamerapose.HybridPoseLandmarker
import com.jalderix.nitro.visioncamerapose.VisionCameraPoseOnLoad
import com.jalderix.nitro.visioncamerapose.VisionCameraPosePackage
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ApplicationLifecycleListener
import expo.modules.ReactActivityDelegateWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /**
   * Robolectric has already built this application and run its onCreate before each test, so a
   * test's own onCreate call is a second run.
   */
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val seen = ArrayList<Any>()
  private val listener = object : ApplicationLifecycleListener {
    override fun onCreate(application: Application) { seen += application }

    override fun onConfigurationChanged(newConfig: Configuration) { seen += newConfig }
  }

  @After
  fun removeListener() {
    ApplicationLifecycleDispatcher.listeners -= listener
  }

  private fun startMainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  @Test
  fun appStartSetsReleaseLevelLoadsReactNativeAndTellsExpo() {
    // Added after that first run, so seen gets only the application from this call.
    ApplicationLifecycleDispatcher.listeners += listener
    // Set to CANARY first, so the STABLE check below shows that onCreate itself writes the level.
    DefaultNewArchitectureEntryPoint.releaseLevel = ReleaseLevel.CANARY
    app.onCreate()
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
    assertEquals(listOf(app), seen)
    assertEquals(
      listOf(NitroModulesPackage::class.java, VisionCameraPosePackage::class.java),
      app.reactHost.packages.map { it.javaClass })
  }

  @Test
  fun mainScreenHasAppThemeAndLoadsComponentMainThroughTheReactHost() {
    val activity = startMainActivity()
    assertEquals("AppTheme", activity.resources.getResourceEntryName(activity.themeResId))
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertEquals("main", wrapper.mainComponentName)
    assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
    // Starting the activity runs ReactHost.start, which creates the React context and then
    // NitroModulesPackage's module, whose init stores that same context.
    assertSame(app.reactHost.currentReactContext, NitroModules.applicationContext)
  }

  @Test
  fun backPressTakesTheDefaultOnCurrentSdk() {
    val activity = startMainActivity()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    assertFalse(shadowOf(activity).isTaskMovedToBack)
  }

  @Test
  fun backPressOnSdk30MovesTheRootTaskBackAndFinishesOtherActivities() {
    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static final field, so it is changed by reflection; the finally block restores
    // it even when an assertion fails.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      val root = startMainActivity()
      root.onBackPressed()
      assertTrue(shadowOf(root).isTaskMovedToBack)
      assertFalse(root.isFinishing)

      val other = startMainActivity()
      // The first activity counts as the task root by default, as the checks above need; this one
      // is marked as not the root.
      shadowOf(other).setIsTaskRoot(false)
      other.onBackPressed()
      assertFalse(shadowOf(other).isTaskMovedToBack)
      assertTrue(other.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }

  @Test
  fun configurationChangeReachesExpo() {
    ApplicationLifecycleDispatcher.listeners += listener
    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    assertEquals(listOf(config), seen)
  }

  @Test
  fun nativeLibraryLoadsOnceAndRegistersPoseLandmarker() {
    // The package is built first, so this initializeNative call is a repeat, and the test expects
    // a repeat to log nothing under its tag.
    VisionCameraPosePackage()
    ShadowLog.clear()
    VisionCameraPoseOnLoad.initializeNative()
    assertTrue(ShadowLog.getLogsForTag("VisionCameraPoseOnLoad").isEmpty())
    val landmarker = NitroModules.createHybridObject("PoseLandmarker")
    assertTrue(landmarker is HybridPoseLandmarker)
    // Creation through the registry also attaches the native part, whose HybridData is valid when
    // initHybrid gave a nonzero pointer.
    assertTrue(landmarker.cxxPart!!.hybridData.isValid)
  }
}
