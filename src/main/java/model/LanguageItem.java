package model;

/**
 * One row of the language list: its name, its locale code and its flag.
 */
public class LanguageItem {
    private final String name;
    private final String code;
    private final int flagResId;

    public LanguageItem(String name, String code, int flagResId) {
        this.name = name;
        this.code = code;
        this.flagResId = flagResId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
