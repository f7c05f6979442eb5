/*
 * Holds one message type with name/value pairs, built by chaining put calls.
 */
package payload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One pairing message: a type and its named text values.
 */
public class Payload {

    private final String type;
    private final Map<String, String> values = new LinkedHashMap<>();

    public Payload(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this so calls chain; putting a name again replaces its value but keeps its first
     * place in iteration order.
     */
    public Payload put(String name, String value) {
        values.put(name, value);
        return this;
    }

    public String get(String name) {
        return values.get(name);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
