// Stand-in for the login server (a sign-in service): a small HTTP server on 127.0.0.1 that answers
// tokenLogin.nhn. An IdP token in snsToken is exchanged for a toast access token, the same one for
// the same snsCd and snsToken; a request without one gets another errorType.
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginServer {
    /** The toast account of each IdP account (snsCd and snsToken). */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<String, String>();
    private final HttpServer mServer;

    private LoginServer(HttpServer server) {
        mServer = server;
    }

    public static LoginServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tokenLogin.nhn", LoginServer::tokenLogin);
        server.start();
        return new LoginServer(server);
    }

    /** The base URL that the host's toastLoginUrl points at, ending with a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void tokenLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String snsToken = query.get("snsToken");
        String body;
        if (snsToken == null || snsToken.isEmpty()) {
            body = "{\"errorType\":\"INVALID_SNS_TOKEN\",\"errorMessage\":\"snsToken is missing\"}";
        } else {
            body = "{\"errorType\":\"success\",\"access_token\":\""
                    + ACCOUNTS.computeIfAbsent(query.get("snsCd") + ":" + snsToken, key -> UUID.randomUUID().toString())
                    + "\",\"access_token_secret\":\"" + UUID.randomUUID()
                    + "\",\"expires_in\":\"3600\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
