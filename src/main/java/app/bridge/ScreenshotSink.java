package app.bridge;

public interface ScreenshotSink {
}
