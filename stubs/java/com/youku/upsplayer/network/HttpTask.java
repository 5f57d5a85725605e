/*
 * Replacement for the play-info client (stubs/): one GET with the given timeouts and user agent.
 */
package com.youku.upsplayer.network;

import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.request.NetworkParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask {

    /**
     * Fills the status into stat and gives the body of a 200 answer, null for any other.
     */
    public String get(String url, NetworkParameter parameter, ConnectStat stat) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(parameter.connect_timeout);
            conn.setReadTimeout(parameter.read_timeout);
            if (parameter.userAgent != null) {
                conn.setRequestProperty("User-Agent", parameter.userAgent);
            }
            stat.response_code = conn.getResponseCode();
            stat.connect_success = stat.response_code == HttpURLConnection.HTTP_OK;
            if (!stat.connect_success) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
