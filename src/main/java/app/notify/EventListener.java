package app.notify;

public interface EventListener {
  // メッセージ
  void onMessage(String message);

  // 状態の変化
  void onStatus(boolean isConnected, String host, int code);
}
