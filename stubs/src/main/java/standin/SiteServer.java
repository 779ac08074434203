// Stand-in for the weiqi.sports.tom.com site, which can't be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files of a site folder by URL path, whatever the Host, so it answers both direct
 * requests and requests sent to it as an HTTP proxy. A folder gives its index.html. A missing
 * file gets the site's "page not found" page, with status 200 as the site sends it.
 * Start it with a port and the folder: java standin.SiteServer 8080 stubs/site
 */
public class SiteServer {
    static final byte[] NOT_FOUND = "<html><body><p>页面没有找到</p></body></html>\n"
            .getBytes(java.nio.charset.Charset.forName("GB18030"));

    private final HttpServer server;

    public SiteServer(int port, final File site) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(site, exchange.getRequestURI().getPath());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : NOT_FOUND);
        });
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SiteServer server = new SiteServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on port " + server.getPort());
    }
}
