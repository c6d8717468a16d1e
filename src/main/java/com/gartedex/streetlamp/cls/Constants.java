/*
 * Holds app-wide mutable statics: storage paths, sn, VN, and a network wake type that defaults to
 * 0.
 */
package com.gartedex.streetlamp.cls;

public class Constants {
    public static String CachesPath;
    public static String RecordPath;
    public static String ImagePath;
    public static String photosPath;
    public static String sn="";
    public static String VN="ABCDEF";
    //网络唤醒类型
    public static int netWakeType=0;
}
