package hub;

import android.net.Uri;
import android.text.TextUtils;

import com.efs.universal.EFSConnectsdk.device.ConnectableDevice;

/**
 * A TV that can be connected to: its name, address, remote port and type. Two items are equal when
 * they are the same TV, that is the same address and port, whatever their names. {@link #save()}
 * gives the form to keep, {@link #restore(String)} reads it back. Lists may subclass it to read the
 * values from a discovered device.
 */
public class HubItem {

    /** The port of the TV's remote service; tvremote.oldatv.port points it at a stand-in. */
    public static final int DEFAULT_PORT = 6466;

    private CharSequence name;
    private String ipAddress;
    private int port;
    private String type;

    public HubItem() {
    }

    public HubItem(CharSequence name, String ipAddress, int port, String type) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
        this.type = type;
    }

    public CharSequence getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /** The item's own port, else the TV's default remote port. */
    public int getPort() {
        return port > 0 ? port : Integer.getInteger("tvremote.oldatv.port", DEFAULT_PORT);
    }

    public String getType() {
        return type;
    }

    /** The discovered device behind the item; null for a plain item. */
    public ConnectableDevice getDevice() {
        return null;
    }

    /** The TV as a URI: tv://address:port?type=...&name=... */
    public Uri getUri() {
        return Uri.parse(save());
    }

    /** The form to keep in settings; {@link #restore(String)} reads it back. */
    public String save() {
        Uri.Builder builder = new Uri.Builder().scheme("tv").encodedAuthority(getIpAddress() + ":" + getPort());
        if (getType() != null) {
            builder.appendQueryParameter("type", getType());
        }
        if (getName() != null) {
            builder.appendQueryParameter("name", getName().toString());
        }
        return builder.build().toString();
    }

    /** The item kept by {@link #save()}, or null when the text holds none. */
    public static HubItem restore(String saved) {
        Uri uri = saved == null ? null : Uri.parse(saved);
        if (uri == null || !"tv".equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        return new HubItem(uri.getQueryParameter("name"), uri.getHost(), Math.max(uri.getPort(), 0),
                uri.getQueryParameter("type"));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HubItem)) {
            return false;
        }
        HubItem item = (HubItem) other;
        return TextUtils.equals(getIpAddress(), item.getIpAddress()) && getPort() == item.getPort();
    }

    @Override
    public int hashCode() {
        return String.valueOf(getIpAddress()).hashCode() * 31 + getPort();
    }

    @Override
    public String toString() {
        return getName() + " (" + getIpAddress() + ":" + getPort() + ", " + getType() + ")";
    }
}
