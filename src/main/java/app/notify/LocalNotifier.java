/*
 * Schedules and cancels exact wake-up alarms that broadcast to LocalNotificationReceiver, and
 * records the scheduled ids for each prefix in an integer store. For a prefix, "count_<prefix>"
 * holds the count, and "<prefix>_0" up to "<prefix>_<count-1>" hold the ids. Each alarm's
 * PendingIntent request code is base plus scheduleId, so cancelling must use the same base that
 * scheduling used. Cancelling also removes the id from the list and renumbers the rest.
 */
package app.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.storage.IntegerStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.mellenex.common.LocalNotificationReceiver;

public class LocalNotifier {
  public static final String storeName = "c";

  // === FUNCTION
  public static int readInt(Context context, String key) {
    return IntegerStore.getInt(context, null, storeName, key);
  }

  public static void cancelAllAlarms(Context context, String prefix, int base) {
    ArrayList<Integer> valueList = listIds(context, prefix);
    if(valueList == null) {
      return;
    }

    // The loop walks the list loaded above, even though each cancelAlarm rewrites the stored list.
    for(int scheduleId : valueList) { cancelAlarm(context, prefix, base, scheduleId); }
  }


  public static void cancelAlarm(Context context, String prefix, int base, int scheduleId) {
    // ------------------------------------------------------------
    // 実際のAlarm をキャンセル
    // ------------------------------------------------------------
    Intent intent = new Intent(context, LocalNotificationReceiver.class);
    // This must equal the code used when scheduling. PendingIntent matching ignores extras, so
    // this intent without extras still finds the scheduled one.
    int intentCode = base + scheduleId;
    PendingIntent pending = PendingIntent.getBroadcast(
        context,
        intentCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Returning here also leaves the stored id in place.
    if (manager == null) {
      return;
    }
    manager.cancel(pending);

    // ------------------------------------------------------------
    // 内部データ削除
    // ------------------------------------------------------------
    removeAlarmId(context, prefix, scheduleId);
  }

  public static void scheduleAlarm(Context context,
                            String prefix,
                            int base,
                            int scheduleId,
                            String channelId,
                            String titleText,
                            String bodyText,
                            String bodySubText,
                            int year,
                            int month,
                            int day,
                            int hour,
                            int minute,
                            int second,
                            int iconId,
                            int accentColor) {

    // With an empty prefix, no alarm is set and no id is stored. A null prefix throws.
    if (prefix.length() == 0) {
      return;
    }


    // アラーム取得
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) {
      return;
    }

    // インテント作成
    Intent intent = new Intent(context, LocalNotificationReceiver.class);
    intent.putExtra("tag", prefix);
    intent.putExtra("tag_offset", base);
    intent.putExtra("schedule_id", scheduleId);
    intent.putExtra("channel_id", channelId);
    intent.putExtra("title_text", titleText);
    intent.putExtra("body_text", bodyText);
    intent.putExtra("body_sub_text", bodySubText);
    intent.putExtra("icon_id", iconId);
    intent.putExtra("color_id", accentColor);

    // 日付の作成
    Calendar cal = Calendar.getInstance();
    // Calendar months count from 0, so month 12 becomes 11. Milliseconds are not set and keep the
    // current time's value.
    int monthIdx = month - 1/* 0origin */;
    cal.set(year, monthIdx, day, hour, minute, second);

    // インテント追加
    int intentCode = base + scheduleId;
    // Rescheduling the same id with the same base reuses this PendingIntent with the new extras,
    // and setExact replaces the earlier alarm.
    PendingIntent pending = PendingIntent.getBroadcast(
        context,
        intentCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT); // 最新のextraを取得

    am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);


    if (DebugFlags.debugEnabled) {
      logIds(context, prefix);
    }

    // 個数を取得して、対応したキーでid を保存
    String countName = "count_" + prefix;
    int count = readInt(context, countName);
    // A negative count means the alarm is set but its id is not recorded.
    if (count < 0) {
      return;
    }
    ArrayList<Integer> ids = loadIds(context, prefix, count);
    // An id already in the list is rescheduled but not added twice.
    for (int value : ids) {
      if (value == scheduleId) {
        return;
      }
    }

    // Appends at index count and raises the count in one write. With count 2, this writes
    // <prefix>_2 = scheduleId and count 3.
    HashMap<String, Object> mapValues = new HashMap<>();
    mapValues.put(prefix + "_" + count, scheduleId);
    mapValues.put(countName, count + 1);
    IntegerStore.putAll(context, storeName, mapValues);
  }

  /**
   * Returns null when no count is recorded, otherwise the ids in index order.
   */
  public static ArrayList<Integer> listIds(Context context, String prefix) {
    String countName = "count_" + prefix;
    int count = readInt(context, countName);
    if (count < 0) {
      return null;
    }
    return loadIds(context, prefix, count);
  }


  public static void removeAlarmId(Context context, String prefix, int id) {
    String countName = "count_" + prefix;
    int count = readInt(context, countName);
    if (count < 0) {
      return;
    }
    ArrayList<Integer> ids = loadIds(context, prefix, count);

    // 削除対象以外を作り直し
    HashMap<String, Object> mapValues = new HashMap<>();
    boolean exist = false;
    for (int value : ids) {
      if (value == id) {
        exist = true;
      } else {
        String valueName = prefix + "_" + mapValues.size();
        mapValues.put(valueName, value);
      }
    }

    // 値があるときだけ保存
    if (exist) {
      // Added after the loop, because at this point the map size counts only id entries.
      mapValues.put(countName, mapValues.size());
      IntegerStore.putAll(context, storeName, mapValues);
    }

    if (DebugFlags.debugEnabled) {
      logIds(context, prefix);
    }
  }

  // マッピング用idの取得
  public static ArrayList<Integer> loadIds(Context context, String prefix, int count) {
    // Builds the keys <prefix>_0 up to <prefix>_<count-1>. A count of 0 gives an empty key list.
    ArrayList<String> names = new ArrayList<>();

    // 名前の開始からカウントまでループ
    for (int ix = 0; ix < count; ix++) {
      String valueName = prefix + "_" + ix;
      names.add(valueName);
    }

    return IntegerStore.getIntList(context, storeName, names);
  }

  public static void logIds(Context context, String prefix) {
    // Does nothing when no count is recorded for the prefix.
    ArrayList<Integer> ids = listIds(context, prefix);
    if (ids == null) {
      return;
    }

    for (int value : ids) {
      String idText = "ID: " + value;
    }
  }
}
