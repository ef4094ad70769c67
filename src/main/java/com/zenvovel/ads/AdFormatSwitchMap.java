package com.zenvovel.ads;

/**
 * Ordinal lookup table used by switches over {@link AdFormat}.
 */
public final class AdFormatSwitchMap {
    /**
     * Indexed by ordinal. IMAGE maps to 1, and every other format stays 0.
     */
    public static final int[] $SwitchMap$com$zenvovel$ads$AdFormat = new int[AdFormat.values().length];

    static {
        $SwitchMap$com$zenvovel$ads$AdFormat[AdFormat.IMAGE.ordinal()] = 1;
    }
}
