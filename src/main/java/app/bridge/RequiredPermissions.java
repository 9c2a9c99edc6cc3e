/*
 * Holds a shared array of permission names, which is empty.
 */
package app.bridge;

public class RequiredPermissions extends Object {
    public RequiredPermissions() {
        super();
    }

    public static final String [] permissions = {};
}
