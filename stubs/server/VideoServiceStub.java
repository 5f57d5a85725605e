/*
 * Replacement of the online video service (stubs/server), for the library's tests and tries on a
 * machine that can't reach the service. JDK only. It answers on 127.0.0.1, HTTP on port 80 and
 * HTTPS on port 443 (the key in keystore.p12), every address the library asks: custom info,
 * consume, play info, check, ads, media, and the stat, ad-loss and clb pings. stubs/hosts points
 * the service's host names here. What it answers comes from the request and catalogue.properties.
 * It logs one line for each request, and gives the lines so far at /stub/log.
 *
 * Run from the project's root, as root for the ports: java stubs/server/VideoServiceStub.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoServiceStub {

    static final String MEDIA = "http://media.example";
    static final String STAT = "http://stat.example/stat/";
    static final Properties catalogue = new Properties();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final List<String> log = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "stubs/server";
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dir + "/catalogue.properties"), StandardCharsets.UTF_8)) {
            catalogue.load(in);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir + "/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", VideoServiceStub::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("video service stub on 127.0.0.1:80 and :443");
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
            if (!path.equals("/stub/log")) {
                synchronized (log) {
                    log.add(line);
                }
                System.out.println(line);
            }
            if (path.equals("/players/custom.json")) {
                json(ex, 200, custom(q.get("video_id")));
            } else if (path.equals("/players/consume.json")) {
                boolean ok = tokens.remove(q.getOrDefault("token", ""));
                json(ex, ok ? 200 : 400, ok ? "{\"status\":\"ok\"}" : "{\"error\":\"token unknown or consumed\"}");
            } else if (path.equals("/ups/get.json")) {
                json(ex, 200, playInfo(q, ex.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.equals("/ups/check")) {
                json(ex, 200, "{\"vid\":" + str(q.get("vid")) + ",\"exists\":" + has(q.get("vid"))
                        + ",\"ckey_valid\":" + ckeyValid(q) + "}");
            } else if (path.equals("/adv")) {
                json(ex, 200, adv(q.get("vid"), q.get("position")));
            } else if (path.equals("/ad/pause.png")) {
                send(ex, 200, "image/png", png());
            } else if (path.startsWith("/media/") || path.startsWith("/ad/")) {
                String[] p = path.split("/");
                long size = mediaSize(p);
                if (size < 0) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendSlowly(ex, bytes(size), Integer.parseInt(get(p[2], "rate", "0")));
                }
            } else if (path.equals("/stub/log")) {
                synchronized (log) {
                    send(ex, 200, "text/plain", String.join("\n", log).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/mlog") || path.startsWith("/yt/") || path.startsWith("/stat/")) {
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String get(String vid, String key, String def) {
        return catalogue.getProperty(vid + "." + key, def);
    }

    static boolean has(String vid) {
        return vid != null && catalogue.getProperty(vid + ".title") != null;
    }

    static String custom(String vid) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        String passless = get(vid, "passless", get(vid, "password", null) == null ? "0" : "1");
        return "{\"ban\":" + get(vid, "ban", "0") + ",\"atm\":" + str("atm-" + vid) + ",\"token\":" + str(token)
                + ",\"passless\":" + passless + ",\"noband\":{\"status\":" + get(vid, "noband", "0") + "}}";
    }

    /** the ckey is md5("vid|ccode|client_ts|utid"), as the anti-theft key replacement makes it */
    static boolean ckeyValid(Map<String, String> q) {
        return md5(q.get("vid") + "|" + q.get("ccode") + "|" + q.get("client_ts") + "|" + q.get("utid")).equals(q.get("ckey"));
    }

    static String error(int code, String note) {
        return "{\"error\":{\"code\":" + code + ",\"note\":" + str(note) + "}}";
    }

    static String playInfo(Map<String, String> q, String clientIp) {
        String vid = q.get("vid");
        if (!ckeyValid(q)) {
            return error(-6004, "ckey error");
        }
        if (!has(vid)) {
            return error(-1004, "视频不存在");
        }
        String password = get(vid, "password", null);
        String given = q.getOrDefault("password", "");
        if (password != null && given.isEmpty()) {
            return error(-2002, "需要密码");
        }
        if (password != null && !given.equals(md5(password + q.getOrDefault("client_id", "")))) {
            return error(-2003, "密码错误");
        }
        String[] segments = get(vid, "segments", "").split(",");
        StringBuilder streams = new StringBuilder();
        for (String type : get(vid, "streams", "").split(",")) {
            long ms = 0, size = 0;
            StringBuilder segs = new StringBuilder();
            for (int i = 0; i < segments.length; i++) {
                String[] seg = segments[i].split(":");
                ms += Long.parseLong(seg[0]);
                size += Long.parseLong(seg[1]);
                segs.append(i > 0 ? "," : "").append("{\"cdn_url\":").append(str(MEDIA + "/media/" + vid + "/" + type + "/" + i + ".ts"))
                        .append(",\"size\":").append(seg[1]).append(",\"total_milliseconds_video\":").append(seg[0]).append("}");
            }
            streams.append(streams.length() > 0 ? "," : "").append("{\"stream_type\":").append(str(type))
                    .append(",\"logo\":").append(str(get(vid, "logo", "watermark"))).append(",\"milliseconds_video\":").append(ms)
                    .append(",\"size\":").append(size).append(",\"segs\":[").append(segs).append("]}");
        }
        return "{\"video\":{\"encodeid\":" + str(vid) + ",\"title\":" + str(get(vid, "title", "")) + ",\"logo\":"
                + str(MEDIA + "/ad/pause.png") + "},\"stream\":[" + streams + "],\"ups\":{\"psid\":"
                + str(UUID.randomUUID().toString().replace("-", "")) + ",\"ups_client_netip\":" + str(clientIp) + "},"
                + ("1".equals(get(vid, "paid", "0")) ? "\"pay\":{}," : "")
                + "\"dvd\":{\"head\":" + str(get(vid, "head", "0")) + ",\"tail\":" + str(get(vid, "tail", "0")) + "}}";
    }

    static String stats(String ad) {
        StringBuilder sb = new StringBuilder();
        for (String kind : new String[]{"SUS", "SUE", "SU", "VC", "CUM"}) {
            sb.append(",\"").append(kind).append("\":[").append(str(STAT + kind.toLowerCase() + "?ad=" + ad)).append("]");
        }
        return sb.toString();
    }

    /** position 7: the video's pre-roll ads; 10: its pause image ad */
    static String adv(String vid, String position) {
        StringBuilder val = new StringBuilder();
        if ("7".equals(position) && has(vid) && !get(vid, "ads", "").isEmpty()) {
            String[] ads = get(vid, "ads", "").split(",");
            for (int i = 0; i < ads.length; i++) {
                String ad = vid + "-" + i;
                val.append(i > 0 ? "," : "").append("{\"RS\":").append(str(MEDIA + "/ad/" + vid + "/" + i + ".mp4"))
                        .append(",\"RST\":\"video\",\"VT\":\"1\",\"AT\":\"1\",\"SDKID\":0,\"VSC\":\"\",\"AL\":")
                        .append(ads[i].split(":")[0]).append(",\"CU\":").append(str("http://ads.example/click/" + ad))
                        .append(stats(ad)).append("}");
            }
        } else if ("10".equals(position) && has(vid) && "1".equals(get(vid, "pause", "0"))) {
            val.append("{\"RS\":").append(str(MEDIA + "/ad/pause.png")).append(",\"RST\":\"img\",\"AT\":\"2\",\"CU\":")
                    .append(str("http://ads.example/click/pause-" + vid)).append(stats("pause-" + vid)).append("}");
        }
        return "{\"VAL\":[" + val + "]}";
    }

    /** /media/vid/type/i.ts and /ad/vid/i.mp4; -1 when the catalogue has no such thing */
    static long mediaSize(String[] p) {
        try {
            if (p[1].equals("media") && p.length == 5 && get(p[2], "streams", "").contains(p[3])) {
                return Long.parseLong(get(p[2], "segments", "").split(",")[Integer.parseInt(p[4].replace(".ts", ""))].split(":")[1]);
            }
            if (p[1].equals("ad") && p.length == 4) {
                return Long.parseLong(get(p[2], "ads", "").split(",")[Integer.parseInt(p[3].replace(".mp4", ""))].split(":")[1]);
            }
        } catch (RuntimeException e) {
        }
        return -1;
    }

    static byte[] bytes(long size) {
        byte[] data = new byte[(int) size];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF7043));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** at the catalogue's rate in bytes a second, or at once when it gives none */
    static void sendSlowly(HttpExchange ex, byte[] body, int rate) throws Exception {
        if (rate <= 0) {
            send(ex, 200, "application/octet-stream", body);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = 0; off < body.length; off += rate / 10) {
                out.write(body, off, Math.min(rate / 10, body.length - off));
                out.flush();
                Thread.sleep(100);
            }
        }
    }

    static void json(HttpExchange ex, int code, String body) throws Exception {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
