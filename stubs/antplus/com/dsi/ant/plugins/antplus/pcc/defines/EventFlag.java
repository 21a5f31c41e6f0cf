/*
 * Stand-in for the ANT+ plugin library and its devices, with only the members the app calls. Flags that come with a
 * data event; the simulated sensors raise none, so every event carries an empty set.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag {
}
