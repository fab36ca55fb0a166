/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package pe.solnonia.colegiosfap;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "pe.solnonia.colegiosfap.permission.C2D_MESSAGE";
    }
}
