/*
 * Plain holder for a request's status, error code, size and body.
 */
package app.bridge;

public class HttpResponse {

	public int statusCode;
	public int errorCode;
	public int size;
	public byte[] body;

}
