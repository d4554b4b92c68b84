// Stand-in for the maker's utils library: the app's answers to the library's questions.
package com.tm.utils;

public interface UtilsInterface {
    boolean supportSettings();
}
