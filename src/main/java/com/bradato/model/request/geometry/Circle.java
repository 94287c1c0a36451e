package com.bradato.model.request.geometry;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.util.GeometryUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlElement;

/**
 * Class to represent a geometric Circle.
 */
public final class Circle extends AbstractEllipse {
    
    /**
     * The circle lives in a three-slot array: index 0 is the center x, 1 the center y and 2 the
     * radius. The getters, encode, hashCode and convert all read exactly these three slots.
     */
    private static final int CENTER_X = 0;
    private static final int CENTER_Y = 1;
    private static final int RADIUS = 2;
    
    /**
     * Empty constructor.
     */
    private Circle() {
        // Allocates the three slots so the setters below have an array to write into before any
        // value is known.
        data = new double[3];
    }
    
    /**
     * Constructor that takes an array of data.
     * @param data to handle.
     */
    private Circle(double[] data) {
        // The array is kept as given, not copied, so later writes by the caller show up in this
        // circle. Its length is not checked; an array shorter than three fails only when a getter
        // reads a missing slot.
        this.data = data;
    }

    /**
     * Constructs a circle with a center point and radius.
     * @param center the point at the center of the circle.
     * @param radius of the circle. must not be negative.
     */
    public Circle(Point center, double radius) {
        this();
        // Zero is accepted and a negative radius is rejected before anything is stored.
        if (radius < 0.0)
            throw new IllegalArgumentException("Radius must be positive");
        data[CENTER_X] = center.getX();
        data[CENTER_Y] = center.getY();
        data[RADIUS] = Math.abs(radius);
    }
    
    public double getRadius() {
        return data[RADIUS];
    }

    @Override
    public double getCenterX() {
        return data[CENTER_X];
    }

    @Override
    public double getCenterY() {
        return data[CENTER_Y];
    }

    @Override
    protected double getRadiusA() {
        return getRadius();
    }

    @Override
    protected double getRadiusB() {
        return getRadius();
    }

    @Override
    public double getMaxRadius() {
        return getRadius();
    }
    
    @Override
    public double getMinRadius() {
        return getRadius();
    }

    @Override
    public Point getPoint(double angle) {
        return new Point(getPointX(angle), getPointY(angle));
    }

    @Override
    public double getPointX(double angle) {
        return getCenterX() + (getRadius() * Math.cos(angle));
    }

    @Override
    public double getPointY(double angle) {
        return getCenterY() + (getRadius() * Math.sin(angle));
    }

    @Override
    protected double getRotationCos() {
        return 1d;
    }

    @Override
    protected double getRotationSin() {
        return 0d;
    }
    
    @Override
    public boolean contains(double x, double y) {
        double r = getRadius();
        double a = x - getCenterX();
        double b = y - getCenterY();
        // Compares squared lengths to avoid a square root, and points on the edge count as inside.
        // For center (0,0), radius 5 and point (3,4): 9 + 16 = 25 <= 25, so it is true.
        return (a * a + b * b <= r * r);
    }
    
    @Override
    public boolean intersects(Rectangle box, Shape other) {
        // Circles and rectangles get the exact tests below, which ignore box. Every other shape
        // goes to the superclass.
        if (other instanceof Circle)
            return intersects((Circle)other);
        else if (other instanceof Rectangle)
            return intersects((Rectangle)other);
        else
            return super.intersects(box, other);
    }
    
    /**
     * Computes the Euclidean distance between the center and the given point.
     * @param x the x coordinate of the point to check.
     * @param y the y coordinate of the point to check.
     * @return the distance between the given point and the center of this circle.
     */
    public double distance(double x, double y) {
        double a = x - getCenterX();
        double b = y - getCenterY();
        return Math.sqrt(a * a + b * b);
    }
    
    /**
     * Check if given circle intersects this one.
     * @param other the circle to check for an intersection.
     * @return if an intersection exists.
     */
    public boolean intersects(Circle other) {
        double r = getRadius() + other.getRadius();
        double a = getCenterX() - other.getCenterX();
        double b = getCenterY() - other.getCenterY();
        // Two circles touch when the distance between centers is at most the sum of the radii. For
        // radii 1 and 2 with centers 3 apart: 9 <= 9, so it is true.
        return (a * a + b * b <= r * r);
    }
    
    /**
     * Computes the intersection of the circle and the given rectangle.
     * @param other the rectangle to check for an intersection.
     * @return if an intersection exists.
     */
    public boolean intersects(Rectangle other) {
        // Get circle center.
        double centerX = getCenterX();
        double centerY = getCenterY();
        double radius = getRadius();
        
        // Get bounding box corners extremes.
        double minX = other.getMinimumX(); 
        double maxX = other.getMaximumX(); 
        double minY = other.getMinimumY(); 
        double maxY = other.getMaximumY(); 
        
        // Determine the values of 'nearest point' in the bounding 
        // box that was closest to the center of the circle.
        double x = centerX;
        // Starting at the center means a center inside the box is its own nearest point, at
        // distance 0, which is always a hit. For box (0,0)-(2,2), center (4,1) and radius 2: the
        // nearest point is (2,1), and 4 <= 4 gives true.
        double y = centerY;
        
        // Check if center is out the x of the bounding box.
        if (centerX < minX)
           x = minX;
        else if (centerX > maxX)
           x = maxX;
        
        // Check if center is out the y of the bounding box.
        if (centerY < minY)
           y = minY;
        else if (centerY > maxY)
           y = maxY;

        // Compute distance between nearest box point and circle center
        x -= centerX;
        y -= centerY;
        
        // Check if the distance is less than circle radius
        return x * x + y * y <= radius * radius;
    }
    
    @Override
    public boolean intersects(Rectangle box, AbstractEllipse other) {
        // Use another algorithm if circle is inside the ellipse or vice versa.
        double radius = getRadius();
        double circleX = getCenterX();
        double circleY = getCenterY();
        double ellipseX = other.getCenterX();
        double ellipseY = other.getCenterY();
        double a = circleX - ellipseX;
        double b = circleY - ellipseY;
        double c = a * a + b * b;
        // c is the squared distance between centers, compared against the squared radius.
        if (c <= radius * radius) {
            // Center of the ellipse inside the circle.
            return true;
        }
        
        // Check if the centers are close enough for the shapes to touch.
        double maxRadius = other.getMaxRadius();
        double totRadius = radius + maxRadius; 
        // If the centers are farther apart than this radius plus the ellipse's largest radius, the
        // shapes cannot meet.
        if (c <= totRadius * totRadius) {
            // The circle is an ellipse with equal radii and no rotation.
            return new Ellipse(getCenter(), radius, radius).intersects(box, other);
        } else {
            // Totally outside.
            return false;
        }
    }
    
    @Override
    public boolean fastIntersects(Rectangle other) {
        double x = getCenterX();
        double y = getCenterY();
        double r = getRadius();
        // Tests the circle's square bounding box, so it can return true for a rectangle near a
        // corner of that square that the circle itself never reaches.
        return other.intersects(x - r, y - r, x + r, y + r);
    }
    
    @Override
    public Rectangle getBoundingBox() {
        double x = getCenterX();
        double y = getCenterY();
        double r = getRadius();
        return new Rectangle(x - r, y - r, x + r, y + r);
    }
    
    @Override
    public Circle convert(GeoUnits source, GeoUnits dest) {
        // With equal units this returns a clone, never this instance. Only the three circle slots
        // are converted otherwise.
        return source != dest ? new Circle(convert(this.data, 3, source, dest)) : clone();
    }
    
    @Override
    public double[] encode() {
        return copyOf(data, 3);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three slots that equals compares.
        return ObjectUtils.hashCode(this.data, 0, 3);
    }

    @Override
    public boolean equals(Object other){
        if (other instanceof Circle) {
            Circle o = (Circle)other;
            return GeometryUtils.equals(getRadius(), o.getRadius()) &&
                    GeometryUtils.equals(getCenterX(), o.getCenterX()) &&
                    GeometryUtils.equals(getCenterY(), o.getCenterY());
        }
        return false;
    }
    
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append("CIRCLE(");
        toString(buffer, getCenterX(), getCenterY());
        buffer.append(", ").append(getRadius()).append(')');
    }
    
    @Override
    public Circle clone() {
        Circle clone = (Circle)super.clone();
        // The clone gets its own array, so changing one circle's coordinates leaves the other
        // untouched.
        clone.data = data.clone();
        return clone;
    }

    /**
     * Creates a Circle from its encoded data.
     * @param data the data to decode.
     * @return the new Circle.
     */
    public static Circle valueOf(double[] data) {
        // Performs none of the radius checks the public constructor does. The array is shared, not
        // copied.
        return new Circle(data);
    }
    
    @XmlElement (name = "center")
    private Point getCenter_JAXB() {
        return new Point(getCenterX(), getCenterY());
    }
    
    /**
     * Writes into the existing array, which the private constructor must already have allocated.
     */
    private void setCenter_JAXB(Point p) {
        data[CENTER_X] = p.getX();
        data[CENTER_Y] = p.getY();
    }
    
    @XmlElement (name = "radius")
    private double getRadius_JAXB() {
        return getRadius();
    }
    
    private void setRadius_JAXB(double d) {
        // Stored as given, with no check that the radius is non-negative.
        data[RADIUS] = d;
    }
    
}
