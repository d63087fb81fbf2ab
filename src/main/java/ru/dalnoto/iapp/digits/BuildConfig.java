package ru.dalnoto.iapp.digits;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
