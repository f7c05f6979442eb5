// Stand-in for the TVs of a home network as SSDP sees them: it answers M-SEARCH requests on a
// loopback UDP port for the TVs it is given, and serves each TV's UPnP device description over
// HTTP on the TV's own loopback address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SsdpResponder {

    /** One TV: where it is, its description's name, its SERVER header, the targets it answers. */
    static class Tv {
        final String address;
        final String name;
        final String server;
        final List<String> searchTargets;
        final String uuid = UUID.randomUUID().toString();

        Tv(String address, String name, String server, List<String> searchTargets) {
            this.address = address;
            this.name = name;
            this.server = server;
            this.searchTargets = searchTargets;
        }
    }

    private final DatagramSocket socket;
    private final List<Tv> tvs = new ArrayList<>();
    private final Map<String, HttpServer> httpServers = new HashMap<>();
    /** The M-SEARCH requests received, in order. */
    public final List<String> searches = Collections.synchronizedList(new ArrayList<>());

    /** Listens on 127.0.0.1:port (0 for any free port). */
    public SsdpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** A TV at a loopback address (127.0.0.x), answering the given search targets. */
    public synchronized void addTv(String address, String name, String server, String... searchTargets) throws IOException {
        Tv tv = new Tv(address, name, server, Arrays.asList(searchTargets));
        tvs.add(tv);
        if (!httpServers.containsKey(address)) {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 0), 0);
            http.createContext("/", this::describe);
            http.start();
            httpServers.put(address, http);
        }
    }

    public void start() {
        new Thread(this::run, "ssdp-responder").start();
    }

    public synchronized void stop() {
        socket.close();
        for (HttpServer http : httpServers.values()) {
            http.stop(0);
        }
    }

    private void run() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Each TV that answers the request's ST (or every target, for ssdp:all) replies to the sender. */
    private synchronized void answer(String request, DatagramPacket from) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line : request.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        if (!request.startsWith("M-SEARCH * HTTP/1.1") || !"\"ssdp:discover\"".equals(headers.get("MAN"))) {
            return;
        }
        String st = headers.get("ST");
        searches.add(st);
        for (int i = 0; i < tvs.size(); i++) {
            Tv tv = tvs.get(i);
            for (String target : tv.searchTargets) {
                if (target.equals(st) || "ssdp:all".equals(st)) {
                    int port = httpServers.get(tv.address).getAddress().getPort();
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                            + "LOCATION: http://" + tv.address + ":" + port + "/tv" + i + ".xml\r\n"
                            + "SERVER: " + tv.server + "\r\nST: " + target + "\r\n"
                            + "USN: uuid:" + tv.uuid + "::" + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    // Replies go out at once, whereas a UPnP device waits a random delay of up to
                    // the request's MX seconds before answering.
                    socket.send(new DatagramPacket(reply, reply.length, from.getSocketAddress()));
                }
            }
        }
    }

    /** GET /tvN.xml: TV N's device description, if it lives at the address asked. */
    private void describe(HttpExchange exchange) throws IOException {
        Tv tv = null;
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            for (int i = 0; i < tvs.size(); i++) {
                if (path.equals("/tv" + i + ".xml")
                        && tvs.get(i).address.equals(exchange.getLocalAddress().getAddress().getHostAddress())) {
                    tv = tvs.get(i);
                }
            }
        }
        // The description holds only deviceType, friendlyName and UDN, leaving out fields that the
        // UPnP device schema requires, such as manufacturer and modelName.
        byte[] body = tv == null ? new byte[0] : ("<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                + "<friendlyName>" + escape(tv.name) + "</friendlyName><UDN>uuid:" + tv.uuid + "</UDN></device></root>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(tv == null ? 404 : 200, tv == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Arguments: the UDP port (default 1900), then one TV each: "address|name|server|st,st".
     * With none, one LG webOS TV at 127.0.0.1.
     */
    public static void main(String[] args) throws IOException {
        SsdpResponder responder = new SsdpResponder(args.length > 0 ? Integer.parseInt(args[0]) : 1900);
        if (args.length < 2) {
            responder.addTv("127.0.0.1", "LG webOS TV (stand-in)", "WebOS/4.1.0 UPnP/1.0 webOSTV/1.0",
                    "urn:lge-com:service:webos-second-screen:1", "urn:dial-multiscreen-org:service:dial:1");
        }
        for (int i = 1; i < args.length; i++) {
            String[] tv = args[i].split("\\|");
            responder.addTv(tv[0], tv[1], tv[2], tv[3].split(","));
        }
        responder.start();
        System.out.println("SSDP stand-in on 127.0.0.1:" + responder.getPort() + "; run the app with -Dtvremote.ssdp.address=127.0.0.1:"
                + responder.getPort());
    }
}
