package com.tm.androidcopy.utils;

import com.tm.utils.UtilsInterface;

/**
 * The app's answers to the questions the libraries ask through MyApplication.getInterface().
 */
public class UtilsImplemention implements UtilsInterface {

    @Override
    public boolean supportSettings() {
        return FlavorConfig.instance().supportGetAppSettings();
    }
}
