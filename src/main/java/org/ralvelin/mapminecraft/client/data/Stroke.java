/*
 * A drawn shape stored as a type name, a packed color, a width and a flat array whose consecutive
 * pairs are x,z points.
 */
package org.ralvelin.mapminecraft.client.data;

public class Stroke {

    public static final String PEN = "pen";
    public static final String LINE = "line";
    public static final String RECT = "rect";
    public static final String CIRCLE = "circle";

    public String type = PEN;
    public int color = 0xFF3A2616;
    public int width = 2;
    /** Flat x,z pairs. */
    public double[] pts = new double[0];

    public Stroke() {}

    public Stroke(String type, int color, int width, double[] pts) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.pts = pts;
    }

    public int pointCount() {
        return pts.length / 2;
    }

    public void addPoint(double x, double z) {
        // Grows the array by one pair per call and copies all existing values, so building an
        // n-point stroke costs quadratic copying.
        double[] n = new double[pts.length + 2];
        System.arraycopy(pts, 0, n, 0, pts.length);
        n[pts.length] = x;
        n[pts.length + 1] = z;
        pts = n;
    }
}
