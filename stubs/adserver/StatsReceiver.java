/*
 * Stand-in for the ad server's stats endpoint, which is not part of this project: it receives the
 * reports that com.prirara.lib.adboost.handler.AdStatsReporter posts to PurchaseConfig.host + "/stats"
 * and prints each one. For trying the library on this machine and for its tests; not shipped.
 *
 * Start: java -cp target/classes adserver.StatsReceiver [port]   (default 8080, on 127.0.0.1)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatsReceiver {

    /**
     * Every report received, as its form body ("type=..&action=..&page=..&pkgname=..&res=..").
     */
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public StatsReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stats", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                System.out.println("report: " + body);
                reports.add(body);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The base url to set as PurchaseConfig.host.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        StatsReceiver receiver = new StatsReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stats receiver on " + receiver.url() + "/stats");
    }
}
