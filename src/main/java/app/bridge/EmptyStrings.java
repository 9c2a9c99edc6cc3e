package app.bridge;

public class EmptyStrings extends Object {
    public EmptyStrings() {
        super();
    }

    public static final String [] emptyStrings = {};
}
