// Stand-in for com.mojang.util.LauncherMcVersion, a small in-house helper library of the maker
// that no registry serves. Written from its callers: a game version string parsed into numbers.
package com.mojang.util;

/**
 * A game version "major.minor.patch[.beta]", e.g. "0.14.0" or "0.14.0.b2". A part that is missing
 * or not a number counts as 0, and a null string gives 0.0.0.0, so callers always get a version.
 */
public class LauncherMcVersion {

    private final int major;
    private final int minor;
    private final int patch;
    private final int beta;

    private LauncherMcVersion(int major, int minor, int patch, int beta) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.beta = beta;
    }

    public static LauncherMcVersion fromVersionString(String version) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        return new LauncherMcVersion(part(parts, 0), part(parts, 1), part(parts, 2), part(parts, 3));
    }

    /**
     * Reads the digits of one part, skipping a leading letter such as the "b" of a beta number.
     */
    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("^[^0-9]+", "");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public int getBeta() {
        return beta;
    }
}
