/*
 * Holds one public static flag, off by default, that any code can change.
 */
package app.notify;

public class DebugFlags {
  // ---------- ログの使用 ----------
  public static boolean debugEnabled = false;
}
