/*
 * Answers java.net authentication challenges with the username and password held by the owning
 * request task.
 */
package app.bridge;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialsAuthenticator extends Authenticator {
    public final HttpRequestTask owner;

    public CredentialsAuthenticator(HttpRequestTask httpRequestTask) {
        this.owner = httpRequestTask;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // Credentials are read from the task at challenge time, so later changes are picked up.
        return new PasswordAuthentication(HttpRequestTask.getUsername(owner), HttpRequestTask.getPassword(owner).toCharArray());
    }
}
