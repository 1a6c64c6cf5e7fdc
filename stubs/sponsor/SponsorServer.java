// Stand-in for the sponsor server that the more-apps screen asks for its list of apps: that server
// is not reached here. It answers a POST on any path with the apps of a JSON data file
// ({"data":[{"app_name","package_name","app_link","app_logo"}, ...]}), leaving out the app whose
// package_name is the form field pname, and serves the PNG logos that lie beside the data file.
// An app_logo without "://" is a file name beside the data file, answered as a URL on this server.
// Run: java -cp target/classes sponsor.SponsorServer PORT stubs/sponsor/apps.json
package sponsor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SponsorServer {
    private static final Pattern APP = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern LOGO = Pattern.compile("(\"app_logo\"\\s*:\\s*\")([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("sponsor stand-in: http://127.0.0.1:" + server.getAddress().getPort()
                + "/api/sponsor_app.php");
    }

    /** Listens on the loopback address only; port 0 takes a free one. */
    public static HttpServer start(int port, final File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    answerApps(exchange, dataFile);
                } else {
                    serveLogo(exchange, dataFile.getAbsoluteFile().getParentFile());
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answerApps(HttpExchange exchange, File dataFile) throws IOException {
        String pname = "";
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("pname")) {
                pname = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<String> apps = new ArrayList<>();
        Matcher app = APP.matcher(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        while (app.find()) {
            String obj = app.group();
            if (obj.matches("(?s).*\"package_name\"\\s*:\\s*\"" + Pattern.quote(pname) + "\".*")) {
                continue;
            }
            Matcher logo = LOGO.matcher(obj);
            StringBuffer out = new StringBuffer();
            while (logo.find()) {
                String src = logo.group(2).contains("://") ? logo.group(2) : base + logo.group(2);
                logo.appendReplacement(out, Matcher.quoteReplacement(logo.group(1) + src + "\""));
            }
            logo.appendTail(out);
            apps.add(out.toString());
        }
        send(exchange, 200, "application/json; charset=utf-8",
                ("{\"data\":[" + String.join(",", apps) + "]}").getBytes("UTF-8"));
    }

    private static void serveLogo(HttpExchange exchange, File dir) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(dir, name);
        if (!name.matches("[\\w.-]+\\.png") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
