/*
 * Sets the debug flag from the package's debuggable bit on startup and then, unless
 * isLoaderManaged is true, runs initServices. initServices prepares bundle data in one of two
 * ways. A sandboxed build copies the bundle and debug zips from assets into files storage and
 * sends a file-list check. Otherwise the version entry inside the asset bundle is compared with
 * the one stored last time, and assets are copied and a bundle check sent through rpc when it
 * changed. It then starts crash reporting and reports total device memory.
 */
package jp.co.mellenex.abyss;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import app.storage.StringStore;

import com.smrtbeat.SmartBeat;
import com.smrtbeat.f0;

import app.notify.DebugFlags;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.mellenex.fw.BaseApplication;

public class MyApplication extends BaseApplication {
	public MyApplication() {
	}

	/**
	 * Returns true when the bundle should be unpacked: the zip has no version entry, there is no
	 * context, no version was stored before, or the stored one differs. It stores the new version
	 * as it goes. For example, a stored "1.2" and an entry "1.2" give false, while an entry "1.3"
	 * stores "1.3" and gives true.
	 */
	public final boolean checkAssetVersion() throws IOException {
		String version = null;
		InputStream in = null;
		ZipInputStream zis = null;
		try {
		    in = getAssets().open("[bundle]/bundle.zip");
			zis = new ZipInputStream(in);
			ZipEntry ze;
			
			while ((ze = zis.getNextEntry()) != null) {
				String fileName = ze.getName();
				if (fileName.equals("version")) {
					byte buffer[] = new byte[1024];
				    // The version text is taken from a single read of at most 1024 bytes of the
				    // entry.
				    int len = zis.read(buffer, 0, buffer.length);
				    version = new String(buffer, 0, len, "UTF-8");
				    zis.closeEntry();
				    break;
				}
				zis.closeEntry();				
			}
		} finally {
			if (zis != null)
				zis.close();
			if (in != null)
				in.close();
		}
			
		if (version == null)
			return true;

		Context context = getApplicationContext();
		if (context == null)
			return true;
		
		String sendVersion = StringStore.readString(context, "AssetVersion", "asset_version");
		if (sendVersion == null) {
			// First run: the version is remembered and unpacking is requested.
			StringStore.writeString(context, "AssetVersion", "asset_version", version);
			return true;
		} else if (sendVersion.equals(version)) {
			return false;
		}
		
		StringStore.writeString(context, "AssetVersion", "asset_version", version);
		
		return true;
	}
	
	/**
	 * Copies the named asset to the same relative path under getFilesDir(), creating parent
	 * directories and deleting any existing file first, so the result replaces it whole. For
	 * example, "dir/bundle.zip" becomes files/dir/bundle.zip. Failing mkdirs or delete throws
	 * IOException. A FileNotFoundException from opening the asset reaches the caller, which treats
	 * it as a missing asset.
	 */
	public final void copyAsset(String name) throws IOException {
		File cache_dir = getFilesDir();
		BufferedInputStream bufin = null;
		try {
			AssetManager assetManager = getResources().getAssets();

			InputStream in = null;
			if (assetManager != null) {
				in = assetManager.open(name, AssetManager.ACCESS_STREAMING);
				bufin = new BufferedInputStream(in, 4096);
			}

			FileOutputStream out = null;
			File dest_file = new File(cache_dir, name);
			if (!dest_file.getParentFile().exists()) {
				if (!dest_file.getParentFile().mkdirs()) {
					throw new IOException("mkdirs failed: " + dest_file.getParent());
				}
			}
			if (dest_file.exists()) {
				if (!dest_file.delete()) {
					throw new IOException("delete failed: " + dest_file);
				}
			}
			try {
				byte[] buf = new byte[4096];
				if (in != null) {
					try {
						out = new FileOutputStream(dest_file);
						int len;
						// Copies in 4096-byte chunks until read reports end of stream.
						while ((len = bufin.read(buf, 0, buf.length)) > 0) {
							out.write(buf, 0, len);
						}
						out.flush();
					} catch (NullPointerException e) {
						e.printStackTrace();
						return;
					} finally {
						if (out != null)
							out.close();
						bufin.close();
					}
				}
			} finally {
				if (bufin != null)
					bufin.close();
			}
		} finally {
			if (bufin != null)
				bufin.close();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.mellenex.fw.BaseApplication#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(getPackageName(), 0);
			// Debug is enabled only when the FLAG_DEBUGGABLE bit is set. A lookup failure leaves
			// it disabled.
			DebugFlags.debugEnabled = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (PackageManager.NameNotFoundException e) {
			DebugFlags.debugEnabled = false;
		}
			
		if (!isLoaderManaged()) {
			initServices();
		}
	}

	public void initServices() {
		HashMap<String, String> params = new HashMap<String, String>();
	
		// The sandboxed path copies on every start, with no version check.
		if (isSandboxed()) {
			if (!isTestBuild()) {
				try {
					copyAsset(getBundleDirName() + "/bundle.zip");
					// Both copies share one try, so a missing bundle.zip also skips debug.zip.
					copyAsset(getBundleDirName() + "/debug.zip");
				} catch (FileNotFoundException e) {
					// a missing asset is skipped
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			params.put("path", getBundleDirName() + "/bundle_filelist.txt");
			params.put("debug_path", getBundleDirName() + "/debug_filelist.txt");
			params.put("no_replace", "True");
			sendEvent("CheckFileList", params);
		} else {
			params.put("src", getBundleDirName() + "/bundle.zip");
			params.put("dest", "[cache]");
			params.put("force_unpack", "False");
			boolean unpack = false;

			try {
				unpack = checkAssetVersion();
			} catch (IOException e) {
				e.printStackTrace();
				// If the bundle cannot be read, it is treated as changed so that unpacking is
				// still requested.
				unpack = true;
			}

			if (unpack) {
				params.put("check_asset", "True");
			} else {
				params.put("check_asset", "False");
			}

			if (params.get("check_asset").equals("True")) {
				// use_asset_manager is sent only when copying is skipped or fails with an I/O error
				boolean useAssetManager = true;
				if (!isTestBuild()) {
					try {
						copyAsset(getBundleDirName() + "/bundle.zip");
						copyAsset(getBundleDirName() + "/debug.zip");
						// Reached only after both copies finish without error.
						useAssetManager = false;
					} catch (FileNotFoundException e) {
						useAssetManager = false;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (useAssetManager) {
					params.put("use_asset_manager", "True");
				}
			}

			// With rpc null nothing is sent, though checkAssetVersion has already stored the new
			// version.
			if (rpc != null) {
				rpc.sendWithParams("CheckBundleData", params);
			}
		}

		SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY");
		SmartBeat.enableLogCat("*:W");
		f0.a();

		HashMap<String, String> deviceSpec = new HashMap<String, String>();
		Context context1 = getApplicationContext();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context1.getSystemService(Context.ACTIVITY_SERVICE);
		// -1 is reported when the ActivityManager is unavailable.
		long totalMem = -1;
		if (activityManager != null) {
			activityManager.getMemoryInfo(mi);
			totalMem = mi.totalMem;
		}
		deviceSpec.put("total_memory", String.valueOf(totalMem));
		if (rpc != null) {
			rpc.sendWithParams("DeviceSpec", deviceSpec);
		}
	}


	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing multidex here, before onCreate, makes classes in secondary dex files loadable
		// for the rest of startup.
		androidx.multidex.MultiDex.install(this);
	}

	// 再起動する前にやること
	public void reload() {
		shutdown();
	}
	
	// 再起動されたやること
	public void refresh() {
		// Repeats initialize and initServices, including the asset copy and version check, but not
		// the debug-flag step from onCreate.
		initialize();
		initServices();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
