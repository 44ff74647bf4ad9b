/*
 * Identifies a beacon by upper-cased UUID, major and minor. Equality compares only the combined
 * key, so UUID letter case never makes two beacons differ.
 */
package com.galrodor.lbs.indoorpositioning.proximity;

public class VFProximityBeacon {
    public final String key;
    public final String uuid;
    public final int major;
    public final int minor;

    public VFProximityBeacon(String u, int maj, int min) {
        uuid = u.toUpperCase();
        major = maj;
        minor = min;
        key = genKey(u.toUpperCase(), maj, min);
    }

    public boolean equals(VFProximityBeacon b) {
        return key.equals(b.key);
    }

    /**
     * Builds "UUID:major:minor"; for example ("ab", 1, 2) gives "AB:1:2".
     */
    public static String genKey(String uuid, int major, int minor) {
        return uuid.toUpperCase() + ":" + String.valueOf(major) + ":" + String.valueOf(minor);
    }

}
