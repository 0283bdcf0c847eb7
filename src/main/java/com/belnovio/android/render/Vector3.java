/*
 * Mutable 3D vector of doubles: instance methods change it in place and static methods write into
 * an out argument. Because set receives all three new components before assigning any, cross and
 * subtract accept an out that is also an input, as Rotations relies on.
 */
package com.belnovio.android.render;

public final class Vector3
{
  public double x;
  public double y;
  public double z;

  public final void set(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Any index other than 0 or 1, including negatives, writes z.
   */
  public final void setComponent(int index, double value)
  {
    if (index == 0)
      x = value;
    else if (index == 1)
      y = value;
    else
      z = value;
  }

  public final void clear()
  {
    this.z = 0.0D;
    this.y = 0.0D;
    this.x = 0.0D;
  }

  public final void copyFrom(Vector3 v)
  {
    this.x = v.x;
    this.y = v.y;
    this.z = v.z;
  }

  public final void scale(double s)
  {
    this.x *= s;
    this.y *= s;
    this.z *= s;
  }

  public final void normalize()
  {
    // A zero vector is left unchanged rather than divided by zero.
    double len = length();
    if (len != 0.0D)
      scale(1.0D / len);
  }

  public static double dot(Vector3 v1, Vector3 v2)
  {
    return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
  }

  public final double length()
  {
    return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
  }

  public static void subtract(Vector3 v1, Vector3 v2, Vector3 out)
  {
    out.set(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
  }

  public static void cross(Vector3 v1, Vector3 v2, Vector3 out)
  {
    out.set(v1.y * v2.z - v1.z * v2.y, v1.z * v2.x - v1.x * v2.z, v1.x * v2.y - v1.y * v2.x);
  }

  @Override
  public final String toString()
  {
    return String.format("%+05f %+05f %+05f", new Object[] { Double.valueOf(this.x), Double.valueOf(this.y), Double.valueOf(this.z) });
  }
}
