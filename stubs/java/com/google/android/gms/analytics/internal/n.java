// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/** Reads a tracker's settings (ga_trackingId and the like) from an XML resource. */
public class n {
    private final v context;

    public n(v context) {
        this.context = context;
    }

    /** The settings in the resource, or null when it cannot be read. */
    public o V(int xmlId) {
        o config = new o();
        try {
            XmlResourceParser parser = context.a().getResources().getXml(xmlId);
            try {
                String name = null;
                for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                    if (ev == XmlPullParser.START_TAG) {
                        name = parser.getAttributeValue(null, "name");
                    } else if (ev == XmlPullParser.TEXT && name != null) {
                        config.values.put(name, parser.getText().trim());
                        name = null;
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            f_2.f("Cannot read tracker config " + xmlId + ": " + e);
            return null;
        }
        return config;
    }
}
