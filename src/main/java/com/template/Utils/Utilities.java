/*
 * Turns a count into a short display string: whole numbers below 10000, and one decimal with K, M
 * or B above that.
 */
package com.template.Utils;

public class Utilities {

    public static String formatStat (double stat) {

        String formatted;

        if (stat < 10000) {

            formatted = String.format ("%.0f", stat);

        } else if (stat > 1000000000.0) {

            stat /= 1000000000.0;
            formatted = String.format ("%.1f", stat) + "B";

        } else if (stat > 1000000) {

            stat /= 1000000;
            formatted = String.format ("%.1f", stat) + "M";

        } else {

            stat /= 1000;
            formatted = String.format ("%.1f", stat) + "K";
        }

        return formatted;
    }
}
