package com.garmin.android.framework.util.location;

import android.content.res.XmlResourceParser;
import android.location.Address;
import android.text.TextUtils;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.lib.gal.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the address of a Place ({@link AddressAttribute}) as lines, in the order of the address's
 * country (Address.getCountryCode()) given by the xml resource country_address_format. A line's
 * parts that the address lacks are left out with the text before them.
 */
public class AddressFormatter {

    private static final Pattern TOKEN = Pattern.compile("\\{(\\w+)\\}");
    private static final String STREET_TOKEN = "{street}";

    /** Line templates by upper case country code; the key "" holds the other countries'. */
    private static Map<String, List<String>> sFormats;

    public static boolean hasAddressToDisplay(Place place) {
        return AddressAttribute.hasAddress(place) && !getLines(place).isEmpty();
    }

    /** The address lines, one a line. */
    public static String getSummary(Place place) {
        return TextUtils.join("\n", getLines(place));
    }

    /** The address lines on one line, separated by commas. */
    public static String getFullAddress(Place place) {
        return TextUtils.join(", ", getLines(place));
    }

    /** Writes the address lines into the place's Address. */
    public static void formatAddress(Place place) {
        if (!AddressAttribute.hasAddress(place)) {
            return;
        }
        Address address = AddressAttribute.getAddress(place);
        List<String> lines = getLines(place);
        for (int i = 0; i < lines.size(); i++) {
            address.setAddressLine(i, lines.get(i));
        }
    }

    /** House number and street in the country's order, or "" when the address has no street. */
    public static String getStreet(Place place) {
        Address address = AddressAttribute.getAddress(place);
        if (TextUtils.isEmpty(address.getThoroughfare())) {
            return "";
        }
        for (String template : getFormat(address)) {
            if (template.contains(STREET_TOKEN)) {
                return formatLine(template, address);
            }
        }
        return address.getThoroughfare();
    }

    /**
     * The lines built from the address's parts; when it has none of them, the lines the address
     * already holds.
     */
    private static List<String> getLines(Place place) {
        Address address = AddressAttribute.getAddress(place);
        List<String> lines = new ArrayList<String>();
        for (String template : getFormat(address)) {
            String line = formatLine(template, address);
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (!TextUtils.isEmpty(address.getAddressLine(i))) {
                    lines.add(address.getAddressLine(i));
                }
            }
        }
        return lines;
    }

    private static String formatLine(String template, Address address) {
        StringBuilder line = new StringBuilder();
        Matcher matcher = TOKEN.matcher(template);
        int end = 0;
        while (matcher.find()) {
            String separator = template.substring(end, matcher.start());
            end = matcher.end();
            String value = getPart(address, matcher.group(1));
            if (!TextUtils.isEmpty(value)) {
                if (line.length() > 0) {
                    line.append(separator);
                }
                line.append(value.trim());
            }
        }
        return line.toString();
    }

    private static String getPart(Address address, String token) {
        if ("house".equals(token)) {
            return address.getSubThoroughfare();
        } else if ("street".equals(token)) {
            return address.getThoroughfare();
        } else if ("city".equals(token)) {
            return address.getLocality();
        } else if ("state".equals(token)) {
            return address.getAdminArea();
        } else if ("postal".equals(token)) {
            return address.getPostalCode();
        }
        return null;
    }

    private static List<String> getFormat(Address address) {
        Map<String, List<String>> formats = getFormats();
        String country = address.getCountryCode();
        List<String> format = country != null ? formats.get(country.toUpperCase()) : null;
        if (format == null) {
            format = formats.get("");
        }
        return format != null ? format : new ArrayList<String>();
    }

    private static synchronized Map<String, List<String>> getFormats() {
        if (sFormats == null) {
            sFormats = readFormats();
        }
        return sFormats;
    }

    /**
     * Reads the resource: {@code <format countries="US CA">} elements, each with its
     * {@code <line>} templates; a format without countries serves the other countries.
     */
    private static Map<String, List<String>> readFormats() {
        Map<String, List<String>> formats = new HashMap<String, List<String>>();
        XmlResourceParser parser = OutdoorApplication.getAppContext().getResources()
                .getXml(R.xml.country_address_format);
        try {
            List<String> lines = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("format".equals(parser.getName())) {
                    lines = new ArrayList<String>();
                    String countries = parser.getAttributeValue(null, "countries");
                    if (countries == null) {
                        formats.put("", lines);
                    } else {
                        for (String country : countries.trim().split("\\s+")) {
                            formats.put(country.toUpperCase(), lines);
                        }
                    }
                } else if ("line".equals(parser.getName()) && lines != null) {
                    lines.add(parser.nextText());
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return formats;
    }
}
