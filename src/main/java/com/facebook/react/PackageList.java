/*
 * Lists the React Native packages for the app: getPackages builds a new mutable list on each call,
 * holding a new NitroModulesPackage and then a new VisionCameraPosePackage, the order that AppTest
 * checks on the ReactHost.
 */
package com.facebook.react;

import android.app.Application;
import com.jalderix.nitro.NitroModulesPackage;
import com.jalderix.nitro.visioncamerapose.VisionCameraPosePackage;
import java.util.ArrayList;
import java.util.Arrays;

/** The packages that autolinking found for this app. */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new NitroModulesPackage(),
      new VisionCameraPosePackage()
    ));
  }
}
