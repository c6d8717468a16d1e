/*
 * Permission name constants, each made of the app package plus a suffix, grouped under the nested
 * permission class for code that needs the literal names.
 */
package com.gartedex.streetlamp;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.gartedex.streetlamp.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.gartedex.streetlamp.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.gartedex.streetlamp.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.gartedex.streetlamp.permission.PUSH_WRITE_PROVIDER";
    }
}
