package com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a;

/**
 * The base address of the licence server. It is a setting: whoever starts the app sets it.
 */
public class getlins {

    public static String address = "";

    public static String getlin() {
        return address;
    }
}
