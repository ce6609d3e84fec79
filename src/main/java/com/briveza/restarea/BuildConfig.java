package com.briveza.restarea;

/*Auto generated file*/
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
