package com.belnovio.android.render;

/**
 * A 3x3 matrix of doubles, kept row by row in values (values[row * 3 + column]).
 */
public final class Matrix3
{
  public double[] values = new double[9];

  public final void setIdentity()
  {
    for (int i = 0; i < 9; i++)
      values[i] = 0.0D;
    values[0] = 1.0D;
    values[4] = 1.0D;
    values[8] = 1.0D;
  }

  public final double get(int row, int column)
  {
    return values[row * 3 + column];
  }

  public final void set(int row, int column, double value)
  {
    values[row * 3 + column] = value;
  }

  public final void setColumn(int column, Vector3 v)
  {
    values[column] = v.x;
    values[3 + column] = v.y;
    values[6 + column] = v.z;
  }

  // out = a * b; out may be a or b.
  public static void multiply(Matrix3 a, Matrix3 b, Matrix3 out)
  {
    double[] result = new double[9];
    for (int row = 0; row < 3; row++)
      for (int column = 0; column < 3; column++)
        result[row * 3 + column] = a.get(row, 0) * b.get(0, column) + a.get(row, 1) * b.get(1, column) + a.get(row, 2) * b.get(2, column);
    System.arraycopy(result, 0, out.values, 0, 9);
  }
}
