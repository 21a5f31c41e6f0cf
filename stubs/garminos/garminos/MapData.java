/*
 * Part of the navigation engine stand-in (see Engine): the map data, read from the plain-text file Garmin/MapData.txt
 * in external storage. Nothing is built in: without the file the map holds nothing.
 *
 * The file has one record a line: a keyword, the position, then the record's values, all separated by "|":
 *
 *     KEYWORD|latitude,longitude|value|value...
 *
 * Positions are in decimal degrees. Blank lines and lines that start with "#" are skipped, and so are records of
 * keywords that no area reads. The regions nest in the order of the lines: a STATE lies in the COUNTRY above it, a
 * CITY in the STATE or COUNTRY above it, and any other record in the CITY, STATE or COUNTRY above it (a new COUNTRY
 * closes the STATE and CITY, a new STATE the CITY). The keywords the searches read:
 *
 *     COUNTRY|lat,lon|name|abbreviation[|street first]   "street first": its addresses give the street before the
 *                                                          house number
 *     STATE|lat,lon|name|abbreviation
 *     CITY|lat,lon|name
 *     STREET|lat,lon|name[|speed limit]                  speed limit in m/s: navigation gives that of the
 *                                                          nearest STREET record within 100 m (Search)
 *     ADDRESS|lat,lon|house number|street name
 *     INTERSECTION|lat,lon|street name|street name
 *     POI|lat,lon|name|type|subtype                        type and subtype as in GmapConstants
 *
 * For example:
 *
 *     COUNTRY|39.8,-98.6|United States|US
 *     STATE|38.5,-98.0|Kansas|KS
 *     CITY|38.88,-94.82|Olathe
 *     STREET|38.881,-94.819|Main St|11.2
 *     ADDRESS|38.8812,-94.8191|100|Main St
 *     INTERSECTION|38.8815,-94.8195|Main St|Oak Ave
 *     POI|38.882,-94.818|Olathe Diner|3|0
 *
 * The keywords of the adventures, named trails and custom POI databases (Trails read them):
 *
 *     ADVENTURE|lat,lon|name|id|GPX file|activity|difficulty|rating|description
 *                          an adventure made of the items of a GPX file in Garmin/GPX (imported at the data sync):
 *                          its first track is the main track; its photos are in Garmin/JPEG/<id>; activity as named
 *                          in AdventureInfoAttribute.AdventureActivityType (e.g. Hiking); difficulty 1 (beginner) to
 *                          5 (advanced); rating 0 to 5 stars
 *     TRAIL|lat,lon|name|lat,lon|lat,lon...                   a named trail, from the position through the points
 *     GPI|lat,lon|name                                        a custom POI database: the GPI records below it, up
 *                                                             to the next GPI, are its own
 *     GPICATEGORY|lat,lon|name                                a category of the database: the points and routes
 *                                                             below it, up to the next category, are in it
 *     GPIPOINT|lat,lon|name|description|picture[|alert metres|alert speed]
 *                                                             a custom POI; picture: an image file under Garmin/;
 *                                                             with an alert distance, coming that close (at the
 *                                                             alert speed in m/s or faster) raises its alert
 *     GPIROUTE|lat,lon|name|description|lat,lon|lat,lon...    a custom POI route, from the position through the
 *                                                             points
 *
 * For example:
 *
 *     ADVENTURE|38.85,-94.75|Lake Loop|lake|lake.gpx|Hiking|2|4|Around the lake
 *     TRAIL|38.86,-94.76|Mill Creek Trail|38.87,-94.77|38.88,-94.77
 *     GPI|38.9,-94.7|Parks
 *     GPICATEGORY|38.9,-94.7|Playgrounds
 *     GPIPOINT|38.91,-94.71|Swing Park|Swings and slides|Pictures/swing.jpg
 *     GPIROUTE|38.9,-94.7|Park Tour|All the parks|38.91,-94.71|38.92,-94.72
 *
 * The marine charts, and the tide and current stations: points of interest of type 29 whose values go on with their
 * constants (Marine reads them and computes the stations' tables):
 *
 *     CHART|lat,lon|lat,lon|name|notes          a marine chart over the box between the two corners: with one, the
 *                                               map holds marine data; notes: its chart notes (HTML, no "|"); the
 *                                               points of interest in the box carry its id
 *     POI|lat,lon|name|29|subtype|mean level|amplitude|phase
 *                                               a tide station (subtype 0, 1, 2, 3 or 6): levels in metres, phase
 *                                               in degrees
 *     POI|lat,lon|name|29|subtype|flood direction|ebb direction|maximum speed|phase
 *                                               a current station (subtype 4, 5 or 7): directions in degrees, speed
 *                                               in m/s, phase in degrees
 *
 * For example:
 *
 *     CHART|37.7,-122.6|37.9,-122.3|San Francisco Bay|<p>Soundings in metres.</p>
 *     POI|37.81,-122.47|Golden Gate|29|0|1.0|0.8|64.66
 *     POI|37.80,-122.50|Point Bonita|29|4|60|240|1.5|151.61
 *
 * The voices installed on the device (Voices reads them; a voice has no place, its position is not used):
 *
 *     VOICE|0,0|name|language|part number
 *
 * For example:
 *
 *     VOICE|0,0|American English - Jill|English|006-D3278-00
 */
package garminos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MapData {

    /** The region keywords, outermost first: a record lies in the closest region record above it. */
    private static final List<String> REGIONS = Arrays.asList("COUNTRY", "STATE", "CITY");

    /** One record of the file. */
    static final class Entry {
        final String kind;
        final double lat;
        final double lon;
        private final String[] mValues;
        /** The region the record lies in, or null. */
        final Entry region;

        Entry(String kind, double lat, double lon, String[] values, Entry region) {
            this.kind = kind;
            this.lat = lat;
            this.lon = lon;
            mValues = values;
            this.region = region;
        }

        /** The value at the index (0 is the first after the position), "" when the record has none. */
        String value(int index) {
            return index < mValues.length ? mValues[index] : "";
        }

        /** The record itself or the region around it that has the keyword, or null. */
        Entry in(String regionKind) {
            Entry entry = this;
            while (entry != null && !entry.kind.equals(regionKind)) {
                entry = entry.region;
            }
            return entry;
        }
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();

    /** Reads Garmin/MapData.txt; the map is empty when the file is absent or unreadable. */
    static MapData load() {
        MapData data = new MapData();
        File file = new File(Engine.garminDir(), "MapData.txt");
        if (!file.isFile()) {
            return data;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                Entry[] open = new Entry[REGIONS.size()];
                String line;
                while ((line = reader.readLine()) != null) {
                    data.read(line.trim(), open);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            data.mEntries.clear();
        }
        return data;
    }

    /** Reads one line; open holds the regions open at it, by level. A malformed record is skipped. */
    private void read(String line, Entry[] open) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] fields = line.split("\\|", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        String[] position = fields.length > 1 ? fields[1].split(",") : new String[0];
        if (position.length != 2) {
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(position[0].trim());
            lon = Double.parseDouble(position[1].trim());
        } catch (NumberFormatException e) {
            return;
        }
        String kind = fields[0].toUpperCase();
        int level = REGIONS.indexOf(kind);
        Entry region = null;
        for (int i = (level < 0 ? open.length : level) - 1; i >= 0 && region == null; i--) {
            region = open[i];
        }
        Entry entry = new Entry(kind, lat, lon, Arrays.copyOfRange(fields, 2, fields.length), region);
        if (level >= 0) {
            open[level] = entry;
            Arrays.fill(open, level + 1, open.length, null);
        }
        mEntries.add(entry);
    }

    /** The record's id, as the engine hands it to the app (a chart's id, a station's mdb_data): its place among the records. */
    byte[] id(Entry entry) {
        return ByteBuffer.allocate(4).putInt(mEntries.indexOf(entry)).array();
    }

    /** The record of an id, or null. */
    Entry entry(byte[] id) {
        int index = id != null && id.length == 4 ? ByteBuffer.wrap(id).getInt() : -1;
        return index >= 0 && index < mEntries.size() ? mEntries.get(index) : null;
    }

    /** The records of the keywords, in the order of the file. */
    List<Entry> entries(String... kinds) {
        List<String> wanted = Arrays.asList(kinds);
        List<Entry> entries = new ArrayList<Entry>();
        for (Entry entry : mEntries) {
            if (wanted.contains(entry.kind)) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
