package util.text;

public class LogBuilder {
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
