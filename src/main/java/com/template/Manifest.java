/*
 * Holds one permission-name string constant for code to reference.
 */
package com.template;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.reflexionesparapensar.permission.C2D_MESSAGE";
    }
}
