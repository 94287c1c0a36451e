package com.bradato.model.request.geometry;

import com.bradato.model.Point;

/**
 * Models an arbitrary polygon.
 * 
 * 
 */
public abstract class AbstractPolygon extends Shape {
  /**
   * Gets the designated point.
   * @param i The point number, 0 to size()
   * @return The point.
   */
  public final Point getPoint(int i) {
    // Only the upper bound is checked; a negative index goes straight to fastGetX.
    if (i < size()) {
      return new Point(fastGetX(i), fastGetY(i));
    } else {
      throw new IndexOutOfBoundsException(Integer.toString(i));
    }
  }
  
  /**
   * Gets the x coordinate of the designated point.
   * @param i The point number, 0 to size()
   * @return The x coordinate.
   */
  public final double getPointX(int i) {
    if (i < size()) {
      return fastGetX(i);
    } else {
      throw new IndexOutOfBoundsException(Integer.toString(i));
    }
  }
  
  /**
   * Gets the y coordinate of the designated point.
   * @param i The point number, 0 to size()
   * @return The y coordinate.
   */
  public final double getPointY(int i) {
    if (i < size()) {
      return fastGetY(i);
    } else {
      throw new IndexOutOfBoundsException(Integer.toString(i));
    }
  }

  /**
   * Gets the designated point without bounds checking.
   * @param i The point number.
   * @return The x coordinate of the designated point.
   */
  public abstract double fastGetX(int i);
  
  /**
   * Gets the designated point without bounds checking.
   * @param i The point number.
   * @return The y coordinate of the designated point.
   */
  public abstract double fastGetY(int i);

  /**
   * Gets the number of points.
   * @return The number of points in the polygon.
   */
  public abstract int size(); 
  
  @Override
  public boolean intersects(Rectangle box, final Shape other) {
    if (other instanceof AbstractPolygon) {
      return this.intersects(box, (AbstractPolygon)other);
    } else if (other instanceof AbstractEllipse) {
      // Delegates to the ellipse, passing the ellipse's own bounding box instead of box.
      return ((AbstractEllipse) other).intersects(other.getBoundingBox(), this);
    } else {
      throw new IllegalArgumentException("Can't check intersection with: " + other);
    }
  }
  
  /**
   * Walks the edges of this polygon and searches for intersections with the given polygon.
   * @param box The bounding box.
   * @param other The polygon.
   * @return true if the two polygons intersect, false otherwise.
   */
  protected final boolean intersects(Rectangle box, final AbstractPolygon other) { 
    // Early out: if the other polygon fails the bounding test, they do not intersect.
    if (other.fastIntersects(box)) {
      final int size = this.size();
      
      // Walk the edges of this polygon. See if the other polygon intersects any of them.
      double x1 = this.fastGetX(size - 1);
      double y1 = this.fastGetY(size - 1);
      for (int i = 0; i < size; i++) {
        double x2 = this.fastGetX(i);
        double y2 = this.fastGetY(i);
        
        // Any edge of this polygon crossing the other polygon is enough.
        if (other.lineIntersects(x1, y1, x2, y2)) {
          return true;
        }
        
        // After the loop, x1 and y1 hold this polygon's last vertex. With no edge crossing, the
        // polygons intersect only if one lies wholly inside the other, so testing one vertex of
        // each decides it.
        x1 = x2;
        y1 = y2;
      }
      
      // Check if either polygon contains the other.
      if (other.contains(x1, y1) || this.contains(other.fastGetX(0), other.fastGetY(0))) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Returns true if the given line segment (specified by the x,y coordinates)
   * intersects this polygon.
   * @param x1 The starting x coordinate.
   * @param y1 The starting y coordinate.
   * @param x2 The ending x coordinate.
   * @param y2 The ending y coordinate.
   * @return true if the line segment intersects the polygon, false otherwise.
   */
  public abstract boolean lineIntersects(double x1, double y1, double x2, double y2);
}
