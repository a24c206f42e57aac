package com.drabeza.playkids;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
