package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Stand-in for the real-name server, on loopback. It takes the JSON certification that
 * RealNameAuthMng posts and answers {"ret", "errcode", "msg"}: ret 0 when the name is not empty
 * and the number is a resident ID (identityType 0: 15 digits, or 18 characters whose last is the
 * ISO 7064 MOD 11-2 check character of the first 17), or not empty for another type.
 */
public class RealNameServer {
    private final HttpServer server;

    public RealNameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer = new JSONObject();
                try {
                    JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(),
                            "UTF-8").useDelimiter("\\A").next());
                    String num = request.optString("identityNum");
                    if (request.optString("name").trim().isEmpty()) {
                        answer.put("ret", 1).put("errcode", 1001).put("msg", "The name is empty");
                    } else if (request.optInt("identityType") == 0 ? !isResidentId(num) : num.isEmpty()) {
                        answer.put("ret", 1).put("errcode", 1002)
                                .put("msg", "The ID number does not pass the check");
                    } else {
                        answer.put("ret", 0).put("errcode", 0).put("msg", "ok");
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    private static boolean isResidentId(String num) {
        if (num.matches("\\d{15}")) {
            return true;
        }
        if (!num.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // weight of position i: 2^(17 - i) mod 11
            sum += (num.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return num.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    public void stop() {
        server.stop(0);
    }
}
