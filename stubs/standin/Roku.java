// Stand-in for a Roku TV's External Control service (HTTP, port 8060 on a real TV), on loopback.
// It answers the device description (/) and /query/device-info (power mode, private listening)
// from its own state, records each /keypress/<key>, keeps the text typed with Lit_<c> and
// Backspace, and turns its power off and on with PowerOff and PowerOn. Start: mvn -q compile
// exec:java -Dexec.mainClass=standin.Roku [-Dexec.args="<port> <name>"] (default 8060 "Roku").
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates a Roku TV's External Control HTTP interface on the loopback address, sending every
 * request through handle(). Key presses are recorded and change shared state (typed text, power),
 * which deviceInfo() reports and keys(), text() and isPowerOn() read back. Those methods
 * synchronize on this object because requests are handled on the server's own thread while callers
 * read from theirs. Construct, then start(); port() works as soon as the constructor returns,
 * since the socket is bound there.
 */
public class Roku {
    private final HttpServer server;
    private final String name;
    private final List<String> keys = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    /**
     * Starts on, so device-info reports PowerOn until a PowerOff key arrives.
     */
    private boolean powerOn = true;
    private boolean privateListening = true;

    /** Port 0 takes a free one; see port(). */
    public Roku(int port, String name) throws IOException {
        this.name = name;
        // A backlog of 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The root context is the longest matching prefix for any path, so every request reaches
        // handle().
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        // With no arguments this serves port 8060 as "Roku"; a non-numeric first argument throws
        // NumberFormatException.
        Roku roku = new Roku(args.length > 0 ? Integer.parseInt(args[0]) : 8060, args.length > 1 ? args[1] : "Roku");
        roku.start();
        System.out.println("Roku stand-in on 127.0.0.1:" + roku.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    public int port() {
        // Gives the port actually bound, which differs from the argument only when that was 0.
        return server.getAddress().getPort();
    }

    public synchronized List<String> keys() {
        // Returns a copy, so a caller gets a snapshot that later presses do not change.
        return new ArrayList<>(keys);
    }

    public synchronized String text() {
        return text.toString();
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        // getPath() is already decoded, so /keypress/Lit_%3F reaches press() as "Lit_?".
        if (path.startsWith("/keypress/")) {
            if (!method.equals("POST")) {
                reply(exchange, 405, "");
                return;
            }
            press(path.substring("/keypress/".length()));
            reply(exchange, 200, "");
        } else if (path.equals("/query/device-info") && method.equals("GET")) {
            reply(exchange, 200, deviceInfo());
        } else if (path.equals("/") && method.equals("GET")) {
            reply(exchange, 200, description());
        } else {
            // Anything else, such as POST /query/device-info, gets 404 with no body.
            reply(exchange, 404, "");
        }
    }

    private synchronized void press(String key) {
        System.out.println("key: " + key);
        keys.add(key);
        // Each key is recorded first, whatever it is. Lit_h, Lit_i, Backspace leaves text "h";
        // Backspace on empty text changes nothing but is still recorded.
        if (key.startsWith("Lit_"))
            text.append(key.substring(4));
        else if (key.equals("Backspace") && text.length() > 0)
            text.setLength(text.length() - 1);
        else if (key.equals("PowerOff"))
            powerOn = false;
        else if (key.equals("PowerOn"))
            powerOn = true;
    }

    /**
     * Synchronized because it reads powerOn, which press() writes; off reports power-mode Ready.
     */
    private synchronized String deviceInfo() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<device-info>\n"
                + " <udn>" + udn() + "</udn>\n"
                + " <vendor-name>Roku</vendor-name>\n"
                + " <model-name>Stand-in Roku TV</model-name>\n"
                + " <friendly-device-name>" + name + "</friendly-device-name>\n"
                + " <is-tv>true</is-tv>\n"
                + " <power-mode>" + (powerOn ? "PowerOn" : "Ready") + "</power-mode>\n"
                + " <supports-private-listening>" + privateListening + "</supports-private-listening>\n"
                + "</device-info>\n";
    }

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + " <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + " <device>\n"
                + "  <deviceType>urn:roku-com:device:player:1-0</deviceType>\n"
                + "  <friendlyName>" + name + "</friendlyName>\n"
                + "  <manufacturer>Roku</manufacturer>\n"
                + "  <modelName>Stand-in Roku TV</modelName>\n"
                + "  <UDN>uuid:" + udn() + "</UDN>\n"
                + " </device>\n</root>\n";
    }

    private String udn() {
        // Port 8060 gives roku-standin-8060, so instances on different ports have different ids.
        return "roku-standin-" + port();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!body.isEmpty())
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        // For an empty body the length is passed as -1, meaning no body; 0 would instead mean a
        // chunked body of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
