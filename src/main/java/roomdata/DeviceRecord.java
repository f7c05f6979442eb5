/*
 * Holds one saved TV as a Room entity; TaskDaoImpl binds its getters into the insert and fills its
 * setters from each row, so these fields and their column names must stay in step with the SQL
 * written there.
 */
package roomdata;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved TV: one row of the EFSTask table. location is the room tile (0 none, 1 to 5 the rooms).
 */
@Entity(tableName = "EFSTask")
public class DeviceRecord {
    /**
     * Zero means not yet stored: the insert turns it into NULL so SQLite assigns the key, and
     * deleteDevice later finds the row by this value alone.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    /**
     * The Java name differs from the column name, so renaming either one also means changing the
     * matching strings in TaskDaoImpl.
     */
    @ColumnInfo(name = "display_name")
    private String displayName;
    @ColumnInfo(name = "remote_type")
    private String remoteType;
    @ColumnInfo(name = "remote_icon")
    private int remoteIcon;
    private int location;
    @ColumnInfo(name = "icon_color")
    private String iconColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public int getRemoteIcon() {
        return remoteIcon;
    }

    public void setRemoteIcon(int remoteIcon) {
        this.remoteIcon = remoteIcon;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }
}
