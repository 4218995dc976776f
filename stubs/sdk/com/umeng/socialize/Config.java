// Stand-in for com.umeng.socialize.Config (Umeng share): the debug-log switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
