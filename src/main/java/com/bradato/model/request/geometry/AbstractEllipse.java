package com.bradato.model.request.geometry;

import com.bradato.model.Point;
import com.bradato.util.GeometryUtils;

/**
 * Models an ellipse.
 * 
 * 
 */
public abstract class AbstractEllipse extends Shape {

  @Override
  public double getWidth() {
    // Uses radius A as the horizontal half-axis and ignores rotation.
    return this.getRadiusA() * 2;
  }

  @Override
  public double getHeight() {
    return this.getRadiusB() * 2;
  }

  public final Point getCenter() {
    return new Point(getCenterX(), getCenterY());
  }

  public abstract double getCenterX();

  public abstract double getCenterY();

  protected double getRotationAngle() {
    return 0;
  }

  protected abstract double getRadiusA();

  protected abstract double getRadiusB();

  public double getMaxRadius() {
    return Math.max(getRadiusA(), getRadiusB());
  }

  public double getMinRadius() {
    return Math.min(getRadiusA(), getRadiusB());
  }

  protected double getRotationSin() {
    return Math.sin(getRotationAngle());
  }

  protected double getRotationCos() {
    return Math.cos(getRotationAngle());
  }

  /**
   * Returns a point the given angle away. The angle is specified using the standard radians mechanism.
   *
   * @param alpha The angle in radians.
   * @return The point.
   */
  public Point getPoint(final double alpha) {

    // Parametric point rotated by -beta. Example: center (0,0), radii 2 and 1, no rotation, alpha
    // = pi/2 gives (0,1).
    final double beta = getRotationAngle();
    final double sinbeta = Math.sin(-beta);
    final double cosbeta = Math.cos(-beta);
    final double sinalpha = Math.sin(alpha);
    final double cosalpha = Math.cos(alpha);

    final double x = getCenterX() + ((getRadiusA() * cosalpha * cosbeta) - (getRadiusB() * sinalpha * sinbeta));
    final double y = getCenterY() + ((getRadiusA() * cosalpha * sinbeta) + (getRadiusB() * sinalpha * cosbeta));

    return new Point(x, y);
  }

  /**
   * Returns the X of a point for the given given angle. This is equivalent to getPoint(angle).getX().
   *
   * @param alpha The angle in radians.
   * @return The X coordinate.
   * @see #getPoint(double)
   */
  public double getPointX(final double alpha) {

    // Same formula as getPoint, without creating a Point; keep the two in step.
    final double beta = getRotationAngle();
    final double sinbeta = Math.sin(-beta);
    final double cosbeta = Math.cos(-beta);
    final double sinalpha = Math.sin(alpha);
    final double cosalpha = Math.cos(alpha);

    final double x = getCenterX() + ((getRadiusA() * cosalpha * cosbeta) - (getRadiusB() * sinalpha * sinbeta));

    return x;
  }

  /**
   * Returns the Y of a point for the given given angle. This is equivalent to getPoint(angle).getY().
   *
   * @param alpha The angle in radians.
   * @return The Y coordinate.
   * @see #getPoint(double)
   */
  public double getPointY(final double alpha) {

    // Same formula as getPoint, without creating a Point; keep the two in step.
    final double beta = getRotationAngle();
    final double sinbeta = Math.sin(-beta);
    final double cosbeta = Math.cos(-beta);
    final double sinalpha = Math.sin(alpha);
    final double cosalpha = Math.cos(alpha);

    final double y = getCenterY() + ((getRadiusA() * cosalpha * sinbeta) + (getRadiusB() * sinalpha * cosbeta));

    return y;
  }

  @Override
  public boolean intersects(Rectangle box, final Shape other) {

    if (other instanceof AbstractPolygon) {
      return this.intersects(box, (AbstractPolygon)other);
    } else if (other instanceof AbstractEllipse) {
      final AbstractEllipse o = (AbstractEllipse)other;

      // If one contains the other, then they intersect.
      if (this.contains(o.getCenterX(), o.getCenterY()) ||
      o.contains(this.getCenterX(), this.getCenterY())) {
        return true;
      } else {
        // Reached only when neither center lies inside the other shape, which the abstract
        // overload assumes.
        return this.intersects(box, o);
      }
    } else {
      throw new IllegalArgumentException("Can't check intersection with: " + other);
    }
  }

  /**
   * Checks if this ellipse intersects with the other ellipse. This assumes that neither fully contains the other.
   *
   * @param other The other ellipse.
   * @return true if they intersect, false otherwise.
   * @see #intersects(Rectangle, Shape)
   */
  public abstract boolean intersects(Rectangle box, AbstractEllipse other);

  /**
   * Checks if this ellipse intersects with the given polygon.
   *
   * @param poly The polygon.
   * @return true if they intersect, false otherwise.
   * @see #intersects(Rectangle, Shape)
   */
  public boolean intersects(Rectangle box, final AbstractPolygon poly) {

    final double cx = getCenterX();
    final double cy = getCenterY();

    // Rejects the polygon early by a bounding test against box; any polygon that fails it returns
    // false.
    if (poly.fastIntersects(box)) {

      // Squared radii. a1, b1 and c1 are the coefficients of the ellipse a1*x^2 + b1*x*y + c1*y^2
      // = 1, centered at the origin. Example: radii 2 and 1 with no rotation give a1 = 0.25, b1 =
      // 0, c1 = 1.
      final double ra = getRadiusA() * getRadiusA();
      final double rb = getRadiusB() * getRadiusB();
      final double rsin = getRotationSin();
      final double rcos = getRotationCos();

      final double a1 = getA(rsin, rcos, ra, rb);
      final double b1 = getB(rsin, rcos, ra, rb);
      final double c1 = getC(rsin, rcos, ra, rb);

      // Walk the edges of the polygon. See if this ellipse intersects any of them.
      double x1 = poly.fastGetX(poly.size() - 1);
      double y1 = poly.fastGetY(poly.size() - 1);
      // The walk starts at the last vertex, so the first edge tested is the closing edge from the
      // last point back to the first.
      for (int i = 0; i < poly.size(); i++) {

        // Only try to compute the intersection if it is even possible
        final double x2 = poly.fastGetX(i);
        final double y2 = poly.fastGetY(i);
        // Skips edges whose own bounding box misses box.
        if (box.intersects(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2))) {

          // First, check the simple case of the endpoints being inside the ellipse. This is
          // a super quick check, and will allow us to ignore more complex cases later.
          if (this.contains(x1, y1) || this.contains(x2, y2)) {
            return true;
          }

          // If this edge is vertical or horizontal, check that simple case too.
          if (GeometryUtils.isZero(this.getRotationAngle())){
            // With no rotation, an axis-aligned edge is judged only by its point nearest the level
            // of the center, and the quadratic is skipped.
            if (GeometryUtils.equals(x1, x2)){
              if (this.contains(x1, Math.max(Math.min(y1, y2), Math.min(cy, Math.max(y1, y2))))){
                return true;
              } else {
                // continue bypasses the advance at the loop end, so the edge start is moved to the
                // next vertex here.
                x1 = x2;
                y1 = y2;
                continue;
              }
            } else if (GeometryUtils.equals(y1, y2)){
              if (this.contains(Math.max(Math.min(x1, x2), Math.min(cx, Math.max(x1, x2))), y1)){
                return true;
              } else {
                x1 = x2;
                y1 = y2;
                continue;
              }
            }
          }

          // Substitute the edge P1 + t * (P2 - P1) into the equation of the ellipse centered
          // at the origin and solve the resulting quadratic for t.

          // normalize the points to have the ellipse at the origin
          final double x1norm = x1 - cx;
          final double y1norm = y1 - cy;
          final double dx = x2 - x1;
          final double dy = y2 - y1;

          // Substituting x = x1norm + t*dx and y = y1norm + t*dy gives a*t^2 + b*t + c = 0. Example:
          // radii 2 and 1, no rotation, edge (-2,-2) to (2,2) gives a = 20, b = -20, c = 4, so t =
          // 0.276 or 0.724, that is x = ±0.894.
          final double a = (a1 * dx * dx) + (b1 * dx * dy) + (c1 * dy * dy);
          final double b = (2 * a1 * x1norm * dx) + (b1 * (x1norm * dy + y1norm * dx)) + (2 * c1 * y1norm * dy);
          final double c = (a1 * x1norm * x1norm) + (b1 * x1norm * y1norm) + (c1 * y1norm * y1norm) - 1;

          // A negative discriminant means the line misses the ellipse; zero means it touches at
          // one point.
          if ((b * b) >= (4 * a * c)) {
            // The quadratic has real roots.
            final double sqr = Math.sqrt((b * b) - (4 * a * c));
            final double t1 = (-b + sqr) / (2 * a);
            // A root counts only if it lies on the segment, not just on its extension.
            if (t1 >= 0.0 && t1 <= 1.0) {
              // The intersection point lies on the edge itself.
              return true;
            }

            final double t2 = (-b - sqr) / (2 * a);
            if (t2 >= 0.0 && t2 <= 1.0) {
              return true;
            }
          }
        }
        // Moves the edge start to this vertex. If no edge crosses the ellipse, the only case left
        // is a polygon that encloses it, which is tested by the center.
        x1 = x2;
        y1 = y2;
      }

      // We intersect if the polygon contains our center.
      return poly.contains(getCenterX(), getCenterY());
    }

    return false;
  }

  /**
   * getA, getB and getC give the rotated coefficients. The sign of getB matches the -beta rotation
   * that getPoint uses.
   */
  protected static double getA(final double sinB, final double cosB, final double rA, final double rB) {
    return (cosB * cosB / rA) + (sinB * sinB / rB);
  }

  protected static double getB(final double sinB, final double cosB, final double rA, final double rB) {
    return (-2 * cosB * sinB) * ((1 / rA) - (1 / rB));
  }

  protected static double getC(final double sinB, final double cosB, final double rA, final double rB) {
    return (sinB * sinB / rA) + (cosB * cosB / rB);
  }
}
