package com.raldevex.line98;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
