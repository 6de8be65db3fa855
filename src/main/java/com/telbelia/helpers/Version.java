package com.telbelia.helpers;

/**
 * An API version "major.minor.bugfix". Versions with the same major number are compatible.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int bugFix;

    public Version(int major, int minor, int bugFix) {
        this.major = major;
        this.minor = minor;
        this.bugFix = bugFix;
    }

    /**
     * Parts that are missing or not numbers read as 0, so text such as "Unknown Version" gives
     * 0.0.0, which no 2.x SDK accepts.
     */
    public static Version parse(String text) {
        int[] parts = new int[3];
        String[] fields = text == null ? new String[0] : text.trim().split("\\.");
        for (int i = 0; i < parts.length && i < fields.length; i++) {
            try {
                // A field with a suffix such as "3-beta" fails to parse and becomes 0.
                parts[i] = Integer.parseInt(fields[i]);
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        return new Version(parts[0], parts[1], parts[2]);
    }

    /**
     * Only the major number counts. 2.0.0 and 2.9.4 are compatible, 1.9.9 and 2.0.0 are not, and
     * null never is.
     */
    public boolean isCompatible(Version other) {
        return other != null && major == other.major;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + bugFix;
    }
}
