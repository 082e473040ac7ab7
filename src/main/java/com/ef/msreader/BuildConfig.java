package com.ef.msreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
