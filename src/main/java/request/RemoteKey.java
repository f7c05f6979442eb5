package request;

/**
 * Keys of the Roku External Control protocol; the value is the key name in /keypress/<value>.
 * LIT_ is the prefix of a literal character typed into the TV's text field.
 */
public enum RemoteKey {
    HOME("Home"), BACK("Back"), SELECT("Select"),
    UP("Up"), DOWN("Down"), LEFT("Left"), RIGHT("Right"),
    INFO("Info"), REV("Rev"), PLAY("Play"), FWD("Fwd"), INTANT_REPLAY("InstantReplay"),
    VOLUME_UP("VolumeUp"), VOLUME_DOWN("VolumeDown"), VOLUME_MUTE("VolumeMute"),
    POWER_ON("PowerOn"), POWER_OFF("PowerOff"),
    BACKSPACE("Backspace"), LIT_("Lit_");

    private final String value;

    RemoteKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
