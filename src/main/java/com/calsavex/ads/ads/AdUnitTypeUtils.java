/*
 * Maps ad unit type codes to lower-case names, and maps upper-case constant names back to codes;
 * values() lists every valid code in ascending order.
 */
package com.calsavex.ads.ads;

// Ad unit types are passed around as ints 1..8 instead of enum instances.
public final class AdUnitTypeUtils {
    /**
     * Builds a new array on each call, so a caller can change the returned array without affecting
     * later calls.
     */
    public static int[] values() {
        return new int[] {1, 2, 3, 4, 5, 6, 7, 8};
    }

    public static String getTypeName(int adUnitType) {
        switch (adUnitType) {
            case 1:
                return "interstitial";
            case 2:
                return "banner";
            case 3:
                return "infeed";
            case 4:
                return "headline";
            case 5:
                return "mediumrectangle";
            case 6:
                return "interscroller";
            case 7:
                return "rewardedvideo";
            case 8:
                return "notype";
            default:
                // Throwing null raises a NullPointerException, so an unknown code such as 0 or 9
                // fails instead of yielding a name.
                throw null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so valueOf("BANNER") returns 2, while getTypeName's
     * own output "banner" is rejected with an IllegalArgumentException.
     */
    public static int valueOf(String str) {
        if (str == null) {
                throw new NullPointerException("Name is null");
            } else if (str.equals("INTERSTITIAL")) {
                return 1;
            } else {
                if (str.equals("BANNER")) {
                    return 2;
                }
                if (str.equals("INFEED")) {
                    return 3;
                }
                if (str.equals("HEADLINE")) {
                    return 4;
                }
                if (str.equals("MEDIUMRECTANGLE")) {
                    return 5;
                }
                if (str.equals("INTERSCROLLER")) {
                    return 6;
                }
                if (str.equals("REWARDEDVIDEO")) {
                    return 7;
                }
                if (str.equals("NOTYPE")) {
                    return 8;
                }
                // The message appends the unmatched text, so "Banner" gives a message ending in
                // AdUnitType.Banner.
                throw new IllegalArgumentException("No enum constant com.calsavex.ads.ads.AdUnitType.".concat(str));
        }
    }
}
