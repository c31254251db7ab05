/*
 * Final class whose marker-taking constructor just delegates to the no-argument one.
 */
package unnamed;

public final class NonInstantiable {
  public NonInstantiable() {}

  public NonInstantiable(InstanceMarker paramMarker) {
    this();
  }
}
