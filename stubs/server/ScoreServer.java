// Small stand-in for the app's score service (add-app-user, add-user-score,
// compare-user-score), written from the app's calls. JDK only, in memory, loopback only.
// Run: java stubs/server/ScoreServer.java <port> <appToken> <registerToken>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreServer {

    private static final String ADD_USER = "/api/public/add-app-user/";
    private static final String ADD_SCORE = "/api/public/add-user-score/";
    private static final String COMPARE = "/api/public/compare-user-score/";
    private static final String ERROR = "{\"result\":\"error\"}";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer server;
    private final String appToken;
    private final String registerToken;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> users = new HashSet<String>();
    private final Map<String, List<Integer>> scoresByTest = new HashMap<String, List<Integer>>();

    private ScoreServer(int port, String appToken, String registerToken) throws IOException {
        this.appToken = appToken;
        this.registerToken = registerToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange));
    }

    public static ScoreServer start(int port, String appToken, String registerToken) throws IOException {
        ScoreServer s = new ScoreServer(port, appToken, registerToken);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange.getRequestURI().getRawPath());
        } catch (RuntimeException e) {
            body = ERROR;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String path) {
        if (path.startsWith(ADD_USER)) {
            String[] parts = path.substring(ADD_USER.length()).split("/");
            if (parts.length != 2) return ERROR;
            int colon = parts[0].indexOf(':');
            if (colon < 0) return ERROR;
            if (!appToken.equals(parts[0].substring(0, colon)) || !appToken.equals(parts[1])
                    || !registerToken.equals(parts[0].substring(colon + 1))) return ERROR;
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 15; i++) token.append(CHARS.charAt(random.nextInt(CHARS.length())));
            users.add(token.toString());
            return "{\"result\":\"success\",\"userToken\":\"" + token + "\"}";
        }
        boolean add = path.startsWith(ADD_SCORE);
        if (!add && !path.startsWith(COMPARE)) return ERROR;
        // Percent-escapes are decoded, a literal '+' stays a Base64 '+'.
        String rest = URLDecoder.decode(path.substring((add ? ADD_SCORE : COMPARE).length())
                .replace("+", "%2B"), StandardCharsets.UTF_8);
        int last = rest.lastIndexOf('/');
        if (last < 0) return ERROR;
        int score;
        try {
            score = Integer.parseInt(rest.substring(last + 1));
        } catch (NumberFormatException e) {
            return ERROR;
        }
        String userAndTest = rest.substring(0, last);
        String test = null;
        for (int i = userAndTest.indexOf('/'); i >= 0 && test == null; i = userAndTest.indexOf('/', i + 1)) {
            String user = decode(userAndTest.substring(0, i));
            if (user != null && users.contains(user)) test = decode(userAndTest.substring(i + 1));
        }
        if (test == null) return ERROR;
        List<Integer> tries = scoresByTest.get(test);
        if (tries == null) {
            tries = new ArrayList<Integer>();
            scoresByTest.put(test, tries);
        }
        if (add) tries.add(score);
        int higher = 0;
        for (int s : tries) if (s > score) higher++;
        return "{\"result\":\"success\",\"allTriesCount\":" + tries.size() + ",\"rank\":" + (higher + 1) + "}";
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java ScoreServer.java <port> <appToken> <registerToken>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("ScoreServer listening on 127.0.0.1:" + args[0]);
    }
}
