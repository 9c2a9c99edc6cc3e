/*
 * Hosts the game screen and connects it to platform services. onCreate restores or backs up a
 * stored UUID and reports it with the app version name as an InitializeProject event. It then
 * connects the billing client, installs a process-wide cookie store, asks for missing permissions,
 * adds a GameFragment to the container and registers handler objects with the application under
 * string keys. onDestroy ends billing, sends FinalizeProject and removes those same keys.
 * Lifecycle, key and callback methods reach the game by finding the GameFragment in the container
 * and sending named events to its main view, while the orientation and skipFocusChange fields
 * carry state between lifecycle calls.
 */
package jp.co.mellenex.abyss;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.square_enix.android_googleplay.cbtdeepinsanity.R;

import app.bridge.AssignChannelGroupHandler;
import app.bridge.AudioControl;
import app.bridge.BackgroundTask;
import app.bridge.BillingHelper;
import app.bridge.BillingSetupListener;
import app.bridge.BuyProductHandler;
import app.bridge.CancelNotificationHandler;
import app.bridge.ClipboardCopyHandler;
import app.bridge.ConsumeProductHandler;
import app.bridge.CookieClearTask;
import app.bridge.CreateNotificationChannelHandler;
import app.bridge.CreateNotificationGroupHandler;
import app.bridge.DeleteNotificationChannelHandler;
import app.bridge.DispMessageHandler;
import app.bridge.FinishActivityHandler;
import app.bridge.GameFragment;
import app.bridge.GenerateUuidHandler;
import app.bridge.GetSoundVolumeHandler;
import app.bridge.HttpRequestHandler;
import app.bridge.KeepScreenOnHandler;
import app.bridge.ListNotificationHandler;
import app.bridge.LoadIntegerHandler;
import app.bridge.MuteListener;
import app.bridge.NativeCallback;
import app.bridge.OpenStoreHandler;
import app.bridge.PlayBgmHandler;
import app.bridge.PlaySeHandler;
import app.bridge.PlayVoiceHandler;
import app.bridge.ProductListHandler;
import app.bridge.RequestMarker;
import app.bridge.RequiredPermissions;
import app.bridge.SaveIntegerHandler;
import app.bridge.ScheduleNotificationHandler;
import app.bridge.SetSoundVolumeHandler;
import app.bridge.SmartBeatBreadcrumbHandler;
import app.bridge.SmartBeatEnableHandler;
import app.bridge.SmartBeatExtraDataHandler;
import app.bridge.SmartBeatUserIdHandler;
import app.bridge.StopBgmHandler;
import app.bridge.StopSeHandler;
import app.bridge.StopVoiceHandler;
import app.bridge.StoreHistoryHandler;
import app.bridge.UpdateUuidHandler;
import app.bridge.WebViewDialogFragment;
import app.storage.IntegerStoreListener;

import app.storage.StringStore;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Locale;

import jp.co.mellenex.common.LocalNotificationReceiver;
import jp.co.mellenex.fw.BaseGLView;

/**
 * Implements four callback interfaces. The handler objects registered in onCreate are built with
 * this instance, and the static accessors at the end expose its fields to code that holds a
 * reference to it.
 */
public class MainActivity
        extends Activity
        implements NativeCallback, AudioControl, MuteListener, IntegerStoreListener {

    /**
     * Points the notification receiver's static content class at this activity when the activity
     * is constructed, so it is set before onCreate runs and again for each new instance.
     */
    public MainActivity() {
        LocalNotificationReceiver.contentActivityClass = MainActivity.class;
    }

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be a MyApplication; any other application
        // class fails here with a ClassCastException.
        MyApplication application = (MyApplication) getApplicationContext();

        // set the screen orientation from the auto-rotate setting
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // orientation was just reset to UNSPECIFIED, which matches neither landscape value, so
        // this call always issues one setRequestedOrientation, whichever way the auto-rotate
        // setting points.
        updateOrientation();

        // 音量ボタンの設定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 最初の XML を設定
        setContentView(R.layout.activity_main);

        // Uses the same isLoaderManaged test as the reload at the end of onDestroy, so refresh and
        // reload come in pairs.
        if (application.isLoaderManaged()) {
            application.refresh();
        }

        // UUID の取得
        String uuid = null;
        {
            Context context = getApplicationContext();
            Resources resources = context.getResources();
            String uuidCrypt = StringStore.readString(context, resources.getString(R.string.uuid), resources.getString(R.string.access_key));
            String tokenCrypt = StringStore.readString(context, resources.getString(R.string.uuid), resources.getString(R.string.token_access_key));
            // Both stored strings are needed to decrypt; if either is missing, uuid stays null and
            // the backup logic below decides its value.
            if (tokenCrypt != null && uuidCrypt != null) {
                uuid = StringStore.decrypt(context, tokenCrypt, uuidCrypt);
            }

            // Three cases. A non-empty decrypted uuid is written to the backup only when the
            // backup differs. Otherwise a non-empty backup becomes the uuid and is stored
            // encrypted again. If both are empty, uuid keeps its null or empty value.
            try {
                String prefUuid = StringStore.readBackupUuid(context);
                if (uuid != null && uuid.length() > 0) {
                    if (!uuid.equals(prefUuid)) {
                        StringStore.writeBackupUuid(context, uuid);
                    }
                } else if (prefUuid != null && prefUuid.length() > 0) {
                    // バックアップから UUID を戻す
                    String encryptedKey = getString(R.string.encrypted_key);
                    uuid = prefUuid;
                    StringStore.storeEncryptedUuid(context, prefUuid, encryptedKey);
                }
            } catch (final IOException e) {
                // A failed backup read or write is only printed; onCreate carries on with whatever
                // value uuid holds at that point.
                e.printStackTrace();
            }
        }

        // Starts as an empty string, so the event below always carries a version_name key even
        // when the package lookup fails.
        String version_name = "";
        {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            String packageName = getApplicationContext().getPackageName();
            try {
                version_name = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // send to project
        final HashMap<String, String> param = new HashMap<String, String>();
        // Only null is left out; an empty decrypted uuid with an empty backup is still sent as an
        // empty uuid value.
        if (uuid != null) {
            param.put("uuid", uuid);
        }
        param.put("version_name", version_name);
        // Sent before any handler is registered further down, so anything this event triggers
        // cannot yet reach those keys.
        application.sendEvent("InitializeProject", param);

        // Cleared here so that the first focus gain after creation sends WindowFocusChanged.
        skipFocusChange = false;

        // Setup the billing connector
        billingHelper = new BillingHelper();
        // Releases the helper first if it already points at another activity, then binds it to
        // this one.
        Activity previousActivity = billingHelper.activity;
        if (previousActivity != null && previousActivity != this) {
            billingHelper.release();
        }
        billingHelper.activity = this;
        // The helper is the client's purchases listener, and the setup listener wraps the same
        // helper so connection results reach it. onDestroy ends this connection.
        billingHelper.billingClient = BillingClient.newBuilder(this).setListener(billingHelper).enablePendingPurchases().build();
        billingHelper.billingClient.startConnection(new BillingSetupListener(billingHelper));

        // Runs on its own thread with this activity; no reference to the thread is kept.
        new Thread(new BackgroundTask(this)).start();

        // send registered token if have
        application = (MyApplication) getApplicationContext();
        // Read with the single-key overload; the RegisteredDeviceToken event is sent only when a
        // token has been stored.
        String token = StringStore.readString(application, application.getString(R.string.device_token_key));
        if (token != null) {
            final HashMap<String, String> tokenParam = new HashMap<String, String>();
            tokenParam.put("token", token);
            application.sendEvent("RegisteredDeviceToken", tokenParam);
        }

        // CookieManager を設定
        cookieManager = new CookieManager();
        // Set as the process-wide default cookie handler, so HTTP connections made through
        // java.net in this process share this store. ACCEPT_ALL keeps cookies from any host.
        CookieHandler.setDefault(cookieManager);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // check if no state saved
        if (savedInstanceState == null) {
            // Check system permission: a permission that is not granted and needs no rationale
            boolean needPermission = false;
            if (needsPermissionCheck()) {
                for (String permission : RequiredPermissions.permissions) {
                    // The loop stops at the first permission that is neither granted nor in need
                    // of a rationale. needsPermissionCheck is the same API test as the request
                    // below, so on API 22 and lower nothing is checked or requested.
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        needPermission = true;
                        break;
                    }
                }
            }

            // Adnroid 6 以降で許諾されていなければ問い合わせる
            if (needPermission && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The whole permission list is requested, not only the missing entry. Code 200 is
                // the case handled in onRequestPermissionsResult.
                int requestCode = 200;
                ActivityCompat.requestPermissions(this, RequiredPermissions.permissions, requestCode);
            }

            // No state saved, create GameFragment
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new GameFragment(), "Main").commit();
        }

        // Send handlers
        {
            // Each key registered below is removed again in onDestroy. HTTP is the only binary
            // listener; every other key takes a map listener.
            MyApplication sendApp = (MyApplication) getApplicationContext();
            { // Base
                sendApp.addMapListener("FinishApp", new FinishActivityHandler(this));
                sendApp.addMapListener("CreateUUID", new GenerateUuidHandler(this));
                sendApp.addMapListener("UpdateUUID", new UpdateUuidHandler(this));
                sendApp.addMapListener("Copy", new ClipboardCopyHandler(this));
                sendApp.addMapListener("DeviceSleep", new KeepScreenOnHandler(this));
                sendApp.addBinaryListener("HTTP", new HttpRequestHandler(this));
                sendApp.addMapListener("DispMessage", new DispMessageHandler(this));
                // The activity is passed as both arguments. It also implements
                // IntegerStoreListener, whose onSaved and onLoaded below send SaveIntegerResult
                // and LoadIntegerResult.
                sendApp.addMapListener("LoadInteger", new LoadIntegerHandler(this, this));
                sendApp.addMapListener("SaveInteger", new SaveIntegerHandler(this, this));
            }
            { // Audio
                // PlayBgm
                sendApp.addMapListener("PlayBgm", new PlayBgmHandler(this));
                // PlaySe
                sendApp.addMapListener("PlaySe", new PlaySeHandler(this));
                // PlayVoice
                sendApp.addMapListener("PlayVoice", new PlayVoiceHandler(this));
                // StopBgm
                sendApp.addMapListener("StopBgm", new StopBgmHandler(this));
                // StopSe
                sendApp.addMapListener("StopSe", new StopSeHandler(this));
                // StopVoice
                sendApp.addMapListener("StopVoice", new StopVoiceHandler(this));
                // GetSoundVolume
                sendApp.addMapListener("GetSoundVolume", new GetSoundVolumeHandler(this));
                // SetSoundVolume
                sendApp.addMapListener("SetSoundVolume", new SetSoundVolumeHandler(this));
            }

            { // Store
                sendApp.addMapListener("StoreProductList", new ProductListHandler(this));       // 在庫確認
                sendApp.addMapListener("StoreBuyProduct", new BuyProductHandler(this));     // 購入
                sendApp.addMapListener("StoreConsumeProduct", new ConsumeProductHandler(this));  // 消費
                sendApp.addMapListener("StoreHistory", new StoreHistoryHandler(this));      // 履歴
            }
            { // Local Notification
                sendApp.addMapListener("LocalNotificationReserve", new ScheduleNotificationHandler(this));
                sendApp.addMapListener("LocalNotificationCancel", new CancelNotificationHandler(this));
                sendApp.addMapListener("LocalNotificationList", new ListNotificationHandler(this));
            }
            { // Notification channel setting
                sendApp.addMapListener("NotificationChannelCreateGroup", new CreateNotificationGroupHandler(this));
                sendApp.addMapListener("NotificationChannelChangeGroup", new AssignChannelGroupHandler(this));
                sendApp.addMapListener("NotificationChannelCreate", new CreateNotificationChannelHandler(this));
                sendApp.addMapListener("NotificationChannelDelete", new DeleteNotificationChannelHandler(this));
            }

            { // Send Review to Store
                sendApp.addMapListener("Review", new OpenStoreHandler(this));
            }

            { // Throw smartbeat event
                sendApp.addMapListener("SmartbeatEnable", new SmartBeatEnableHandler(this));                             // スマートビートを有効または無効にします
                sendApp.addMapListener("SmartbeatUserID", new SmartBeatUserIdHandler(this));                              // ユーザーIDを設定します
                sendApp.addMapListener("SmartbeatLog", new SmartBeatBreadcrumbHandler(this));
                sendApp.addMapListener("SmartbeatExtraData", new SmartBeatExtraDataHandler(this));                     // スマートビートにデータを保存します
            }
        }
    }

    /**
     * Teardown mirrors onCreate: the billing connection ends, FinalizeProject is sent, every key
     * from onCreate is removed, and the loader reload runs before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        // Billing client 切断
        if (billingHelper != null) {
            if (billingHelper.billingClient != null) {
                billingHelper.billingClient.endConnection();
            }
            // Dropping the helper means getBillingHelper returns null from here on.
            billingHelper = null;
        }

        MyApplication application = (MyApplication) getApplicationContext();

        // send to project
        application.sendEvent("FinalizeProject");

        // Unregister send listener
        MyApplication unregisterApp = (MyApplication) getApplicationContext();
        // These key lists match the registrations in onCreate one for one. A key added there must
        // be removed here as well, or the application keeps a handler built with this destroyed
        // activity.
        if (unregisterApp != null) { // Base
            unregisterApp.removeListeners("FinishApp");
            unregisterApp.removeListeners("CreateUUID");
            unregisterApp.removeListeners("UpdateUUID");
            unregisterApp.removeListeners("Copy");
            unregisterApp.removeListeners("DeviceSleep");
            unregisterApp.removeListeners("HTTP");
            unregisterApp.removeListeners("DispMessage");
            unregisterApp.removeListeners("LoadInteger");
            unregisterApp.removeListeners("SaveInteger");
        }
        if (unregisterApp != null) { // Audio
            unregisterApp.removeListeners("PlayBgm");
            unregisterApp.removeListeners("PlaySe");
            unregisterApp.removeListeners("PlayVoice");
            unregisterApp.removeListeners("StopBgm");
            unregisterApp.removeListeners("StopSe");
            unregisterApp.removeListeners("StopVoice");
            unregisterApp.removeListeners("GetSoundVolume");
            unregisterApp.removeListeners("SetSoundVolume");
        }
        if (unregisterApp != null) { // Store
            unregisterApp.removeListeners("StoreProductList");
            unregisterApp.removeListeners("StoreBuyProduct");
            unregisterApp.removeListeners("StoreConsumeProduct");
            unregisterApp.removeListeners("StoreHistory");
        }
        if (unregisterApp != null) { // Local Notification
            unregisterApp.removeListeners("LocalNotificationReserve");
            unregisterApp.removeListeners("LocalNotificationCancel");
            unregisterApp.removeListeners("LocalNotificationList");
        }
        if (unregisterApp != null) { // Notification channel setting
            unregisterApp.removeListeners("NotificationChannelCreateGroup");
            unregisterApp.removeListeners("NotificationChannelChangeGroup");
            unregisterApp.removeListeners("NotificationChannelCreate");
            unregisterApp.removeListeners("NotificationChannelDelete");
        }
        if (unregisterApp != null) { // Send review to store
            unregisterApp.removeListeners("Review");
        }
        if (unregisterApp != null) { // Throw smartbeat event
            unregisterApp.removeListeners("SmartbeatEnable");
            unregisterApp.removeListeners("SmartbeatUserID");
            unregisterApp.removeListeners("SmartbeatLog");
            unregisterApp.removeListeners("SmartbeatExtraData");
        }

        if (application.isLoaderManaged()) {
            application.reload();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // KEYCODE_BACK is always reported as handled, even when there is no fragment or view to
        // receive BackPressed, so super.onKeyDown never sees it. Every other key goes to the
        // default handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // send back push to the app
                GameFragment mainFragment = getCurrentGameFragment();
                if (mainFragment != null) {
                    BaseGLView mainView = mainFragment.findMainView();
                    if (mainView != null) {
                        mainView.sendEvent("BackPressed");
                    }
                }

                handled = true;
                break;
            default: {
                handled = false;
            }
            break;
        }

        // default handling
        if (! handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        // this event was handled
        return handled;
    }

    @Override
    public void onLowMemory() {
        // Sends LowMemory after the framework's own handling; the event is dropped when the
        // container holds no GameFragment or the fragment has no main view.
        super.onLowMemory();

        // send the message to project
        GameFragment mainFragment = getCurrentGameFragment();
        if (mainFragment != null) {
            BaseGLView mainView = mainFragment.findMainView();
            if (mainView != null) {
                mainView.sendEvent("LowMemory");
            }
        }
    }

    @Override
    public void onResume() {
        // Every resume sends ActiveApp. This is also why a focus gain right after a pause is
        // skipped in onWindowFocusChanged.
        super.onResume();

        // send the message to project
        GameFragment mainFragment = getCurrentGameFragment();
        if (mainFragment != null) {
            BaseGLView mainView = mainFragment.findMainView();
            if (mainView != null) {
                mainView.sendEvent("ActiveApp");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The orientation is checked again on every focus change, so a change to the auto-rotate
        // setting made while the app was away takes effect.
        super.onWindowFocusChanged(hasFocus);

        // update the orientation if required
        updateOrientation();

        // Log for debug
        FragmentManager fragmentManager = getFragmentManager();
        RequestMarker gameFragment = null;
        if (fragmentManager != null) {
            Fragment mainFragment = fragmentManager.findFragmentById(R.id.container);
            if (mainFragment != null && mainFragment instanceof RequestMarker) {
                gameFragment = (RequestMarker) mainFragment;
            }
        }
        if (gameFragment != null) {
            GameFragment fragment = (GameFragment) gameFragment;
            GLSurfaceView view = fragment.findMainView();
            if (view != null) {
                if (hasFocus) {
                    String viewlog = String.format(Locale.getDefault(), "View: [width:%d height:%d]", view.getWidth(), view.getHeight());
                }
            }
        }

        // Example: leaving the app calls onPause, which sets the flag. The focus gain after
        // returning only clears the flag, since onResume has already sent ActiveApp. A focus gain
        // with no pause before it sends WindowFocusChanged. Focus losses never change the flag.
        if (hasFocus) {
            if (skipFocusChange) {
                skipFocusChange = false;
            } else {
                // send the message to project
                GameFragment mainView = getCurrentGameFragment();
                if (mainView != null) {
                    BaseGLView view = mainView.findMainView();
                    if (view != null) {
                        view.sendEvent("WindowFocusChanged");
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Set before super.onPause so the flag is in place before any later focus callback.
        skipFocusChange = true;

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // do nothing
    }

    @Override
    public void onStop() {
        super.onStop();

        // do nothing
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // do nothing
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // do nothing
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity.
        super.onNewIntent(intent);

        // 新しいintentを最新にセットする
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String message = null;
        // Only the first permission and result are read, however many permissions were requested.
        // 200 is the request code that onCreate uses.
        switch(requestCode) {
            case 200:
                message = permissions[0] + ": OK";
                int grantResult = grantResults[0];
                break;
            default:
                message = permissions[0] + ": NG";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default handling entirely. The back stack is popped when it has entries;
        // with an empty stack nothing happens, so this method never finishes the activity.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }

    public final void updateOrientation() {
        // ACCELEROMETER_ROTATION reads as 0 when unset, which counts as off. On maps to
        // SENSOR_LANDSCAPE, where the sensor picks either landscape side; off pins LANDSCAPE. The
        // cached orientation field means setRequestedOrientation runs only when the target
        // changes, for example once when the setting goes from off to on.
        final boolean isAutoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (isAutoRotateOn) {
            // 自動回転可能にする
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        } else {
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Unlike the other forwarders, this calls changeText with the key and message rather than
     * sendEvent. With no GameFragment or main view, the call is dropped.
     */
    public void sendEvent(String key, String message) {
        // send to main view
        GameFragment gameFragment = getCurrentGameFragment();
        if (gameFragment != null) {
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.changeText(key, message);
            }
        }
    }

    @Override
    public void openScheme(String url, String universalUrl, String packageName) {
        String openUrl = url;
        // url is used unless universalUrl is non-empty and the package manager has a launch intent
        // for packageName. For example, universalUrl "" opens url whatever the package.
        if (universalUrl.isEmpty()) {
            // do nothing
        } else {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                openUrl = universalUrl;
            }
        }

        Intent launchScheme = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        // When no activity can handle the URI, the exception is printed and nothing opens.
        try {
            startActivity(launchScheme);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unmute() {
        // send to main view
        GameFragment gameFragment = getCurrentGameFragment();
        if (gameFragment != null) {
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.sendEvent("Unmute");
            }
        }
    }

    @Override
    public void mute() {
        // send to main view
        GameFragment gameFragment = getCurrentGameFragment();
        if (gameFragment != null) {
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.sendEvent("Mute");
            }
        }
    }

    /**
     * Callable from any thread, because the clearing runs as a CookieClearTask posted to the main
     * looper. It therefore happens later, not before this method returns.
     */
    @Override
    public void deleteCookies() {
        // run on the main thread
        new Handler(Looper.getMainLooper()).post(new CookieClearTask(this));
    }

    @Override
    public void sendWebViewResult(boolean success, String url) {
        // Set result and URL
        GameFragment gameFragment = getCurrentGameFragment();
        if (gameFragment != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Both values are sent as strings: success becomes "true" or "false", and a null url
            // becomes "null". Nothing is sent when no GameFragment or main view is found.
            map.put("result", String.valueOf(success));
            map.put("url", String.valueOf(url));
            BaseGLView view = gameFragment.findMainView();
            if (view != null) {
                view.sendEvent("WebViewResult", map);
            }
        }
    }

    /**
     * The URL is given twice, once in the arguments bundle under url and once in the requestUrl
     * field, with method and post data stored under method and send_data. The dialog is shown
     * under the tag webview_dialog.
     */
    @Override
    public void openWebView(String method, String postData, String url) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Create parameters
            WebViewDialogFragment fragment = new WebViewDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            bundle.putString("send_data", postData);
            bundle.putString("url", url);
            fragment.setArguments(bundle);

            // Start web page requester dialog
            fragment.requestUrl = url;
            fragment.show(fragmentManager, "webview_dialog");
        }
    }

    /**
     * Results go through the application's sendEvent, not the main view, so they do not depend on
     * a GameFragment being present.
     */
    @Override
    public void onSaved(String key) {
        // Send result to script
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        MyApplication application = (MyApplication) getApplicationContext();
        application.sendEvent("SaveIntegerResult", map);
    }

    /**
     * Example: onLoaded(true, "score", 42) sends LoadIntegerResult with result "true", key "score"
     * and value "42".
     */
    @Override
    public void onLoaded(boolean result, String key, int value) {
        // Send result to script
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", String.valueOf(result));
        map.put("key", key);
        map.put("value", String.valueOf(value));
        MyApplication application = (MyApplication) getApplicationContext();
        application.sendEvent("LoadIntegerResult", map);
    }

    /**
     * True from API 23 on, which is the level where onCreate checks and requests runtime
     * permissions.
     */
    public final boolean needsPermissionCheck() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns null when the container is empty or holds a fragment of another type. Every
     * forwarder checks for null, so events are dropped in that case rather than failing.
     */
    public final GameFragment getCurrentGameFragment() {
        GameFragment gameFragment = null;

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment != null) {
                if (fragment instanceof GameFragment) {
                    gameFragment = (GameFragment) fragment;
                }
            }
        }

        return gameFragment;
    }

    /**
     * orientation caches the last value passed to setRequestedOrientation. skipFocusChange is set
     * by onPause and cleared by the next focus gain. lastCookie is read and written here only
     * through getLastCookie and setLastCookie.
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean skipFocusChange = false;
    public String lastCookie = null;

    // 購入サービス
    public BillingHelper billingHelper = null;

    // Cookie 管理
    public CookieManager cookieManager = null;

    public static void doNothing(MainActivity target) {
    }

    /**
     * These static helpers read or write the given instance's fields. getBillingHelper returns
     * null once onDestroy has run, and getGameFragment follows the rules of
     * getCurrentGameFragment.
     */
    public static GameFragment getGameFragment(MainActivity target) {
        return target.getCurrentGameFragment();
    }

    public static BillingHelper getBillingHelper(MainActivity target) {
        return target.billingHelper;
    }

    public static CookieManager getCookieManager(MainActivity target) {
        return target.cookieManager;
    }

    public static String getLastCookie(MainActivity target) {
        return target.lastCookie;
    }

    public static void setLastCookie(MainActivity target, String value) {
        target.lastCookie = value;
    }
}
