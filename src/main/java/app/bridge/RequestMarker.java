/*
 * Declares no methods, so implementing it only adds a type.
 */
package app.bridge;

public interface RequestMarker {

}
