/*
 * Converts between three forms of a 3D rotation: a pair of directions, a 3x3 matrix, and a
 * rotation vector whose direction is the axis and whose length is the angle in radians.
 * rotationVectorToMatrix and the opposite-direction case of rotationBetween both end in
 * setRotationMatrix, and matrixToRotationVector inverts rotationVectorToMatrix. Every method works
 * through the static scratch vectors and matrices below, so each call overwrites them and callers
 * get results only through their out argument.
 */
package com.belnovio.android.render;

public final class Rotations
{
  /**
   * Preallocated scratch storage reused by every call so no objects are created per call; nothing
   * in it carries meaning from one call to the next.
   */
  private static Vector3 temp;
  private static Vector3 axis;
  private static Vector3 vecA;
  private static Vector3 vecB;
  private static Vector3 scratch;
  private static Matrix3 matrixA;
  private static Matrix3 matrixB;
  private static Vector3 tmpAxis;
  private static Vector3 tmpVec;

  static
  {
    temp = new Vector3();
    Vector3 crossAxis = new Vector3();
    axis = crossAxis;
    vecA = new Vector3();
    vecB = new Vector3();
    scratch = new Vector3();
    matrixA = new Matrix3();
    matrixB = new Matrix3();
    tmpAxis = new Vector3();
    tmpVec = new Vector3();
  }

  // Rotation matrix that turns the direction of "from" onto the direction of "to".
  public static void rotationBetween(Vector3 from, Vector3 to, Matrix3 out)
  {
    // A zero cross product means from and to are parallel, opposite, or one of them is zero; the
    // test is exact, so nearly parallel pairs still take the frame branch below.
    Vector3.cross(from, to, axis);
    if (axis.length() == 0.0D)
    {
      // Same direction, or a zero input (the dot product is then 0), gives the identity.
      if (Vector3.dot(from, to) >= 0.0D)
      {
        out.setIdentity();
      }
      else
      {
        // Opposite directions: turn by pi around an axis perpendicular to "from".
        Vector3 perpendicular = scratch;
        double absX = Math.abs(from.x);
        double absY = Math.abs(from.y);
        double absZ = Math.abs(from.z);
        // The chosen unit axis is never parallel to a nonzero from, because from's largest
        // component lies elsewhere. Example: from = (0, 0, -1) gives largest = 2, other = 1, and
        // from x (0, 1, 0) = (1, 0, 0).
        int largest = 0;
        if (absX > absY)
        {
          if (!(absX > absZ))
            largest = 2;
        }
        else if (absY > absZ)
        {
          largest = 1;
        }
        else
        {
          largest = 2;
        }
        // Take the component before the largest one (wrapping around).
        int other = largest - 1 >= 0 ? largest - 1 : 2;
        perpendicular.clear();
        perpendicular.setComponent(other, 1.0D);
        Vector3.cross(from, perpendicular, perpendicular);
        perpendicular.normalize();
        // tmpVec is the unit perpendicular scaled to length pi; 0.20264236728467558 is 2/pi^2, so
        // setRotationMatrix yields I + 2[u]x^2, a half turn about u, and the example above gets
        // diagonal (1, -1, -1).
        tmpVec.copyFrom(scratch);
        tmpVec.scale(3.141592653589793D / tmpVec.length());
        setRotationMatrix(tmpVec, 0.0D, 0.20264236728467558D, out);
      }
    }
    else
    {
      // Working on copies lets normalization proceed without changing the caller's from and to.
      vecA.copyFrom(from);
      vecB.copyFrom(to);
      axis.normalize();
      vecA.normalize();
      vecB.normalize();
      // Orthonormal frames (direction, axis, axis x direction) for both vectors.
      Matrix3 fromFrame = matrixA;
      fromFrame.setColumn(0, vecA);
      fromFrame.setColumn(1, axis);
      Vector3.cross(axis, vecA, temp);
      fromFrame.setColumn(2, temp);
      Matrix3 toFrame = matrixB;
      toFrame.setColumn(0, vecB);
      toFrame.setColumn(1, axis);
      Vector3.cross(axis, vecB, temp);
      toFrame.setColumn(2, temp);
      // Transpose the "from" frame in place.
      double swap01 = fromFrame.values[1];
      fromFrame.values[1] = fromFrame.values[3];
      fromFrame.values[3] = swap01;
      double swap02 = fromFrame.values[2];
      fromFrame.values[2] = fromFrame.values[6];
      fromFrame.values[6] = swap02;
      double swap12 = fromFrame.values[5];
      fromFrame.values[5] = fromFrame.values[7];
      fromFrame.values[7] = swap12;
      // Both frames are orthonormal because axis is perpendicular to each unit vector, so the
      // transpose is the inverse and toFrame * fromFrame^T sends unit from onto unit to while
      // leaving axis fixed.
      Matrix3.multiply(toFrame, fromFrame, out);
    }
  }

  // Rotation matrix from a rotation vector (axis scaled by the angle).
  public static void rotationVectorToMatrix(Vector3 rotVec, Matrix3 out)
  {
    // 0.5 is the small-angle limit of (1 - cos(angle))/angle^2, and the first branch keeps it
    // unchanged.
    double cosCoeff = 0.5D;
    double angleSquared = Vector3.dot(rotVec, rotVec);
    double angle = Math.sqrt(angleSquared);
    double sinCoeff;
    // For tiny angles the divisions below lose precision, so short polynomials in angleSquared
    // approximate sin(angle)/angle and (1 - cos(angle))/angle^2; the constants are 1/6 and 1/24 at
    // float precision.
    if (angleSquared < 1.0E-008D)
    {
      sinCoeff = 1.0D - 0.1666666716337204D * angleSquared;
    }
    else if (angleSquared < 1.0E-006D)
    {
      double sixth = 0.1666666716337204D * angleSquared;
      sinCoeff = 1.0D - sixth * (1.0D - sixth);
      cosCoeff = 0.5D - 0.0416666679084301D * angleSquared;
    }
    else
    {
      // Example: angle = pi/2 gives sinCoeff = 2/pi, about 0.6366, and cosCoeff = 4/pi^2, about
      // 0.4053.
      double inverseAngle = 1.0D / angle;
      sinCoeff = inverseAngle * Math.sin(angle);
      cosCoeff = inverseAngle * (inverseAngle * (1.0D - Math.cos(angle)));
    }
    // A zero rotation vector takes the first branch and yields the identity, since every product
    // of its components is zero.
    setRotationMatrix(rotVec, sinCoeff, cosCoeff, out);
  }

  // Rotation vector (axis scaled by the angle) from a rotation matrix.
  public static void matrixToRotationVector(Matrix3 rotMat, Vector3 rotVec)
  {
    // cosAngle is (trace - 1)/2, and rotVec is the antisymmetric part, which equals sin(angle)
    // times the unit axis, so its length is sin(angle).
    double cosAngle = 0.5D * (-1.0D + (rotMat.get(0, 0) + rotMat.get(1, 1) + rotMat.get(2, 2)));
    rotVec.set((rotMat.get(2, 1) - rotMat.get(1, 2)) / 2.0D, (rotMat.get(0, 2) - rotMat.get(2, 0)) / 2.0D, (rotMat.get(1, 0) - rotMat.get(0, 1)) / 2.0D);
    double sinAngle = rotVec.length();
    // Below 45 degrees asin of that length is more accurate than acos; a zero length is the
    // identity and leaves rotVec zero.
    if (cosAngle > 0.7071067811865476D)
    {
      if (sinAngle > 0.0D)
        rotVec.scale(Math.asin(sinAngle) / sinAngle);
    }
    else if (cosAngle > -0.7071067811865476D)
    {
      // Here sin(angle) is at least about 0.707 for a rotation matrix, so the division stays away
      // from zero.
      rotVec.scale(Math.acos(cosAngle) / sinAngle);
    }
    else
    {
      // Angle near pi: take the axis from the symmetric part of the matrix.
      double angle = 3.141592653589793D - Math.asin(sinAngle);
      double diagX = rotMat.get(0, 0) - cosAngle;
      double diagY = rotMat.get(1, 1) - cosAngle;
      double diagZ = rotMat.get(2, 2) - cosAngle;
      Vector3 axisVector = tmpAxis;
      // The row with the largest diagonal entry has the axis component farthest from zero.
      // Example: diag(1, -1, -1) gives cosAngle = -1, rotVec = 0, angle = pi, diagX = 2, so axis
      // (2, 0, 0) becomes (pi, 0, 0).
      if ((diagX * diagX > diagY * diagY) && (diagX * diagX > diagZ * diagZ))
        axisVector.set(diagX, (rotMat.get(1, 0) + rotMat.get(0, 1)) / 2.0D, (rotMat.get(0, 2) + rotMat.get(2, 0)) / 2.0D);
      else if (diagY * diagY > diagZ * diagZ)
        axisVector.set((rotMat.get(1, 0) + rotMat.get(0, 1)) / 2.0D, diagY, (rotMat.get(2, 1) + rotMat.get(1, 2)) / 2.0D);
      else
        axisVector.set((rotMat.get(0, 2) + rotMat.get(2, 0)) / 2.0D, (rotMat.get(2, 1) + rotMat.get(1, 2)) / 2.0D, diagZ);
      // The symmetric part fixes the axis only up to sign, so the sign follows the antisymmetric
      // part; when that is zero the sign stays as found.
      if (Vector3.dot(axisVector, rotVec) < 0.0D)
        axisVector.scale(-1.0D);
      axisVector.normalize();
      axisVector.scale(angle);
      rotVec.copyFrom(axisVector);
    }
  }

  // Builds I + sinAngle * [axis]x + cosAngle * [axis]x^2 (Rodrigues' formula with pre-scaled coefficients).
  private static void setRotationMatrix(Vector3 axis, double sinAngle, double cosAngle, Matrix3 out)
  {
    // axis is the whole rotation vector, not a unit vector, so the coefficients must arrive
    // already divided by the angle: sin(angle)/angle and (1 - cos(angle))/angle^2.
    double xx = axis.x * axis.x;
    double yy = axis.y * axis.y;
    double zz = axis.z * axis.z;
    out.set(0, 0, 1.0D - cosAngle * (yy + zz));
    out.set(1, 1, 1.0D - cosAngle * (zz + xx));
    out.set(2, 2, 1.0D - cosAngle * (xx + yy));
    double zSin = axis.z * sinAngle;
    double xyCos = axis.x * cosAngle * axis.y;
    out.set(0, 1, xyCos - zSin);
    out.set(1, 0, xyCos + zSin);
    double ySin = axis.y * sinAngle;
    double xzCos = axis.x * cosAngle * axis.z;
    out.set(0, 2, ySin + xzCos);
    out.set(2, 0, xzCos - ySin);
    double xSin = axis.x * sinAngle;
    double yzCos = axis.y * cosAngle * axis.z;
    out.set(1, 2, yzCos - xSin);
    double entry21 = xSin + yzCos;
    out.set(2, 1, entry21);
  }
}
