package com.xy.caryzcatch.server;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for every server the app talks to: one MockWebServer on 127.0.0.1 whose dispatcher
 * answers from plain in-memory state. start() runs it once per JVM and points the app at it through
 * the system property app.server.
 */
public class StandInServer {
    private static StandInServer instance;
    static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    /** The app's own API (ApiStore): POST /api/{method}, form fields, {"code","msg","data"} answers. */
    public final AppApi app;
    /** The XY platform and WeChat's web API. */
    public final XyPlatform xy;
    /** The game socket that get_link_url points at. */
    public final GameSocket game;

    private StandInServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.this.dispatch(request);
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        app = new AppApi(this);
        xy = new XyPlatform(this);
        game = new GameSocket(app);
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            instance = new StandInServer();
            System.setProperty("app.server", instance.url());
        }
        return instance;
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Marks a pay order (from ky_pay) paid and credits what it bought; payResult then succeeds. */
    public void markPaid(String orderNum) {
        app.markPaid(orderNum);
    }

    /**
     * Every request comes here; endpoints are chosen by path prefix. Further servers (XY platform
     * /mgsdk/, WeChat /sns/, the pay vendor /index.php, Qiniu upload, the game socket) are added as
     * further prefixes here. Pictures (/img/NAME.png) and uploaded files (/KEY) are served too.
     */
    protected MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            if (path.startsWith("/api/")) {
                return jsonText(app.handle(path.substring(5).split("\\?")[0], form(request)));
            }
            if (path.startsWith("/game")) return new MockResponse().withWebSocketUpgrade(game);
            if (path.startsWith("/mgsdk/pay") || path.startsWith("/index.php")) return xy.handle(path.split("\\?")[0], form(request));
            if (path.startsWith("/mgsdk/sdkconfig") || path.startsWith("/mgsdk/account/") || path.startsWith("/sns/")) {
                return xy.handle(path.split("\\?")[0], form(request));
            }
            if (path.equals("/") && "POST".equals(request.getMethod())) { // Qiniu's form upload
                Object key = app.qiniuUpload(multipart(request));
                return key != null ? json(key) : json(AppApi.map("error", "bad token")).setResponseCode(401);
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) return picture(colour(path.substring(5, path.length() - 4)));
            byte[] uploaded;
            synchronized (app) {
                uploaded = app.uploads.get(path.substring(1));
            }
            if (uploaded != null) return new MockResponse().setBody(new Buffer().write(uploaded));
            return new MockResponse().setResponseCode(404);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The solid colour of the stand-in's picture NAME: opaque, worked out from the name. */
    public static int colour(String name) {
        return 0xFF000000 | (name.hashCode() * 0x9E3779B1 >>> 8);
    }

    /** A small PNG of one colour. */
    private static MockResponse picture(int argb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, argb);
        Buffer png = new Buffer();
        try {
            ImageIO.write(image, "png", png.outputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    static MockResponse json(Object body) {
        return jsonText(GSON.toJson(body));
    }

    static MockResponse jsonText(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** The query and the url-encoded form body of a request, merged (the body wins). */
    public static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String path = request.getPath();
        if (path.contains("?")) decode(path.substring(path.indexOf('?') + 1), fields);
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(request.getBody().clone().readUtf8(), fields);
        }
        return fields;
    }

    /** The parts of a multipart/form-data body, each as text (a file part too). */
    static Map<String, String> multipart(RecordedRequest request) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL)
                .matcher(request.getBody().clone().readString(StandardCharsets.ISO_8859_1));
        while (m.find()) fields.put(m.group(1), m.group(2));
        return fields;
    }

    private static void decode(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
