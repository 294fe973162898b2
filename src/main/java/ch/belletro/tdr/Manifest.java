/*
 * Exposes the app's own C2D_MESSAGE permission name as a string constant.
 */
package ch.belletro.tdr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ch.belletro.tdr.permission.C2D_MESSAGE";
    }
}
