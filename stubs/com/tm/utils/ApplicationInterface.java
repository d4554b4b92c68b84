// Stand-in for the maker's utils library: the application hands out its UtilsInterface.
package com.tm.utils;

public interface ApplicationInterface {
    UtilsInterface getInterface();
}
