// Stand-in for the app's backend, which can't be had here. It answers login.aspx and getusertype.aspx with
// XML computed from the request and users.txt beside this file, and serves the slider images beside it.
// Start it from the project's root: java stubs/server/StandInServer.java [port]   (default 8484)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInServer {
    private static final Path DIR = Paths.get("stubs", "server");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8484;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login.aspx", exchange -> send(exchange, 200, "text/xml",
                login(query(exchange), exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/getusertype.aspx", exchange -> send(exchange, 200, "text/xml",
                userType(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/images/", StandInServer::image);
        server.start();
        return server;
    }

    static String login(Map<String, String> query, String host) throws IOException {
        Map<String, String> user = user(query.get("UserName"));
        String refused = refusal(user, query.get("Password"));
        if (refused != null) {
            return refused;
        }
        boolean askOtp = "yes".equals(user.get("askotp"));
        StringBuilder xml = new StringBuilder("<root><data>").append(tag("status", "Success"))
                .append(tag("message", askOtp ? "OTP sent to your registered mobile" : "Welcome " + user.get("name")))
                .append(tag("askotp", askOtp ? "yes" : "no"));
        if (askOtp) {
            xml.append(tag("otp", String.format("%06d", RANDOM.nextInt(1_000_000))));
        }
        user.forEach((name, value) -> {
            if (!name.equals("UserName") && !name.equals("Password") && !name.equals("askotp")) {
                xml.append(tag(name, value));
            }
        });
        xml.append("</data>");
        for (String image : images()) {
            xml.append("<slider>").append(tag("sliderimage", "http://" + host + "/images/" + image)).append("</slider>");
        }
        return xml.append("</root>").toString();
    }

    static String userType(Map<String, String> query) throws IOException {
        Map<String, String> user = user(query.get("UserName"));
        String refused = refusal(user, query.get("Password"));
        if (refused != null) {
            return refused;
        }
        return "<root><data>" + tag("status", "Success") + tag("gettype", query.get("gettype"))
                + tag("usertype", user.get("usertype")) + tag("name", user.get("name")) + "</data></root>";
    }

    private static String refusal(Map<String, String> user, String password) {
        if (user == null) {
            return "<root><data>" + tag("status", "Failure") + tag("message", "No such user") + "</data></root>";
        }
        if (!user.get("Password").equals(password)) {
            return "<root><data>" + tag("status", "Failure") + tag("message", "Wrong password") + "</data></root>";
        }
        return null;
    }

    // The record of users.txt whose UserName is userName, by the names of the header line
    private static Map<String, String> user(String userName) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("users.txt"), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\\|", -1);
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\\|", -1);
            if (values[0].equals(userName)) {
                Map<String, String> user = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    user.put(names[i], values[i]);
                }
                return user;
            }
        }
        return null;
    }

    private static List<String> images() throws IOException {
        try (Stream<Path> files = Files.list(DIR)) {
            return files.map(file -> file.getFileName().toString())
                    .filter(name -> name.startsWith("slide") && name.endsWith(".png"))
                    .sorted().collect(Collectors.toList());
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        if (images().contains(name)) {
            send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(name)));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String tag(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
