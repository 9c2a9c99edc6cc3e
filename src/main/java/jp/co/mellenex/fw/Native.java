/*
 * Static JNI methods with native bodies; the native library must already be loaded before any is
 * called.
 */
package jp.co.mellenex.fw;

import android.content.res.AssetManager;

public class Native {
    public static String TAG = "Native";

    public static native void SetAssetManager(AssetManager manager);
    public static native void LoadApplication(String libraryDir);
    public static native void UnloadApplication();
}
