package com.garmin.android.apps.outdoor.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** An external process run with input, its output collected. */
public class ProcessManagerTest {

    /** Output longer than one read comes back whole and in order, on stdout and on stderr. */
    @Test
    public void outputOfSeveralReadsComesBackWhole() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("line ").append(i).append('\n');
        }
        byte[][] output = ProcessManager.createNewProcessWithInputOutput(new String[] {"tee", "/dev/stderr"},
                text.toString().getBytes(StandardCharsets.US_ASCII));
        assertEquals(text.toString(), new String(output[0], StandardCharsets.US_ASCII));
        assertEquals(text.toString(), new String(output[1], StandardCharsets.US_ASCII));
    }
}
