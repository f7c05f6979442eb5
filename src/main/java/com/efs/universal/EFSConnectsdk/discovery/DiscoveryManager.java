package com.efs.universal.EFSConnectsdk.discovery;

import android.content.Context;

import com.efs.universal.EFSConnectsdk.core.Util;
import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;
import com.efs.universal.EFSConnectsdk.service.DeviceService;
import com.efs.universal.EFSConnectsdk.service.WebOSTVService;
import com.efs.universal.EFSConnectsdk.service.command.ServiceCommandError;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds TVs on the local network with SSDP: an M-SEARCH over UDP for each registered device type,
 * sent to the multicast group (or to the setting tvremote.ssdp.address, host:port), every 10 s
 * while started. Each answer's LOCATION gives the device description and its friendly name.
 * One ConnectableDevice stands for one address and service; listeners hear of them on the main
 * thread.
 */
public class DiscoveryManager {

    public enum PairingLevel {
        /** Devices whose service needs pairing are not announced. */
        OFF,
        ON
    }

    static final String WEBOS = "urn:lge-com:service:webos-second-screen:1";
    static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";
    static final String ROKU = "roku:ecp";
    private static final long SEARCH_INTERVAL = 10000;
    /** A device that has not answered for this long is removed. */
    private static final long EXPIRY = 3 * SEARCH_INTERVAL;

    private static DiscoveryManager instance;

    /** Search target to the id of the service that answers it. */
    private final Map<String, String> deviceTypes = new ConcurrentHashMap<>();
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    private final Map<String, String> locations = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private volatile PairingLevel pairingLevel = PairingLevel.OFF;
    private volatile long nextSearch;
    private DatagramSocket socket;

    /**
     * The search itself needs no Context; a new manager replaces the old one.
     */
    public static synchronized void init(Context context) {
        destroy();
        instance = new DiscoveryManager();
    }

    /**
     * After destroy() this makes a new, empty manager.
     */
    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    /**
     * webOS TVs, DIAL devices (Samsung, Android TV and others) and Roku. While started, the new
     * types are searched for at once.
     */
    public void registerDefaultDeviceTypes() {
        deviceTypes.put(WEBOS, WebOSTVService.ID);
        deviceTypes.put(DIAL, "DIAL");
        deviceTypes.put(ROKU, "Roku");
        nextSearch = 0;
    }

    /**
     * Starts searching; when already started, searches again. Either way the devices already
     * known are announced again through onDeviceAdded.
     */
    public synchronized void start() {
        nextSearch = 0;
        for (ConnectableDevice device : devices.values()) {
            announce(device, listener -> listener.onDeviceAdded(this, device));
        }
        if (socket != null) {
            return;
        }
        DatagramSocket opened;
        try {
            opened = new DatagramSocket();
            opened.setSoTimeout(500);
        } catch (IOException e) {
            failed(e);
            return;
        }
        socket = opened;
        new Thread(() -> run(opened), "ssdp-discovery").start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void run(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextSearch) {
                    nextSearch = now + SEARCH_INTERVAL;
                    search(socket);
                    expire(now);
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                answered(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (SocketTimeoutException e) {
                // Time to check for the next search.
            } catch (IOException | RuntimeException e) {
                synchronized (this) {
                    if (this.socket != socket) {
                        return;
                    }
                    stop();
                }
                failed(e);
                return;
            }
        }
    }

    private void search(DatagramSocket socket) throws IOException {
        String target = System.getProperty("tvremote.ssdp.address", "239.255.255.250:1900");
        int colon = target.lastIndexOf(':');
        InetSocketAddress address = new InetSocketAddress(target.substring(0, colon),
                Integer.parseInt(target.substring(colon + 1)));
        for (String searchTarget : deviceTypes.keySet()) {
            byte[] message = ("M-SEARCH * HTTP/1.1\r\nHOST: " + target + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                    + searchTarget + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(message, message.length, address));
        }
    }

    /**
     * One answer: "HTTP/1.1 200 OK" and its headers, of which ST, LOCATION and SERVER are read.
     */
    private void answered(String text) {
        if (!text.startsWith("HTTP/1.1 200")) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String line : text.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String serviceId = deviceTypes.get(String.valueOf(headers.get("ST")));
        String location = headers.get("LOCATION");
        if (serviceId == null || location == null) {
            return;
        }
        try {
            String ipAddress = new URL(location).getHost();
            String key = ipAddress + " " + serviceId;
            lastSeen.put(key, System.currentTimeMillis());
            ConnectableDevice known = devices.get(key);
            if (known != null && location.equals(locations.get(key))) {
                return;
            }
            String friendlyName = readFriendlyName(location);
            locations.put(key, location);
            if (known != null) {
                known.update(friendlyName, headers.get("SERVER"));
                announce(known, listener -> listener.onDeviceUpdated(this, known));
                return;
            }
            DeviceService service = WebOSTVService.ID.equals(serviceId)
                    ? new WebOSTVService(ipAddress) : new DeviceService(serviceId);
            ConnectableDevice device = new ConnectableDevice(ipAddress, friendlyName, headers.get("SERVER"), service);
            devices.put(key, device);
            announce(device, listener -> listener.onDeviceAdded(this, device));
        } catch (Exception e) {
            // No description to be had: the device is left out until it answers again.
        }
    }

    private static String readFriendlyName(String location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Only the description itself is read: no external DTD or entity is fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            NodeList names = builder.parse(in).getElementsByTagName("friendlyName");
            if (names.getLength() == 0) {
                throw new IOException("no friendlyName in " + location);
            }
            return names.item(0).getTextContent().trim();
        } finally {
            connection.disconnect();
        }
    }

    private void expire(long now) {
        for (Map.Entry<String, Long> seen : lastSeen.entrySet()) {
            if (now - seen.getValue() > EXPIRY) {
                String key = seen.getKey();
                lastSeen.remove(key);
                locations.remove(key);
                ConnectableDevice device = devices.remove(key);
                if (device != null) {
                    announce(device, listener -> listener.onDeviceRemoved(this, device));
                }
            }
        }
    }

    /**
     * Tells the listeners on the main thread, unless the pairing level hides the device.
     */
    private void announce(ConnectableDevice device, Consumer<DiscoveryManagerListener> event) {
        Util.runOnUI(() -> {
            if (pairingLevel == PairingLevel.OFF && device.getServices().iterator().next().requiresPairing()) {
                return;
            }
            for (DiscoveryManagerListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    private void failed(Exception e) {
        ServiceCommandError error = new ServiceCommandError(String.valueOf(e.getMessage()));
        Util.runOnUI(() -> {
            for (DiscoveryManagerListener listener : listeners) {
                listener.onDiscoveryFailed(this, error);
            }
        });
    }
}
