/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galdador.score;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galdador.score.permission.C2D_MESSAGE";
    }
}
