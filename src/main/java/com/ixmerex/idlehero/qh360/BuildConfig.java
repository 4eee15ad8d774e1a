package com.ixmerex.idlehero.qh360;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
