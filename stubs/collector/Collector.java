package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics collector server, which can't be had: an HTTP server on loopback that
 * takes a POST of a JSON array of records, keeps and prints each one and answers 200; anything else
 * gets 400. Start it from the project root with
 * mvn -q compile exec:java -Dexec.mainClass=collector.Collector -Dexec.classpathScope=compile
 * (port 8765, the one the manifest's com.cocos.analytics.collector names; -Dexec.args=PORT for another).
 */
public final class Collector {
    private final HttpServer server;
    private final List<JSONObject> records = new CopyOnWriteArrayList<>();

    private Collector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Collector start(int port) throws IOException {
        return new Collector(port);
    }

    /**
     * The records received so far, in order.
     */
    public List<JSONObject> records() {
        return records;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONArray array = new JSONArray(new String(read(exchange.getRequestBody()), "UTF-8"));
                List<JSONObject> received = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    received.add(array.getJSONObject(i));
                }
                for (JSONObject record : received) {
                    System.out.println("collector: " + record);
                }
                records.addAll(received);
                status = 200;
            } catch (JSONException e) {
                System.out.println("collector: refused " + e.getMessage());
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("collector listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }
}
