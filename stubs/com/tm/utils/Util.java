// Stand-in for the maker's utils library: asks the application's UtilsInterface.
package com.tm.utils;

import android.app.Application;

public class Util {
    public static boolean supportSettings(Application app) {
        return ((ApplicationInterface) app).getInterface().supportSettings();
    }
}
