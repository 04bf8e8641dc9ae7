package com.cybezo;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, referenced as Manifest.permission.cybezo.
         */
        public static final String cybezo = "getui.permission.GetuiService.com.cybezo";
    }
}
