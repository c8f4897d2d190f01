package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.dns.HttpDns;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP DNS server, on loopback. GET /d?dn=&lt;encrypted domain&gt;&amp;id=&lt;DNS_ID&gt;
 * answers from a hosts-style table ("ip domain..." lines) with one encrypted line:
 * "ip[;ip...],ttl", or "ip[;ip...]|clientip,ttl" when clientip=1 was asked. A domain that is not
 * in the table, or an unknown id, gets an empty answer.
 */
public class HttpDnsServer {
    private final HttpServer server;
    private final Map<String, String> ips = new HashMap<String, String>();

    public HttpDnsServer(int port, final String dnsId, final String dnsKey, String hosts,
            final long ttl) throws IOException {
        for (String line : hosts.split("\n")) {
            String[] words = line.trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                String known = ips.get(words[i]);
                ips.put(words[i], known == null ? words[0] : known + ";" + words[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/d", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String answer = "";
                String domain = dnsId.equals(query.get("id")) && query.get("dn") != null
                        ? HttpDns.decrypt(query.get("dn"), dnsKey) : null;
                if (domain != null && ips.containsKey(domain)) {
                    String line = ips.get(domain);
                    if ("1".equals(query.get("clientip"))) {
                        // The server listens only on loopback, so the address added here is a
                        // loopback address, not the public client address a real HTTP DNS server
                        // reports.
                        line += "|" + exchange.getRemoteAddress().getAddress().getHostAddress();
                    }
                    // Every domain gets the same ttl, the one given to the constructor, rather
                    // than a ttl of its own as from a real resolver.
                    answer = HttpDns.encrypt(line + "," + ttl, dnsKey);
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public void stop() {
        server.stop(0);
    }
}
