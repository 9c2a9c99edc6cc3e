/*
 * Runs one HTTP or HTTPS request in the background and produces an HttpResponse holding status
 * code, error code, size and body. Callers set the public fields (credentials, headers, user
 * agent, cookie, client key store, pinned certificate, selfSigned) before execute.
 * configureConnection applies these fields, writeBody sends the body and captures a response
 * cookie, and openHttpsConnection also builds the TLS context. onPostExecute hands the result to
 * resultListener on the UI thread, while onCancelled sends a zeroed "HTTPResult" event. Failures
 * are logged and reported as zero values rather than thrown.
 */
package app.bridge;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

public class HttpRequestTask extends AsyncTask {
    /**
     * PKCS12 client key store read by buildKeyManagers; openHttpsConnection closes it after every
     * attempt, so it serves a single HTTPS request.
     */
    public InputStream keyStream = null;
    /**
     * Used as the password for both the key store and its keys; null is treated as an empty
     * password.
     */
    public String keyPassword = null;
    /**
     * Paired with username to build the Basic Authorization header and for
     * CredentialsAuthenticator.
     */
    public String password = null;
    /**
     * Sent as the "cookie" request header. writeBody replaces it with the first segment of a
     * set-cookie response header, and ResponseNotifier passes it on to MainActivity.setLastCookie.
     */
    public String cookie = null;
    /**
     * Applied after User-Agent and before cookie, so an entry named "User-Agent" replaces
     * userAgent and a "cookie" entry is replaced by the cookie field.
     */
    public Map<String, String> headers = new HashMap<>();
    // When set, the host name is checked by NonEmptyHostnameVerifier and, without a pinned certificate, the certificate by PlatformTrustManager.
    public boolean selfSigned = false;
    public String userAgent = null;
    /**
     * A single X.509 certificate that buildTrustManagers makes the only trust anchor; it is closed
     * after each HTTPS attempt.
     */
    public InputStream trustStream = null;
    public String username = null;
    /**
     * Called from onPostExecute on the UI thread with the finished response.
     */
    public ResultListener resultListener = null;
    /**
     * onCancelled casts this to CancelHandle, so any other implementation fails there.
     */
    public CancelListener cancelListener = null;

    /**
     * Returns the response body stream, or the error stream when getInputStream throws
     * FileNotFoundException (as HttpURLConnection does for error statuses such as 404). Returns
     * null when connection setup or TLS setup throws a caught exception. The status code and any
     * "error-code" header are written into httpResponse along the way.
     */
    public final InputStream openHttpsConnection(String method, URL url, RequestParams requestParams, HttpResponse httpResponse) {
        InputStream inputStream = null;
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            this.configureConnection(urlConnection, method);
            KeyManager[] keyManagers = this.buildKeyManagers(this.keyStream, this.keyPassword);
            TrustManager[] trustManagers = this.buildTrustManagers(this.trustStream);
            // A pinned certificate takes precedence; selfSigned falls back to the platform trust
            // manager only when no pinned certificate is given.
            if (this.selfSigned) {
                if (trustManagers == null) {
                    trustManagers = this.createPlatformTrustManagers();
                }
                urlConnection.setHostnameVerifier(new NonEmptyHostnameVerifier(this));
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager or trust-manager array makes SSLContext use the platform defaults
            // for that side.
            sslContext.init(keyManagers, trustManagers, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if (socketFactory != null) {
                urlConnection.setSSLSocketFactory(socketFactory);
            }
            this.writeBody(urlConnection, requestParams);
            // Sends the request if the body step did not already do so, and blocks until the
            // status line arrives.
            httpResponse.statusCode = urlConnection.getResponseCode();
            Set<String> keySet = urlConnection.getHeaderFields().keySet();
            for (String headerName : keySet) {
                // The null key, which holds the status line, is skipped. Only the first header
                // named exactly "error-code" in lower case is read.
                if (headerName != null && headerName.equals("error-code")) {
                    httpResponse.errorCode = Integer.parseInt(urlConnection.getHeaderField(headerName));
                    break;
                }
            }
            try {
                return urlConnection.getInputStream();
            } catch (FileNotFoundException e3) {
                e3.printStackTrace();
                return urlConnection.getErrorStream();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e2) {
            e2.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        } finally {
            // Both streams are closed whether the request succeeds or fails.
            closeQuietly(this.keyStream);
            closeQuietly(this.trustStream);
        }
        return inputStream;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        RequestParams[] requestParamsArr = (RequestParams[]) objArr;
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.statusCode = 0;
        httpResponse.errorCode = 0;
        httpResponse.size = 0;
        httpResponse.body = null;
        URL url;
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream responseStream = null;
        int read;
        try {
            if (requestParamsArr.length != 0) {
                String method = requestParamsArr[0].method;
                String urlString = requestParamsArr[0].url;
                url = new URL(urlString);
                RequestParams requestParams = requestParamsArr[0];
                if (urlString.startsWith("http:")) {
                    responseStream = this.openHttpConnection(method, url, requestParams, httpResponse);
                } else if (urlString.startsWith("https:")) {
                    responseStream = this.openHttpsConnection(method, url, requestParams, httpResponse);
                }
                if (responseStream != null) {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    int available = responseStream.available();
                    // The buffer is sized from available() plus one so it is never zero-length.
                    // For example, available() of 0 gives a 1-byte buffer, which still works but
                    // reads one byte per call.
                    byte[] buffer = new byte[(available + 1)];
                    while (true) {
                        read = responseStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                        // size ends equal to body.length when reading completes.
                        httpResponse.size += read;
                    }
                    httpResponse.body = byteArrayOutputStream.toByteArray();
                    closeQuietly(byteArrayOutputStream);
                    closeQuietly(responseStream);
                } else {
                    closeQuietly(null);
                    closeQuietly(responseStream);
                }
            }
        } catch (MalformedURLException e4) {
            e4.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
            // A failure during the read loop leaves body null, so status and size are zeroed and
            // the bytes counted so far are discarded.
            if (httpResponse.body == null) {
                httpResponse.statusCode = 0;
                httpResponse.size = 0;
            }
            closeQuietly(byteArrayOutputStream);
            closeQuietly(responseStream);
        } catch (IOException e2) {
            e2.printStackTrace();
            if (httpResponse.body == null) {
                httpResponse.statusCode = 0;
                httpResponse.size = 0;
            }
            closeQuietly(byteArrayOutputStream);
            closeQuietly(responseStream);
        } catch (OutOfMemoryError e3) {
            e3.printStackTrace();
            if (httpResponse.body == null) {
                httpResponse.statusCode = 0;
                httpResponse.size = 0;
            }
            closeQuietly(byteArrayOutputStream);
            closeQuietly(responseStream);
        } catch (Throwable th) {
            closeQuietly(byteArrayOutputStream);
            closeQuietly(responseStream);
            throw th;
        }
        return httpResponse;
    }

    /**
     * Same flow as the HTTPS path but without TLS setup and without reading an "error-code"
     * header. Returns the error stream on FileNotFoundException and null on any other IOException.
     */
    public final InputStream openHttpConnection(String method, URL url, RequestParams requestParams, HttpResponse httpResponse) {

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            this.configureConnection(urlConnection, method);
            this.writeBody(urlConnection, requestParams);
            httpResponse.statusCode = urlConnection.getResponseCode();
            try {
                return urlConnection.getInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return urlConnection.getErrorStream();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a body only when bodyLength and the array are both non-zero; otherwise the request
     * goes out later, at getResponseCode. Content-Length comes from bodyLength while the whole
     * array is written, so the two must match.
     */
    public final void writeBody(HttpURLConnection httpURLConnection, RequestParams requestParams) {

        if (requestParams.bodyLength == 0 || requestParams.body == null || requestParams.body.length == 0) {
            return;
        }
        OutputStream outputStream = null;
        try {
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(requestParams.bodyLength));
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(requestParams.body);
            outputStream.flush();
            // Reading a header here completes the exchange, so a cookie is captured only for
            // requests that carry a body. Only the part before the first ";" is kept: "sid=abc;
            // Path=/" gives "sid=abc".
            if (httpURLConnection.getHeaderField("set-cookie") != null) {
                String[] split = httpURLConnection.getHeaderField("set-cookie").split(";");
                if (!(split.length == 0)) {
                    this.cookie = split[0];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Sets 60-second connect and read timeouts and turns off redirect following, so 3xx responses
     * reach the caller as they are. Later setRequestProperty calls replace earlier ones that use
     * the same name.
     */
    public final void configureConnection(HttpURLConnection httpURLConnection, String method) {
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setReadTimeout(60000);
        httpURLConnection.setInstanceFollowRedirects(false);
        if (this.username != null && this.username.length() > 0) {
            // Authenticator.setDefault is process-wide, so it affects every later connection in
            // the process, not just this one.
            Authenticator.setDefault(new CredentialsAuthenticator(this));
            // Example: username "u" and password "p" give "Basic dTpw". NO_WRAP keeps the value on
            // one header line.
            httpURLConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((this.username + ":" + this.password).getBytes(), Base64.NO_WRAP));
        }
        try {
            // An unsupported method name is logged, and the connection keeps its default method,
            // GET.
            httpURLConnection.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        if (this.userAgent != null) {
            httpURLConnection.setRequestProperty("User-Agent", this.userAgent);
        }
        for (String name : this.headers.keySet()) {
            httpURLConnection.setRequestProperty(name, this.headers.get(name));
        }
        if (this.cookie != null) {
            httpURLConnection.setRequestProperty("cookie", this.cookie);
        }
    }

    /**
     * Uses one password for both the store and its keys. A null stream returns null, meaning no
     * client certificate. Any load failure also returns null, so the request continues without
     * one.
     */
    public final KeyManager[] buildKeyManagers(InputStream inputStream, String password) {
        KeyManager[] keyManagerArr;
        char[] charArray;
        if (inputStream != null) {
            try {
                if (password == null) {
                    charArray = new char[0];
                } else {
                    charArray = password.toCharArray();
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(inputStream, charArray);
                KeyManagerFactory factory = KeyManagerFactory.getInstance("X509");
                factory.init(keyStore, charArray);
                keyManagerArr = factory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
                return null;
            } catch (CertificateException e3) {
                e3.printStackTrace();
                return null;
            } catch (UnrecoverableKeyException e4) {
                e4.printStackTrace();
                return null;
            } catch (IOException e5) {
                e5.printStackTrace();
                return null;
            }
        } else {
            keyManagerArr = null;
        }
        return keyManagerArr;
    }

    /**
     * Wraps a single PlatformTrustManager, used only for selfSigned requests that have no pinned
     * certificate.
     */
    public final TrustManager[] createPlatformTrustManagers() {
        return new TrustManager[]{new PlatformTrustManager(this)};
    }

    /**
     * Builds trust managers that accept chains anchored only at the one certificate read from the
     * stream, stored under alias "ca" in an in-memory key store. A null stream returns null, so
     * SSLContext falls back to the platform defaults.
     */
    public final TrustManager[] buildTrustManagers(InputStream inputStream) {
        TrustManager[] trustManagerArr = null;
        if (inputStream != null) {
            BufferedInputStream bufferedInputStream = null;
            // A pinned certificate that can't be read trusts nothing
            trustManagerArr = new TrustManager[0];
            try {
                bufferedInputStream = new BufferedInputStream(inputStream);
                Certificate generateCertificate = CertificateFactory.getInstance("X.509").generateCertificate(bufferedInputStream);
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream creates an empty store; a KeyStore must be loaded
                // before entries can be added.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", generateCertificate);
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore);
                trustManagerArr = factory.getTrustManagers();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e2) {
                e2.printStackTrace();
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
            } catch (IOException e4) {
                e4.printStackTrace();
            } finally {
                closeQuietly(bufferedInputStream);
            }
        }
        return trustManagerArr;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (this.cancelListener != null) {
            GameFragment gameFragment = MainActivity.getGameFragment(((CancelHandle)this.cancelListener).holder.activity);
            if (gameFragment != null) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("status_code", "0");
                hashMap.put("error_code", "0");
                hashMap.put("size", "0");
                BaseGLView view = gameFragment.findMainView();
                if (view != null) {
                    view.sendEvent("HTTPResult", hashMap);
                }
            }
        }
    }

    /**
     * Does nothing on null. Exceptions from close are logged and swallowed, so cleanup cannot
     * replace the result or exception already in progress.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(Object[] numArr) {
        super.onProgressUpdate((Integer[]) numArr);
    }

    @Override
    public void onPostExecute(Object response) {
        HttpResponse httpResponse = (HttpResponse) response;
        super.onPostExecute(httpResponse);
        if (this.resultListener != null) {
            this.resultListener.deliverResponse(httpResponse);
        }
    }
    public static String getUsername(HttpRequestTask httpRequestTask) {
        return httpRequestTask.username;
    }

    /**
     * Implemented by ResponseNotifier, which forwards the response to the game view.
     */
    public interface ResultListener {
        void deliverResponse(HttpResponse response);
    }

    /**
     * Declares no methods; onCancelled requires the instance to be a CancelHandle.
     */
    public interface CancelListener {
    }

    public static String getPassword(HttpRequestTask httpRequestTask) {
        return httpRequestTask.password;
    }
}
