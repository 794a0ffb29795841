/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package kr.co.jaldelor.batterylife;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "kr.co.jaldelor.batterylife.permission.C2D_MESSAGE";
    }
}
