/*
 * Part of the navigation engine stand-in (see Engine): reads and writes GPX 1.1 files (waypoints, with the
 * geocache fields of the groundspeak and opencaching extensions; tracks; routes), with the XML parser that Android has.
 */
package garminos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

final class Gpx {

    /** A wpt, trkpt or rtept. */
    static final class Point {
        double lat;
        double lon;
        /** Metres; NaN when the file gives none. */
        double ele = Double.NaN;
        /** Milliseconds since 1970; 0 when the file gives none. */
        long time;
        String name = "";
        String cmt = "";
        String desc = "";
        String sym = "";
        String type = "";
        /** The groundspeak:cache fields by element name (and "id", "available", "archived"); empty for a plain point. */
        final Map<String, String> cache = new HashMap<String, String>();
        /** The cache's logs: date, type, finder, text. */
        final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
        /** The cache's travel bugs: id, ref, name. */
        final List<Map<String, String>> travelBugs = new ArrayList<Map<String, String>>();

        boolean isGeocache() {
            return !cache.isEmpty() || type.startsWith("Geocache");
        }
    }

    /** A trk (its segments joined) or a rte. */
    static final class Path {
        String name = "";
        String color = "";
        final List<Point> points = new ArrayList<Point>();
    }

    /** Cache elements that hold other fields, not a value. */
    private static final List<String> CONTAINERS = Arrays.asList("logs", "travelbugs", "attributes", "opencaching",
            "ratings");

    final List<Point> waypoints = new ArrayList<Point>();
    final List<Path> tracks = new ArrayList<Path>();
    final List<Path> routes = new ArrayList<Path>();

    static Gpx read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Gpx gpx = new Gpx();
            gpx.parse(parser);
            return gpx;
        } catch (XmlPullParserException | NumberFormatException | NullPointerException e) {
            // Not well-formed, or a number that doesn't read (or is missing): the file is unreadable.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Point point = null;
        Path path = null;
        Map<String, String> log = null;
        Map<String, String> bug = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                String tag = localName(parser);
                if (tag.equals("wpt") || tag.equals("trkpt") || tag.equals("rtept")) {
                    if (tag.equals("wpt")) {
                        waypoints.add(point);
                    } else if (path != null) {
                        path.points.add(point);
                    }
                    point = null;
                } else if (tag.equals("trk") || tag.equals("rte")) {
                    (tag.equals("trk") ? tracks : routes).add(path);
                    path = null;
                } else if (tag.equals("log")) {
                    log = null;
                } else if (tag.equals("travelbug")) {
                    bug = null;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = localName(parser);
            if (tag.equals("wpt") || tag.equals("trkpt") || tag.equals("rtept")) {
                point = new Point();
                point.lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                point.lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
            } else if (tag.equals("trk") || tag.equals("rte")) {
                path = new Path();
            } else if (tag.equals("cache") && point != null) {
                putAttribute(point.cache, parser, "id");
                putAttribute(point.cache, parser, "available");
                putAttribute(point.cache, parser, "archived");
            } else if (tag.equals("log") && point != null) {
                log = new HashMap<String, String>();
                point.logs.add(log);
            } else if (tag.equals("travelbug") && point != null) {
                bug = new HashMap<String, String>();
                putAttribute(bug, parser, "id");
                putAttribute(bug, parser, "ref");
                point.travelBugs.add(bug);
            } else if (tag.equals("finder") && log != null) {
                log.put("finder_id", String.valueOf(parser.getAttributeValue(null, "id")));
                log.put("finder", text(parser));
            } else if (log != null && (tag.equals("date") || tag.equals("type") || tag.equals("text"))) {
                log.put(tag, text(parser));
            } else if (bug != null && tag.equals("name")) {
                bug.put("name", text(parser));
            } else if (CONTAINERS.contains(tag)) {
                continue;
            } else if (point != null && isCacheField(parser)) {
                point.cache.put(tag, text(parser));
            } else if (point != null) {
                readPointField(point, tag, parser);
            } else if (path != null && tag.equals("name")) {
                path.name = text(parser);
            } else if (path != null && tag.equals("DisplayColor")) {
                path.color = text(parser);
            }
        }
    }

    private static boolean isCacheField(XmlPullParser parser) {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        return (namespace != null && (namespace.contains("groundspeak") || namespace.contains("opencaching")))
                || name.startsWith("groundspeak:");
    }

    private static void readPointField(Point point, String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (tag.equals("ele")) {
            point.ele = Double.parseDouble(text(parser));
        } else if (tag.equals("time")) {
            point.time = parseTime(text(parser));
        } else if (tag.equals("name")) {
            point.name = text(parser);
        } else if (tag.equals("cmt")) {
            point.cmt = text(parser);
        } else if (tag.equals("desc")) {
            point.desc = text(parser);
        } else if (tag.equals("sym")) {
            point.sym = text(parser);
        } else if (tag.equals("type")) {
            point.type = text(parser);
        }
    }

    private static void putAttribute(Map<String, String> map, XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value != null) {
            map.put(name, value);
        }
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        return parser.nextText().trim();
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static long parseTime(String text) {
        try {
            return timeFormat().parse(text.length() > 19 ? text.substring(0, 19) + "Z" : text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Writes the waypoints, tracks and routes as a GPX 1.1 file. */
    void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<gpx version=\"1.1\" creator=\"engine\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
            for (Point point : waypoints) {
                writePoint(out, "wpt", point, "  ");
            }
            for (Path track : tracks) {
                out.write("  <trk>\n    <name>" + escape(track.name) + "</name>\n    <trkseg>\n");
                for (Point point : track.points) {
                    writePoint(out, "trkpt", point, "      ");
                }
                out.write("    </trkseg>\n  </trk>\n");
            }
            for (Path route : routes) {
                out.write("  <rte>\n    <name>" + escape(route.name) + "</name>\n");
                for (Point point : route.points) {
                    writePoint(out, "rtept", point, "    ");
                }
                out.write("  </rte>\n");
            }
            out.write("</gpx>\n");
        } finally {
            out.close();
        }
    }

    private static void writePoint(Writer out, String tag, Point point, String indent) throws IOException {
        out.write(indent + "<" + tag + " lat=\"" + point.lat + "\" lon=\"" + point.lon + "\">");
        if (!Double.isNaN(point.ele)) {
            out.write("<ele>" + point.ele + "</ele>");
        }
        if (point.time != 0) {
            out.write("<time>" + timeFormat().format(new Date(point.time)) + "</time>");
        }
        if (!point.name.isEmpty()) {
            out.write("<name>" + escape(point.name) + "</name>");
        }
        if (!point.cmt.isEmpty()) {
            out.write("<cmt>" + escape(point.cmt) + "</cmt>");
        }
        if (!point.sym.isEmpty()) {
            out.write("<sym>" + escape(point.sym) + "</sym>");
        }
        if (!point.type.isEmpty()) {
            out.write("<type>" + escape(point.type) + "</type>");
        }
        out.write("</" + tag + ">\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
