/*
 * Declares a public interface with no members, so implementers need no methods.
 */
package app.bridge;

public interface AlertHost {

}
