/*
 * Holds the Getui service permission name as a constant string.
 */
package com.lantalin;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String lantalin = "getui.permission.GetuiService.com.lantalin";
    }
}
