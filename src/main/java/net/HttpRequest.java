/*
 * Wraps one HttpURLConnection for a single request. A constructor opens the connection to the
 * endpoint and applies the method, timeouts, headers and cookie. Then one of post, get or
 * saveToFile sends the request, reads the response and disconnects, so each instance serves one
 * call. post and get fill and return the same HttpResult held by the instance, and post also
 * copies Set-Cookie headers into it. Failures are printed rather than thrown, leaving an empty or
 * unchanged body. Passing true for ignoreHttpsErrors replaces process-wide HTTPS defaults that
 * apply to every later HttpsURLConnection, not only this one.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * Small HttpURLConnection wrapper.
 */
public class HttpRequest {
    /**
     * Stays null if the URL is malformed or opening fails, in which case every later request
     * method ends in its catch block.
     */
    private HttpURLConnection connection = null;
    private URL url = null;
    private String method = "POST";
    private boolean jsonBody = false;
    private String requestBody = "";
    /**
     * One object per instance, returned by post and get, so a second call on the same instance
     * overwrites its body.
     */
    private HttpResult result = new HttpResult();
    private String cookie = "";

    public HttpRequest(String endpoint, String method, boolean ignoreHttpsErrors, boolean sendJson, String cookieHeader) {
        // Uses a 30000 ms read timeout; the connect timeout is fixed at 5000 ms in applySettings.
        configure(endpoint, method, ignoreHttpsErrors, sendJson, cookieHeader, 30000);
    }

    public HttpRequest(String endpoint, String method, boolean ignoreHttpsErrors, boolean sendJson, String cookieHeader,
            int readTimeoutMillis) {
        configure(endpoint, method, ignoreHttpsErrors, sendJson, cookieHeader, readTimeoutMillis);
    }

    private void configure(String endpoint, String method, boolean ignoreHttpsErrors, boolean sendJson, String cookieHeader,
            int readTimeoutMillis) {
        // Both defaults are static on HttpsURLConnection, so they stay in force for connections
        // opened afterwards anywhere in the process.
        if (ignoreHttpsErrors) {
            HttpsURLConnection.setDefaultHostnameVerifier(ALL_HOSTS_VERIFIER);
            trustAllCertificates();
        }

        try {
            this.url = new URL(endpoint);
            this.method = method;
            this.cookie = cookieHeader;
            this.jsonBody = sendJson;
            // openConnection does not connect yet, so the method and headers can still be set
            // below; the cast assumes an http or https URL.
            this.connection = (HttpURLConnection) this.url.openConnection();
            applyMethod(method);
            applySettings(readTimeoutMillis);
            applyCookieHeader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applySettings(int readTimeoutMillis) {
        this.connection.setAllowUserInteraction(false);
        this.connection.setUseCaches(false);
        this.connection.setConnectTimeout(5000);
        this.connection.setReadTimeout(readTimeoutMillis);

        // Only the Content-Type header is declared here; the payload itself comes from setBody.
        if (this.jsonBody) {
            this.connection.addRequestProperty("Content-Type", "application/json");
        }

        this.connection.setRequestProperty("Accept-Language", "zh-TW");
    }

    private void applyMethod(String method) {
        this.method = method;

        try {
            // A null or empty method falls back to POST. An unsupported name makes
            // setRequestMethod throw ProtocolException, which is printed and leaves the
            // connection's method unchanged.
            if (method == null || method.equals("")) {
                this.connection.setRequestMethod("POST");
            } else {
                this.connection.setRequestMethod(this.method);
            }
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        }
    }

    private void applyCookieHeader() {
        // A null or empty cookie adds no Cookie header.
        if (this.cookie != null && !this.cookie.equals("")) {
            this.connection.setRequestProperty("Cookie", this.cookie);
        }
    }

    public void setBody(JSONObject body) {
        // A null body, or a failing toString, makes post send an empty payload.
        if (body == null) {
            this.requestBody = "";
            return;
        }

        try {
            this.requestBody = body.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.requestBody = "";
        }
    }

    public HttpResult post() {
        DataOutputStream output = null;
        InputStream input = null;
        ByteArrayOutputStream buffer = null;

        try {
            this.connection.connect();

            try {
                output = new DataOutputStream(this.connection.getOutputStream());
            } catch (Exception ex) {
                // Reopen the connection with output enabled and retry
                this.connection.disconnect();
                // Settings cannot be changed on a connection once it is connected, so a new one is
                // opened from the stored URL and every setting is reapplied.
                this.connection = (HttpURLConnection) this.url.openConnection();
                applyMethod(this.method);
                this.connection.setDoOutput(true);
                this.connection.setDoInput(true);
                // The retry always uses a 30000 ms read timeout, not the value given to the
                // constructor.
                applySettings(30000);
                applyCookieHeader();
                output = new DataOutputStream(this.connection.getOutputStream());
            }

            // getBytes encodes the payload with the platform default charset.
            output.write(this.requestBody.getBytes());
            output.flush();
            output.close();
            // The Content-Encoding header value is used as a charset name below. A value that is
            // not a known charset makes the String constructor throw, and the body becomes empty.
            final String contentEncoding = this.connection.getContentEncoding();
            input = this.connection.getInputStream();
            buffer = new ByteArrayOutputStream();

            int value;

            // Reads one byte per call until end of stream. getInputStream throws for HTTP error
            // statuses, which lands in the catch with an empty body.
            while ((value = input.read()) != -1) {
                buffer.write(value);
            }

            String responseBody;
            final byte[] rawResponse = buffer.toByteArray();
            buffer.close();

            if (contentEncoding != null) {
                responseBody = new String(rawResponse, contentEncoding);
            } else {
                responseBody = new String(rawResponse);
            }

            this.result.body = responseBody;
            // Cookies are read only after the body was read successfully.
            readCookies();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.result.body = "";
        } finally {
            try {
                output.close();
                input.close();
                buffer.close();
                this.connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Unlike post, a failure here keeps the previous body and no cookies are read. No output
     * stream is opened, so a body set with setBody is not sent.
     */
    public HttpResult get() {
        InputStream input = null;
        ByteArrayOutputStream buffer = null;

        try {
            this.connection.connect();
            final String contentEncoding = this.connection.getContentEncoding();
            input = this.connection.getInputStream();
            buffer = new ByteArrayOutputStream();

            int value;

            while ((value = input.read()) != -1) {
                buffer.write(value);
            }

            String responseBody;
            final byte[] rawResponse = buffer.toByteArray();
            buffer.close();

            if (contentEncoding != null) {
                responseBody = new String(rawResponse, contentEncoding);
            } else {
                responseBody = new String(rawResponse);
            }

            this.result.body = responseBody;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
                buffer.close();
                this.connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * getInputStream connects implicitly, so connect is not called first. folderPath is joined to
     * fileName without a separator, so it must end with one.
     */
    public void saveToFile(String folderPath, String fileName) {
        InputStream input = null;
        OutputStream output = null;
        File file = null;

        try {
            input = this.connection.getInputStream();
            file = new File(folderPath + fileName);

            if (file.exists()) {
                file.delete();
            }

            output = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];

            int size;

            // Copies in 1024-byte chunks until read returns -1.
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }

            output.flush();
        } catch (Exception ex) {
            // A failed download deletes the partial file so no truncated copy stays on disk.
            if (file != null && file.exists()) {
                file.delete();
            }

            ex.printStackTrace();
        } finally {
            try {
                output.close();
                input.close();
                this.connection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uses only the first header key that matches set-cookie case-insensitively and joins its
     * values with "; ". For example, [a=1, b=2] gives "a=1; b=2; ", which is trimmed to "a=1;
     * b=2". With no such header, result.cookie keeps its previous value.
     */
    private void readCookies() {
        if (this.connection != null) {
            final Map<String, List<String>> headers = this.connection.getHeaderFields();

            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("set-cookie")) {
                    String cookieHeader = "";

                    for (String item : entry.getValue()) {
                        cookieHeader += item + "; ";
                    }

                    // Skipped for an empty value list, where lastIndexOf would return -1 and
                    // substring would throw.
                    if (cookieHeader != null && cookieHeader.length() > 0) {
                        cookieHeader = cookieHeader.substring(0, cookieHeader.lastIndexOf("; "));
                    }

                    this.result.cookie = cookieHeader;
                    return;
                }
            }
        }
    }

    /**
     * Captured once at class load, before configure can install a replacement, so it holds the
     * platform's own verifier.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates every check to that captured verifier, so hostnames are checked exactly as the
     * platform default would check them.
     */
    static final HostnameVerifier ALL_HOSTS_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        };
    };

    /**
     * Null key and trust managers make init use the installed default providers. The resulting
     * factory becomes the default for later HttpsURLConnection instances.
     */
    private static void trustAllCertificates() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
