package com.CalreZa.NovelReaderOld;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
