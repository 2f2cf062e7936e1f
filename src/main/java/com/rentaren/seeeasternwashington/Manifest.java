/*
 * Exposes one permission name constant, prefixed with this app's package.
 */
package com.rentaren.seeeasternwashington;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rentaren.seeeasternwashington.permission.C2D_MESSAGE";
    }
}
