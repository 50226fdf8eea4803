package com.alravio.xxztc.android.parents;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
