/*
 * Builds a notification from a Content value and fills gaps from the app's manifest metadata: the
 * default channel id, a small icon and an accent color. When no title is given, it uses the
 * application label. The text is shown both collapsed and expanded, with the default notification
 * sound, and the notification cancels itself when tapped. Tapping opens the package's launch
 * activity, carrying the extras of the given launch intent.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class NotificationFactory {
  public static final String TAG = "e";
  
  // ---------- 定数 ----------
  public static final String[] iconDirs = {
      "mipmap"
  };


  // ---------- 関数 ----------
  public static Notification buildNotification(Context context, Intent launchIntent, NotificationData.Content options) {
    CharSequence title = "";
    PackageManager manager = context.getPackageManager();
    String packageName = context.getPackageName();
    ApplicationInfo appInfo = null;
    // If the lookup fails, appInfo stays null: the channel id stays "", and the icon, label and
    // color fallbacks are skipped.
    try {
      appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // チャンネルID
    String channelId = "";
    if (appInfo != null && appInfo.metaData != null) {
      Object id = appInfo.metaData.get("jp.co.mellenex.notification.default_channel_id");
      // An Integer value is read as a string resource id and a String is used as is. Any other
      // type leaves the channel id empty.
      if (id instanceof Integer) { channelId = context.getString((Integer) id); }
      else if (id instanceof String) { channelId = (String) id; }
    }

    // デフォルトのアイコンをリソースから取得する
    int iconId = android.R.drawable.sym_def_app_icon;

    // -------------------------
    //  アプリのアイコンを使用する
    // -------------------------
    if (appInfo != null) {
      Resources resources = context.getResources();
      Bundle metaData = appInfo.metaData;
      String packageName2 = appInfo.packageName;

      int resourceId = 0;

      // jp.co.mellenex.notification.alpha_only_icon のメタデータが設定されていれば
      // aapt で生成されるリソースクラスから取得する
      Object newIconId = metaData.get("jp.co.mellenex.notification.alpha_only_icon");
      // An Integer is taken as a resource id directly. A String is treated as a resource name and
      // looked up in each of iconDirs.
      if (newIconId instanceof Integer) { resourceId = (Integer) newIconId; }
      else if (newIconId instanceof String) {
        String iconName = (String) newIconId;
        for (String dir : iconDirs) {
          resourceId = resources.getIdentifier(iconName, dir, packageName2);
          if (resourceId != 0) { break; }
        }
      }

      // The metadata icon comes first, then the app's own icon, and otherwise the system default
      // app icon.
      if(resourceId != 0) {
        iconId = resourceId;
      }
      else if (appInfo.icon != 0) {
        iconId = appInfo.icon;
      }
    }


    // タイトルの設定
    if (options.title != null) {
      title = options.title;
    }
    else if (appInfo != null) {
      title = manager.getApplicationLabel(appInfo);
    }

    // サウンド
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // 通知生成
    // チャンネルID
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

    // -------------------------
    //  通知ステータス
    // -------------------------
    builder.setSmallIcon(iconId);        // アイコン
    builder.setContentTitle(title);            // 1行目
    builder.setContentText(options.text);
    builder.setTicker(options.text);

    builder.setAutoCancel(true);                 // スワイプ削除
    builder.setDefaults(Notification.DEFAULT_ALL);
    builder.setSound(soundUri);             // サウンド


    // When expanded, the notification shows the full body text under the same title.
    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    // 展開時のコンテンツ
    style.bigText(options.text);
    style.setBigContentTitle(title);
    builder.setStyle(style);


    // -------------------------
    //  アプリで独自に設定するアクセントカラー
    // -------------------------
    Integer accentColor = null;
    if (appInfo != null) {
      // jp.co.mellenex.notification.accent_color
      Object newColorValue = appInfo.metaData.get("jp.co.mellenex.notification.accent_color");
      // An Integer is used as the color value. A String goes through Color.parseColor, so
      // "#FF8800" becomes 0xFFFF8800. A string that fails to parse is printed and leaves no color
      // set.
      if (newColorValue instanceof Integer) {
        accentColor = (Integer) newColorValue;
      } else if (newColorValue instanceof String) {
        try {
          int color = Color.parseColor((String) newColorValue);
          accentColor = color;
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
    if (accentColor != null) {
      builder.setColor(accentColor);
    }


    // -------------------------
    //  通知から呼び出されるアプリの起動設定
    // -------------------------
    Intent activityIntent = null;
    // This is null when the package has no launch activity, and then the notification gets no tap
    // action.
    activityIntent = manager.getLaunchIntentForPackage(packageName);

    PendingIntent pendingIntent = null;
    if (activityIntent == null) {
      String missingLog = "getLaunchIntentForPackage not found: " + packageName;
    } else {
      activityIntent.putExtras(launchIntent);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent and replaces its
      // extras with this call's extras.
      pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    if (pendingIntent != null) {
      builder.setContentIntent(pendingIntent);
    }

    return builder.build();
  }
}
