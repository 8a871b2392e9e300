/*
 * Immutable value for the outcome of one permission: its name, whether it was granted, and whether
 * a rationale should be shown; equality, hashing and the text form all use these three fields.
 */
package com.drarorel.android.rxpermissions;

public class Permission {
  public final String name;
  public final boolean granted;
  public final boolean shouldShowRequestPermissionRationale;

  /**
   * Shorthand that sets the rationale flag to false.
   */
  Permission(String name, boolean granted) {
    this(name, granted, false);
  }

  Permission(String name, boolean granted,
      boolean shouldShowRequestPermissionRationale) {
    this.name = name;
    this.granted = granted;
    this.shouldShowRequestPermissionRationale =
        shouldShowRequestPermissionRationale;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    Permission that = (Permission) o;

    if (granted != that.granted)
      return false;
    if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
      return false;
    return name.equals(that.name);

  }

  @Override
  public int hashCode() {
    // Combines the same three fields as equals, so equal instances hash alike; each boolean adds 1
    // or 0 after a multiply by 31.
    int result = name.hashCode();
    result = 31 * result + (granted ? 1 : 0);
    result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Permission{" +
        "name='" + name + '\'' +
        ", granted=" + granted +
        ", shouldShowRequestPermissionRationale="
        + shouldShowRequestPermissionRationale +
        '}';
  }
}
