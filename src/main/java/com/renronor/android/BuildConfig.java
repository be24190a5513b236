package com.renronor.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
