package com.tm.androidcopy

/**
 * Matched in onMAMActivityResult to recognise the folder chooser's result.
 */
const val RECORDED_CALLS_ACTIVITY_REQUEST_CODE = 123
