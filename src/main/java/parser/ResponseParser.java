/*
 * Pulls two fields out of the TV's device-info XML in one forward pass of a pull parser and
 * returns them as a DeviceInfoResponse.
 */
package parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import response.DeviceInfoResponse;

/**
 * Reads the device-info XML that the TV sends for query/device-info.
 */
public class ResponseParser {

    public DeviceInfoResponse parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String powerState = null, audioFlag = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // A tag that appears twice keeps its last text, and a missing tag leaves its value
            // null, so either getter may return null.
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("power-mode"))
                powerState = parser.nextText();
            else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("supports-private-listening"))
                audioFlag = parser.nextText();
        }
        return new DeviceInfoResponse(powerState, audioFlag);
    }
}
