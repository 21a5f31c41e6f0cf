/*
 * Checks that the ids in the built R classes equal the values pinned in the R.java sources under
 * src/main/ids. checkPinned reads a pinned file line by line and remembers the nested class named
 * by the last "static final class" line. For each int constant after that line, it looks up the
 * same field in the built R class by reflection and compares the two values. Styleable entries and
 * names the built R lacks are skipped, and only the gal library's file may end with nothing
 * compared.
 */
package com.garmin.android.apps.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The R that aapt writes keeps the first commit's ids (src/main/ids) for every name the resources define. */
public class PinnedIdsTest {

    @Test
    public void generatedRKeepsTheFirstCommitsIds() throws Exception {
        checkPinned("src/main/ids/com/garmin/android/apps/outdoor/R.java", "com.garmin.android.apps.outdoor.R");
        checkPinned("src/main/ids/com/garmin/android/lib/gal/R.java", "com.garmin.android.lib.gal.R");
    }

    private static void checkPinned(String idsFile, String rClass) throws Exception {
        Pattern classLine = Pattern.compile("static final class (\\w+)");
        // Both hex and decimal literals match; Long.decode reads either, and the int cast keeps
        // the low 32 bits.
        Pattern intLine = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        String type = null;
        int checked = 0;
        for (String line : Files.readAllLines(Paths.get(idsFile))) {
            Matcher m = classLine.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = intLine.matcher(line);
            if (!m.find() || type == null || type.equals("styleable")) {
                continue;
            }
            Field field;
            try {
                field = Class.forName(rClass + "$" + type).getField(m.group(1));
            } catch (ClassNotFoundException | NoSuchFieldException notDefined) {
                continue;
            }
            assertEquals(type + "." + m.group(1), (int) Long.decode(m.group(2)).longValue(), field.getInt(null));
            checked++;
        }
        assertTrue(idsFile + " pins no defined name", checked > 0 || rClass.contains("lib.gal"));
    }
}
