package com.bradato.model.request.geometry;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.util.GeometryUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlElement;

public class Ellipse extends AbstractEllipse {
    
    /**
     * The ellipse lives in a five-slot array: center x, center y, radius A, radius B and the
     * rotation angle. The rotation is in radians, because it is passed to Math.sin and Math.cos.
     */
    private static final int CENTER_X = 0;
    private static final int CENTER_Y = 1;
    private static final int RADIUS_A = 2;
    private static final int RADIUS_B = 3;
    private static final int ROTATION = 4;
    
    /**
     * Allocates the five slots so the setters below have an array to write into.
     */
    private Ellipse() {
        this.data = new double[5];
    }
    
    /**
     * The array is kept as given, not copied, and its length is not checked.
     */
    private Ellipse(double[] data) {
        this.data = data;
    }

    public Ellipse(Point center, double radiusA, double radiusB) {
        this(center, radiusA, radiusB, 0d);
    }

    public Ellipse(Point center, double radiusA, double radiusB, double rotationAngle) {
        this(center.getX(), center.getY(), radiusA, radiusB, rotationAngle);
    }

    /**
     * Zero radii pass these checks. A later division by a zero radius in distance yields infinity
     * or NaN, and contains then returns false except at the center.
     */
    public Ellipse(double centerX, double centerY, double radiusA, double radiusB, double rotationAngle) {
        
        if (radiusA < 0.0)
            throw new IllegalArgumentException("Radius A must be positive");
        
        if (radiusB < 0.0)
            throw new IllegalArgumentException("Radius B must be positive");
        
        this.data = new double[5];
        this.data[CENTER_X] = centerX;
        this.data[CENTER_Y] = centerY;
        this.data[RADIUS_A] = radiusA;
        this.data[RADIUS_B] = radiusB;
        this.data[ROTATION] = rotationAngle;
    }

    @Override
    public double getCenterX() {
        return this.data[CENTER_X];
    }

    @Override
    public double getCenterY() {
        return this.data[CENTER_Y];
    }

    @Override
    public double getRotationAngle() {
        return this.data[ROTATION];
    }

    @Override
    public double getRadiusA() { 
        return this.data[RADIUS_A];
    }

    @Override
    public double getRadiusB() {
        return this.data[RADIUS_B];
    }
    
    @Override
    public double[] encode() {
        return copyOf(data, 5);
    }

    @Override
    public boolean contains(double x, double y) {
        // distance is already squared, so comparing it to 1 matches comparing the root. For an
        // unrotated ellipse at the origin with radii 2 and 1, the point (2,0) gives 1 <= 1, which
        // counts as inside.
        return this.distance(x, y) <= 1.0;
    }
    
    @Override
    public Ellipse convert(GeoUnits source, GeoUnits dest) {
        Ellipse converted = source != dest ? new Ellipse(convert(this.data, 5, source, dest)) : clone();
        converted.data[ROTATION] = this.data[ROTATION];
        return converted;
    }
    
    @Override
    public boolean intersects(Rectangle box, Shape other) {
        // Handle intersection when other is a circle. In this case we invert the test.
        if (other instanceof Circle)
            return ((Circle)other).intersects(this);
        return super.intersects(box, other);
    }
    
    @Override
    public boolean intersects(Rectangle box, AbstractEllipse other) {
        // Handle intersection when other is a circle. In this case we invert the test.
        if (other instanceof Circle)
            return ((Circle)other).intersects(box, this);
        
        // if the bounding boxes don't intersect, then the shapes don't intersect
        if (!other.fastIntersects(box))
            return false;
        
        //
        // Construction for the mathematical solution
        //
        double ra1 = this.getRadiusA() * this.getRadiusA();
        double rb1 = this.getRadiusB() * this.getRadiusB();
        double rsin1 = this.getRotationSin();
        double rcos1 = this.getRotationCos();
        
        double a1 = getA(rsin1, rcos1, ra1, rb1);
        double b1 = getB(rsin1, rcos1, ra1, rb1);
        double c1 = getC(rsin1, rcos1, ra1, rb1);
        
        double m1 = Math.sqrt((a1 - c1) * (a1 - c1) + b1 * b1);
        double phi1 = Math.atan2(b1, a1 - c1);
        
        double ra2 = other.getRadiusA() * other.getRadiusA();
        double rb2 = other.getRadiusB() * other.getRadiusB();
        double rsin2 = other.getRotationSin();
        double rcos2 = other.getRotationCos();
        
        double a2 = getA(rsin2, rcos2, ra2, rb2);
        double b2 = getB(rsin2, rcos2, ra2, rb2);
        double c2 = getC(rsin2, rcos2, ra2, rb2);
        
        // Translate by change in center.
        double m2 = Math.sqrt((a2 - c2) * (a2 - c2) + b2 * b2);
        double phi2 = Math.atan2(b2, a2 - c2);
        double centerX = this.getCenterX() - other.getCenterX();
        double centerY = this.getCenterY() - other.getCenterY();
        
        // Scale to unit circle
        double q = Math.min(Math.PI * 0.5 - phi2 / 2, -phi2 / 2);
        double tempx1 = (centerX * Math.cos(q) - centerY * Math.sin(q)) * Math.sqrt(0.5 * (a2 + c2 + m2));
        double tempy1 = (centerX * Math.sin(q) + centerY * Math.cos(q)) * Math.sqrt(0.5 * (a2 + c2 - m2));
        
        // Check if the ellipses are overlapping.
        double distance = Math.sqrt(tempx1 * tempx1 + tempy1 * tempy1);
        // A transformed center at distance 1 or less lies within the unit disc, so this is taken
        // as overlap at once.
        if (distance <= 1.0) {
            // Overlapping.
            return true;
        }
        
        // - compute v0 in rotated frame
        double temp1 = 2 * q + phi1;
        
        // Re-expresses this ellipse's form in the rotated and scaled frame. Each denominator is
        // twice one of other's eigenvalues.
        double a3 = (a1 + c1 + m1 * Math.cos(temp1)) / (a2 + c2 + m2);
        double b3 = 2 * m1 * Math.sin(temp1) / Math.sqrt((a2 + c2 + m2) * (a2 + c2 - m2));
        double c3 = (a1 + c1 - m1 * Math.cos(temp1)) / (a2 + c2 - m2);
        double m3 = Math.sqrt((a3 - c3) * (a3 - c3) + b3 * b3);
        double phi3 = Math.atan2(b3, a3 - c3);
        
        // - derive distance from v0 to the unit circle
        double temp2 = 2 * Math.atan2(-tempy1, tempx1) + phi3;
        // Past the early return, distance is above 1, so d is negative.
        double d = 1 - distance;
        
        // - compute a b c of the polynomial representing the distance
        // - of a point on the ellipse to the unit circle
        
        double a4 = 0.5 * (a3 + c3 + m3 * Math.cos(temp2));
        double b4 = m3 * Math.sin(temp2);
        double c4 = 0.5 * (a3 + c3 - m3 * Math.cos(temp2));
        
        double temp3 = (a4 * d * d - 1) * c4;
        
        // Accepts early when the discriminant condition holds and temp3 is not positive.
        if (4.0 * temp3 <= b4 * d * (b4 * d) && temp3 <= 0.0)
            return true;

        
        // Now we need to check if there is a real cross between the ellipse and circle.
        return newtonRaphson(a4, b4, c4, distance);
    }
    
    private static final double CONST_10_POW_MINUS_6 = Math.pow(10, -6);
    /**
     * Searches for an intersection point with Newton-Raphson iteration.
     * @param a a parameter.
     * @param b b parameter.
     * @param c c parameter.
     * @param x1 distance.
     * @return true if the iteration converged to a solution, false if it did not
     *         converge or the system became singular.
     */
    private static boolean newtonRaphson(double a, double b, double c, double x1)
    {
        double b1 = b / 2;
        // (a+c)^2 - (a-c)^2 equals 4ac, so the radicand is 4ac + b^2. For a = c = 1 and b = 0 this
        // gives sqrt(4) = 2, 2/2 = 1 and a tolerance of 1e-6. A larger radicand tightens the
        // tolerance.
        double epsilon = CONST_10_POW_MINUS_6 * Math.min(1.0, 2 / Math.sqrt((a + c) * (a + c) - (a - c) * (a - c) + b * b));
        
        double x = 1.0;
        double y = getYCoordinate(a, b, c, x - x1);
        
        double a11, a12, a21, a22;
        double b1val, b2;
        double[] ret = new double[2]; 
        // Stops after at most 15 steps and reports no intersection if the step never shrinks below
        // epsilon.
        for( int j = 0; j < 15; j++)
        {
            a11 = a * (x - x1) + b1 * y;
            a12 = c * y + b1 * (x - x1);
            a21 = x;
            a22 = y;
            
            double xDiffSq = (x - x1) * (x - x1);
            // Both residuals are scaled by 0.4, so each step is 40% of a full Newton step, because
            // the solve is linear in them.
            b1val = 0.4 * (a * xDiffSq + c * y * y + b * (x - x1) * y - 1);
            b2 = 0.4 * (x * x + y * y - 1);
            
            // Solve the 2x2 linear system for the Newton step.
            if (divide(ret, a11, a12, a21, a22, b1val, b2))
                return false;
            
            // Converges when the squared length of the step is within epsilon.
            if (ret[0] * ret[0] + ret[1] * ret[1] <= epsilon)
                return true;
            x += ret[0];
            y += ret[1];
        }
        return false;
    }
    
    /**
     * Calculates the y-coordinate that will be the intersection.
     * @param a1 variable used to create the quadratic function.
     * @param b1 variable used to create the quadratic function.
     * @param c1 variable used to create the quadratic function.
     * @param x variable used to create the quadratic function.
     * @return y coordinate.
     */
    private static double getYCoordinate(double a1, double b1, double c1, double x)
    {
        // Solve quadratic
        double a = c1;
        double b = b1 * x;
        double c = a1 * x * x - 1;
        
        // Solves c1*y^2 + b1*x*y + (a1*x^2 - 1) = 0 for y. The sign of b decides which of the two
        // roots is returned.
        double temp = b * b - 4 * a * c;
        if (temp < 0)
            return 0; // No real root.
        
        if (b >= 0)
            return (-b + Math.sqrt(temp)) / (2 * a);
        return (-b - Math.sqrt(temp)) / (2 * a);
    }
    
    /**
     * Solves the 2x2 linear system given by the matrix m and the vector f,
     * negated, and stores the solution in result.
     * 
     * @param result receives the two solution components.
     * @param m00 variables used to create the inverse matrix.
     * @param m01 variables used to create the inverse matrix.
     * @param m10 variables used to create the inverse matrix.
     * @param m11 variables used to create the inverse matrix.
     * @param f0 first component of the right-hand side.
     * @param f1 second component of the right-hand side.
     * @return true if the matrix is close to singular and nothing was computed.
     */
    private static boolean divide(double[] result, double m00, double m01, double m10, double m11, double f0, double f1)
    {  
        double determinant = m00 * m11 - m10 * m01;
        // Singularity is judged relative to the diagonal: for m00 = m11 = 1 the determinant must
        // reach 2e-4.
        double scale = Math.pow(10, -4) * (Math.abs(m11) + Math.abs(m00));
        
        //  eliminate cases where A is close to singular
        if (Math.abs(determinant) < scale)
            return true;
        
        double invertDeterminant = 1 / determinant;
        
        // This is the 2x2 inverse (1/det)[[m11, -m01], [-m10, m00]] times -1. The result is -A^-1
        // f, which the caller adds as its step.
        double i00 = -1 * invertDeterminant * m11;
        double i01 = -1 * invertDeterminant * -m01;
        double i10 = -1 * invertDeterminant * -m10;
        double i11 = -1 * invertDeterminant * m00;
        
        // multiply the inverse matrix with the vector f
        result[0] = i00 * f0 + i01 * f1;
        result[1] = i10 * f0 + i11 * f1;

        return false;
    }
    
    /**
     * Computes the squared normalized distance of the given point from the center,
     * where 1 lies on the ellipse boundary.
     * @param x the x coordinate of the point to check.
     * @param y the y coordinate of the point to check.
     * @return the normalized distance between the given point and the center of this ellipse.
     */
    private double distance(double x, double y) {
        double rotation = this.getRotationAngle();
        
        double deltaX = this.getCenterX() - x;
        double deltaY = this.getCenterY() - y;
        double sinBeta = Math.sin(-rotation);
        double cosBeta = Math.cos(rotation);
        
        // Rotates the offset into the ellipse's own axes by -beta, as getPoint does, and divides by
        // the radii. The offset's sign does not matter because both terms are squared.
        double a = (deltaX * cosBeta + deltaY * sinBeta) / this.getRadiusA();
        double b = (-deltaX * sinBeta + deltaY * cosBeta) / this.getRadiusB();
        return a * a + b * b;
    }
    
    @Override
    public boolean fastIntersects(Rectangle other) {
        double x = getCenterX();
        double y = getCenterY();
        
        double ra = getRadiusA();
        double rb = getRadiusB();
        
        //Now see if the alignment box intersects
        double rotation = getRotationAngle();

        //A bit trickier if there is a rotation
        if (GeometryUtils.isZero(rotation))
        {
            // Without rotation the extent is simply ±radiusA in x and ±radiusB in y.
            return other.intersects(x - ra, y - rb, x + ra, y + rb);
        }
        else
        {
            //Get points on the ellipse that has a tangent line
            //running vertically or horizontally
            double x0 = getPointX(Math.atan(-rb * Math.tan(-rotation) / ra));
            double x1 = x + (x - x0);
            
            double y0 = getPointY(Math.atan(rb / (Math.tan(-rotation) * ra)));
            double y1 = y + (y - y0);

            // min and max order the corners, because x0 may lie on either side of the center.
            return other.intersects(Math.min(x0,x1), Math.min(y0,y1), Math.max(x0,x1), Math.max(y0,y1));
        }
    }
    
    @Override
    public Rectangle getBoundingBox() {
        double centerX = getCenterX();
        double centerY = getCenterY();
        
        double radiusA = getRadiusA();
        double radiusB = getRadiusB();
        
        //Get the box that the ellipse is contained within
        double rotation = getRotationAngle();
        
        if (GeometryUtils.isZero(rotation))
            return new Rectangle(centerX - radiusA, centerY - radiusB,
                    centerX + radiusA, centerY + radiusB);
        else
        {
            //Get points on the ellipse that has a tangent line
            //running vertically or horizontally
            double x0 = getPointX(Math.atan(-radiusB * Math.tan(-rotation) / radiusA));
            double x1 = centerX + (centerX - x0);
            
            double y0 = getPointY(Math.atan(radiusB / (Math.tan(-rotation) * radiusA)));
            double y1 = centerY + (centerY - y0);

            return new Rectangle(x0,y0,x1,y1);
        }
    }

    
    @Override
    public int hashCode() {
        // Hashes the same five slots that equals compares.
        return ObjectUtils.hashCode(this.data, 0, 5);
    }

    @Override
    public boolean equals(Object other){
        if (other instanceof Ellipse) {
            Ellipse o = (Ellipse)other;
            return GeometryUtils.equals(getRadiusA(), o.getRadiusA()) &&
                    GeometryUtils.equals(getRadiusB(), o.getRadiusB()) &&
                    GeometryUtils.equals(getCenterX(), o.getCenterX()) &&
                    GeometryUtils.equals(getCenterY(), o.getCenterY()) &&
                    GeometryUtils.equals(getRotationAngle(), o.getRotationAngle());
        }
        return false;
    }
    
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append("ELLIPSE(");
        toString(buffer, getCenterX(), getCenterY());
        buffer.append(", ").append(getRadiusA()).append(", ").append(getRadiusB())
              .append(", ").append(getRotationAngle()).append(')');
    }
    
    @Override
    public Ellipse clone() {
        Ellipse clone = (Ellipse)super.clone();
        // The clone gets its own array, so the two ellipses never share coordinates.
        clone.data = data.clone();
        return clone;
    }

    /**
     * Creates an Ellipse from its encoded data.
     * @param data the data to decode.
     * @return the new Ellipse.
     */
    public static Ellipse valueOf(double[] data) {
        // Performs none of the radius checks the public constructors do. The array is shared, not
        // copied.
        return new Ellipse(data);
    }
    
    @XmlElement (name = "center")
    public Point getCenter_JAXB() {
        return new Point(getCenterX(), getCenterY());
    }
    
    /**
     * Writes into the existing array, which the private constructor must already have allocated.
     */
    public void setCenter_JAXB(Point p) {
        this.data[CENTER_X] = p.getX();
        this.data[CENTER_Y] = p.getY();
    }
    
    @XmlElement (name = "radiusA")
    public double getRadiusA_JAXB() {
        return getRadiusA();
    }
    
    public void setRadiusA_JAXB(double d) {
        // Stored as given, with no check that the radius is non-negative.
        this.data[RADIUS_A] = d;
    }
    
    @XmlElement (name = "radiusB")
    private double getRadiusB_JAXB() {
        return getRadiusB();
    }
    
    private void setRadiusB_JAXB(double d) {
        this.data[RADIUS_B] = d;
    }
    
    @XmlElement (name = "rotation")
    private double getRotation_JAXB() {
        return this.data[ROTATION];
    }
    
    private void setRotation_JAXB(double d) {
        this.data[ROTATION] = d;
    }
    
}
