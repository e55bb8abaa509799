/*
 * Fetches the url on the worker thread with a plain HttpURLConnection and returns the whole body
 * as one UTF-8 string for the delegate.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a score server url; gives the answer's body, or "" when the request fails.
 */
public class PremiumAppUserRequests extends BackgroundTask {

    private String url;

    public PremiumAppUserRequests(Activity activity, AsyncResponse delegate, String url, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.url = url;
    }

    @Override
    protected Object work() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read get ten seconds. A timeout is an IOException, so it also
            // yields "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws for an HTTP error status such as 404, which likewise ends in
            // the empty-string result.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
