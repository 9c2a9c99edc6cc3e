package app.notify;

public class NotificationData {
  public static class Content {
    public String title;
    public String text;
  }
}
