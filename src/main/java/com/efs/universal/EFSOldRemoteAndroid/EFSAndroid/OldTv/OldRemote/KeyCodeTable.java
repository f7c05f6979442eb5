package com.efs.universal.EFSOldRemoteAndroid.EFSAndroid.OldTv.OldRemote;

/**
 * Fixed table of key codes; entries that are not set stay 0.
 */
public abstract class KeyCodeTable {

    static final short keyCodes[] = new short[144 - 108 + 1];

    static {
        keyCodes[0] = 12;
        keyCodes[2] = 16;
        keyCodes[3] = 5;
        keyCodes[5] = 0;
        keyCodes[6] = 0;
        keyCodes[7] = 0;
        keyCodes[8] = 4;
        keyCodes[9] = 1;
        keyCodes[10] = 1;
    }
}
