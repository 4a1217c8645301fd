package com.dralatix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
