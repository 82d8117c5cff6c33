package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. It holds only the
 * member the game calls; on a host without Nokia lights it does nothing.
 */
public class DeviceControl {

    private DeviceControl() {
    }

    /** Sets the lights; the stand-in host has none, so nothing changes. */
    public static void setLights(int num, int level) {
    }
}
