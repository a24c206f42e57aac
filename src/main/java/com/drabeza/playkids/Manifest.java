/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.drabeza.playkids;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drabeza.playkids.permission.C2D_MESSAGE";
    }
}
