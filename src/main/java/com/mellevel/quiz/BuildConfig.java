package com.mellevel.quiz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
