/*
 * Manages alternative React Native bundles shipped under the "rn-bundles" asset folder.
 * prepareBundles copies that tree into internal storage. JS calls switchToBundleVersion to store
 * the chosen bundle's absolute path in shared preferences and notify the Delegate, and
 * getJsBundlePath reads that path back so the host can load it. resetJsBundlePath deletes the
 * copies and the stored path. The static helpers take any Context, so they can run before the
 * module exists, and they use the same preferences file as the instance.
 */
package com.nordebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@ReactModule(name = "MMBundleSwitcher")
public class MMBundleSwitcherModule extends ReactContextBaseJavaModule {
  private final static String TAG = "MMBundleSwitcher";
  private final static String BUNDLES_DEST_DIR = "rn-bundles";
  private final static String BUNDLES_SRC_ASSET_PATH = "rn-bundles";
  private final static String RN_MAIN_BUNDLE_NAME = "index.android.bundle";
  private final static String BUNDLE_VERSIONS_MAP_FILE_NAME = "rn-bundle-versions-map.json";
  /**
   * The preferences file shares its name with the destination folder, "rn-bundles", and holds the
   * single key CURRENT_BUNDLE_PATH.
   */
  private static String BUNDLE_PREFERENCES_KEY = BUNDLES_DEST_DIR;
  private static String CURRENT_BUNDLE_PATH = "CURRENT_BUNDLE_PATH";
  private Delegate delegate;

  public interface Delegate {
    /** Called after <code>MMBundleSwitcherModule</code> switches the bundle to a new version. */
    void onBundleSwitched();
  }

  private SharedPreferences bundlePreferences;

  ReactApplicationContext reactContext;

  public MMBundleSwitcherModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    this.bundlePreferences =
      reactContext.getSharedPreferences(BUNDLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
  }

  @Override
  public String getName() {
    return TAG;
  }

  // copy file at asset path to the destination path within this app's internal storage
  private static void copyFile(Context context, String srcAssetPath, String destFilePath)
    throws IOException {
    // Both streams are closed however the copy ends.
    try (InputStream inputStream = context.getAssets().open(srcAssetPath);
         OutputStream outputStream = new FileOutputStream(destFilePath)) {
      // Copies in 1 KB chunks and writes only the bytes each read returned, so the last partial
      // chunk is not padded.
      byte[] buffer = new byte[1024];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }

      outputStream.flush();
    }
  }

  // recursively copy an asset file/directory to a destination path within this app's internal
  // storage
  private static void copyFileOrDir(Context context, String assetPath, String destPath)
    throws IOException {
    // An asset path that lists no children is treated as a file. The recursion therefore copies
    // leaves with copyFile and recreates a folder for everything else.
    String[] assets = context.getAssets().list(assetPath);

    if (assets == null) {
      Log.w(TAG, "Missing assets at path: " + assetPath);
      return;
    }

    if (assets.length == 0) {
      copyFile(context, assetPath, destPath);
    } else {
      File destDir = new File(destPath);

      // mkdir makes a single level, which is enough because each parent folder is created by the
      // call above before its children are visited.
      if (!destDir.exists()) destDir.mkdir();

      for (String child : assets) {
        // For example, asset "rn-bundles/1.0/index.android.bundle" lands at
        // files/rn-bundles/1.0/index.android.bundle.
        copyFileOrDir(context, assetPath + "/" + child, new File(destPath, child).getAbsolutePath());
      }
    }
  }

  // recursively delete a file/directory
  private static void deleteFileOrDirectory(File fileOrDir) {
    // Children are removed first because a directory must be empty before delete succeeds.
    if (fileOrDir.isDirectory()) {
      for (File child : fileOrDir.listFiles()) {
        deleteFileOrDirectory(child);
      }
    }

    fileOrDir.delete();
  }

  static String getBundlesDestDirPath(Context context) {
    return new File(context.getFilesDir(), BUNDLES_DEST_DIR).getAbsolutePath();
  }

  static String getJsBundlePath(Context context) {
    SharedPreferences prefs =
      context.getSharedPreferences(BUNDLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    // Null when no version has been switched to, or after resetJsBundlePath.
    String jsBundlePath = prefs.getString(CURRENT_BUNDLE_PATH, null);
    Log.i(TAG, String.format("JSBundlePath: %s", jsBundlePath));
    return jsBundlePath;
  }

  static void prepareBundles(Context context) {
    try {
      // assumes the dest dir is a subdirectory of the Files directory
      String destDirPath = getBundlesDestDirPath(context);

      String[] filesAtRoot = context.getAssets().list("");

      if (filesAtRoot == null) {
        filesAtRoot = new String[]{};
      }


      List<String> filesAtRootList = Arrays.asList(filesAtRoot);

      // Only the top-level asset list is checked; without the folder nothing is copied and the
      // default bundle stays in use.
      if (!filesAtRootList.contains(BUNDLES_SRC_ASSET_PATH)) {
        Log.w(TAG, "no additional R/N bundles found in assets, using default bundle only");
        return;
      }

      // Existing files at the destination are overwritten; an IOException midway keeps whatever
      // was already copied and is only logged.
      copyFileOrDir(context, BUNDLES_SRC_ASSET_PATH, destDirPath);
    } catch (IOException exc) {
      Log.e(TAG, exc.getMessage());
      exc.printStackTrace();
    }
  }

  static void resetJsBundlePath(Context context) {
    // assumes the dest dir is a subdirectory of the Files directory
    String destDirPath = getBundlesDestDirPath(context);
    File bundleDirFile = new File(destDirPath);

    // delete the destination directory together with its contents
    if (bundleDirFile.exists()) {
      deleteFileOrDirectory(bundleDirFile);
    }

    SharedPreferences prefs =
      context.getSharedPreferences(BUNDLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Storing null removes the key, and commit writes synchronously, so getJsBundlePath returns
    // null once this method returns.
    editor.putString(CURRENT_BUNDLE_PATH, null);
    editor.commit();
  }

  @ReactMethod
  public void bundleVersionsMapString(final Promise promise) {
    try {
      String bundlesDestPath = getBundlesDestDirPath(reactContext);

      // Resolves null when prepareBundles has not created the destination folder, that is, when no
      // extra bundles were copied.
      if (!new File(bundlesDestPath).exists()) {
        promise.resolve(null);
        return;
      }

      // The map is read from the APK assets, not from the copied folder. Each line is re-joined
      // with "\n", so lines "{" and "}" give "{\n}\n".
      InputStream is = reactContext.getAssets().open(BUNDLE_VERSIONS_MAP_FILE_NAME);
      BufferedReader reader =
        new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

      String mLine = reader.readLine();

      StringBuilder bundleMapStringBuilder = new StringBuilder();

      while (mLine != null) {
        bundleMapStringBuilder.append(mLine).append("\n");

        mLine = reader.readLine();
      }

      reader.close();
      promise.resolve(bundleMapStringBuilder.toString());
    } catch (IOException exc) {
      Log.e(TAG, exc.getMessage());
      exc.printStackTrace();
      promise.reject(exc);
    }
  }

  void setDelegate(Delegate delegate) {
    this.delegate = delegate;
  }

  @ReactMethod
  public void switchToBundleVersion(String version) {
    // For version "1.0" the file is files/rn-bundles/1.0/index.android.bundle; an unknown version
    // returns without changing the stored path or calling the delegate.
    File bundleFile =
      new File(
        reactContext.getFilesDir(),
        String.format("%s/%s/%s", BUNDLES_DEST_DIR, version, RN_MAIN_BUNDLE_NAME));
    if (!bundleFile.exists()) {
      return;
    }

    String bundlePath = bundleFile.getAbsolutePath();

    SharedPreferences.Editor editor = this.bundlePreferences.edit();
    editor.putString(CURRENT_BUNDLE_PATH, bundlePath);
    editor.commit();

    Log.i(TAG, this.bundlePreferences.getString(CURRENT_BUNDLE_PATH, null));

    // setDelegate must have been called before this point, because the delegate is invoked without
    // a null check.
    this.delegate.onBundleSwitched();
  }
}
