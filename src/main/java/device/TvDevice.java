package device;

import com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote.BuildInfo;

import hub.HubItem;

/**
 * A connected TV as the screens see it: the item it was reached through and the build it reported.
 */
public interface TvDevice {

    /** The TV's build, known once it has accepted the configuration; null before. */
    BuildInfo getBuildInfo();

    HubItem getHubItem();
}
