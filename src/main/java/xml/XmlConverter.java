/*
 * Turns each Payload into a single self-closing element and back, while the inherited
 * JsonConverter framing sends and splits the lines. encode writes the type first, then each value
 * as an attribute; decode accepts only a whole element and lifts type back out.
 */
package xml;

import data.RawData;

import errors.ConverterException;

import json.JsonConverter;

import payload.Payload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends payloads as one XML element a line, {@code <payload type="..." name="value"/>}, over the
 * same line framing as {@link JsonConverter}.
 */
public class XmlConverter extends JsonConverter {

    /**
     * Group 1 captures the run of name="value" attributes. Values may not hold a raw quote, and
     * surrounding whitespace, such as a trailing carriage return, is allowed.
     */
    private static final Pattern ELEMENT = Pattern.compile("\\s*<payload((?:\\s+[\\w.-]+=\"[^\"]*\")*)\\s*/>\\s*");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.-]+)=\"([^\"]*)\"");

    protected XmlConverter(RawData raw) {
        super(raw);
    }

    public static XmlConverter create(RawData raw) {
        return new XmlConverter(raw);
    }

    @Override
    protected String encode(Payload payload) {
        StringBuilder sb = new StringBuilder("<payload type=\"").append(escape(payload.getType())).append('"');
        for (Map.Entry<String, String> e : payload.getValues().entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        return sb.append("/>").toString();
    }

    @Override
    protected Payload decode(String text) throws ConverterException {
        Matcher element = ELEMENT.matcher(text);
        if (!element.matches()) {
            throw new ConverterException("Not a payload element: " + text);
        }
        Map<String, String> values = new LinkedHashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(element.group(1));
        while (attribute.find()) {
            values.put(attribute.group(1), unescape(attribute.group(2)));
        }
        if (!values.containsKey("type")) {
            throw new ConverterException("No type: " + text);
        }
        // remove returns the type and drops it from the map, e.g. <payload type="key" code="3"/>
        // gives type key with values {code=3}.
        Payload payload = new Payload(values.remove("type"));
        payload.getValues().putAll(values);
        return payload;
    }

    private static String escape(String value) {
        // A null value is written as the text null. The & sign is replaced first so that the
        // entities added after it are not escaped twice.
        return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "&#10;");
    }

    private static String unescape(String value) {
        // &amp; goes last: escaped &lt; arrives as &amp;lt; and must end as &lt;, not <.
        return value.replace("&#10;", "\n").replace("&gt;", ">").replace("&lt;", "<").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }
}
