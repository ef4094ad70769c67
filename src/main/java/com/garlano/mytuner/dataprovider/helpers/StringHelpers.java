package com.garlano.mytuner.dataprovider.helpers;

import java.text.Normalizer;

public class StringHelpers {

    /**
     * "Rádio Comercial" gives "Radio Comercial"; null stays null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits an accented letter into its base letter and combining marks (\p{M}), and the
        // marks are then removed.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
