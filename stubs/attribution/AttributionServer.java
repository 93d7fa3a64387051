// Stand-in for the attribution server (an ad-measurement service, not rebuilt here): answers each
// POST with 200 and prints its body. Run: java stubs/attribution/AttributionServer.java PORT
package attribution;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class AttributionServer {

    /** Listens on loopback at the port (0 picks a free one) and hands each POST body to onBody. */
    public static HttpServer start(int port, Consumer<String> onBody) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = HttpURLConnection.HTTP_BAD_METHOD;
            if ("POST".equals(exchange.getRequestMethod())) {
                onBody.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = HttpURLConnection.HTTP_OK;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), body -> System.out.println("received: " + body));
        System.out.println("attribution stand-in listening on port " + args[0]);
    }
}
