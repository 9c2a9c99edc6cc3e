package app.notify;

/**
 * Title and body text of one notification. NotificationFactory uses the application label when
 * title is null.
 */
public class NotificationData {
  public static class Content {
    public String title;
    public String text;

    public Content(String title, String text) {
      this.title = title;
      this.text = text;
    }
  }
}
