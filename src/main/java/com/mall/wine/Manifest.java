package com.mall.wine;

/**
 * Automatically generated file.
 * This should not be modified by hand.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest's permission declaration; rename it there, not here.
         */
        public static final String JPUSH_MESSAGE="com.mall.wine.permission.JPUSH_MESSAGE";
    }
}
