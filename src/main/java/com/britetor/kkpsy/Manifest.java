/*
 * Holds the permission name string for the push-receive permission.
 */
package com.britetor.kkpsy;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.britetor.kkpsy.permission.MIPUSH_RECEIVE";
    }
}
