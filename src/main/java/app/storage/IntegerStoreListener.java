/*
 * Callbacks that IntegerStore invokes after saving and after loading an int.
 */
package app.storage;

public interface IntegerStoreListener {
  // 保存したキー
  void onSaved(String key);

  // 読んだ値 (見つかったか、キー、値)
  void onLoaded(boolean found, String key, int value);
}
