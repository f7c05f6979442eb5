package app.converter;

import json.JsonConverter;

import data.RawData;

import xml.XmlConverter;

/**
 * Enumeration of available {@link PayloadConverter}s.
 */
public enum SerializationFormat {

    /**
     * Protocol Buffers.
     */
    PROTOCOL_BUFFERS,

    /**
     * JavaScript Object Notation (JSON).
     */
    JSON,

    /**
     * Extensible Markup Language (XML).
     */
    XML;

    /**
     * Creates the converter for this format; returns null for formats without one.
     */
    public PayloadConverter createConverter(RawData raw) {
        // PROTOCOL_BUFFERS has no case, so it reaches default and gets null; callers must check
        // the result before using it.
        switch (this) {
            case JSON:
                return JsonConverter.create(raw);
            case XML:
                return XmlConverter.create(raw);
            default:
                return null;
        }
    }
}
