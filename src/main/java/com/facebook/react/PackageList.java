package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

import org.wonday.orientation.OrientationPackage;

/**
 * What React Native's autolinking would generate from node_modules: the core package and the
 * autolinked native packages (react-native-orientation-locker).
 */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new OrientationPackage()
    ));
  }
}
