/*
 * Plain holder for a request's method, URL, body bytes and length.
 */
package app.bridge;

public class RequestParams {

	public String method;
	public String url;
	public byte[] body;
	public int bodyLength;

}
