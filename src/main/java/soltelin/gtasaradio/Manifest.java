/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package soltelin.gtasaradio;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE="soltelin.gtasaradio.permission.C2D_MESSAGE";
    }
}
