/*
 * Exposes one permission name constant through the nested permission class.
 */
package com.galvera.vani_vidhyaashram;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galvera.bm.vanividhyashram.permission.C2D_MESSAGE";
    }
}
