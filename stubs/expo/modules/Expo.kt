// Stand-in for Expo's Android glue: the activity delegate wrapper, the application lifecycle dispatcher
// and the ReactHost factory.
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

class ReactActivityDelegateWrapper(
  activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  override val mainComponentName: String?
    get() = delegate.mainComponentName

  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
}

interface ApplicationLifecycleListener {
  fun onCreate(application: Application) {}

  fun onConfigurationChanged(newConfig: Configuration) {}
}

object ApplicationLifecycleDispatcher {
  /**
   * In this stub the listeners are whatever callers add to this public list; Expo's dispatcher
   * gathers them from the installed Expo packages instead.
   */
  val listeners = ArrayList<ApplicationLifecycleListener>()

  fun onApplicationCreate(application: Application) = listeners.forEach { it.onCreate(application) }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) =
    listeners.forEach { it.onConfigurationChanged(newConfig) }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ReactHost(context, packageList)
}
