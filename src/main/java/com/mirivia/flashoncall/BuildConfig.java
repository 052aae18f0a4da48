package com.mirivia.flashoncall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
