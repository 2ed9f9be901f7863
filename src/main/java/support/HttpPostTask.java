/*
 * Runs one blocking POST and always ends with exactly one ELib.httpResponse, whatever happened.
 * The status and body live in locals that start at 0 and empty. A failure at any step therefore
 * reports whatever was gathered up to that point.
 */
package support;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts data to the url and hands the status code and body to the engine under the caller's id.
 * A request that fails before any answer gives code 0 and an empty body.
 */
public class HttpPostTask implements Runnable {
    public final String url;
    public final long id;
    public final byte[] data;
    public final int flags;

    public HttpPostTask(String url, long id, byte[] data, int flags) {
        this.url = url;
        this.id = id;
        this.data = data;
        this.flags = flags;
    }

    @Override
    public void run() {
        int code = 0;
        byte[] body = new byte[0];
        HttpURLConnection connection = null;
        try {
            // toUrl gives null for a string that isn't a URL, as the tests show; the
            // NullPointerException then lands in the catch, and code 0 is reported.
            connection = (HttpURLConnection) EActivity.toUrl(url).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput has to come before getOutputStream. A null data still sends an empty
            // body.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            if (data != null) {
                out.write(data);
            }
            // Closing the stream ends the body before getResponseCode sends the request and reads
            // the status.
            out.close();
            code = connection.getResponseCode();
            // Error statuses carry their body on the error stream.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when the answer has no body; body then stays empty.
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Reads 4096-byte chunks until -1, so a 10000-byte body takes reads of 4096, 4096
                // and 1808.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                body = buffer.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is always released.
                connection.disconnect();
            }
        }
        ELib.httpResponse(code, body, id);
    }
}
