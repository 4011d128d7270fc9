/*
 * Holds the custom C2D_MESSAGE permission name, scoped to this package, as a string constant.
 */
package pl.quaderex.organizer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pl.quaderex.organizer.permission.C2D_MESSAGE";
  }
}
