package com.template.Utils;

public class Utilities {

    /**
     * Values below 10000 print as whole numbers, 2500000 gives "2.5M", and exactly 1000000 falls
     * through to "1000.0K".
     */
    public static String formatStat (double temp) {

        String formated;

        if (temp < 10000) {

            formated = String.format ("%.0f", temp);

        } else if (temp > 1000000000.0) {

            temp /= 1000000000.0;
            formated = String.format ("%.1f", temp) + "B";

        } else if (temp > 1000000) {

            temp /= 1000000;
            formated = String.format ("%.1f", temp) + "M";

        } else {

            temp /= 1000;
            formated = String.format ("%.1f", temp) + "K";
        }

        return formated;
    }
}
