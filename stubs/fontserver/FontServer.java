/*
 * Stand-in for the font server at upload.fonts.example, which can't be reached from here. A small
 * HTTP server on this machine that answers the proxy-form requests
 * "GET http://upload.fonts.example/fonts/fontN.ttf" (N 2..10) with a font file the machine has
 * (Debian's fonts-dejavu-core), and 404 for anything else. Point Java's http.proxyHost and
 * http.proxyPort at it and the app's downloads work unchanged.
 *
 * Run alone: java -cp target/classes fontserver.FontServer [port]
 */
package fontserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class FontServer {
    public static final String HOST = "upload.fonts.example";
    private static final Pattern FONT = Pattern.compile("/fonts/font([2-9]|10)\\.ttf");
    private static final File FONT_FILE = new File(System.getProperty("fontserver.font",
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));

    /** Starts the server on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FontServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        boolean found = "GET".equals(exchange.getRequestMethod()) && host != null
                && host.replaceFirst(":80$", "").equals(HOST) && FONT.matcher(uri.getPath()).matches();
        byte[] body = found ? Files.readAllBytes(FONT_FILE.toPath()) : "not found".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", found ? "font/ttf" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Font server on 127.0.0.1:" + server.getAddress().getPort()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getAddress().getPort() + ")");
    }
}
