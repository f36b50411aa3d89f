/*
 * Geometry helpers for 2D drawing: hit tests against ellipses, circles and Android paths, builders
 * for regular polygons and closed polygon paths, point rotation, distances, line intersection and
 * the angle at a vertex. The polygon builders return AnglePointF lists. toPath turns such a list
 * into a closed Path, and rotateAround can turn a point in place while keeping its stored angle in
 * step. All methods are static and keep no state.
 */
package com.privetra.common.image;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class GeometryUtils {

    /**
     * Uses the standard ellipse equation with semi-axes a and b. With center (0,0), a = 4, b = 2
     * and point (2,1), the sum is 4/16 + 1/4 = 0.5, so the point is inside; points exactly on the
     * edge also count as inside.
     */
    public static boolean isInsideEllipse(Point p, Point center, int a, int b) {
        float x = p.x;
        float y = p.y;
        float h = center.x;
        float k = center.y;
        return ((x - h) * (x - h)) / (a * a) + ((y - k) * (y - k)) / (b * b) <= 1;
    }

    public static boolean pathContains(Path path, float x, float y) {
        if (path == null) {
            return false;
        }
        // The clip region comes from the path bounds truncated to ints, and the query point is
        // rounded, so the test works at whole-pixel precision.
        RectF boundsRect = new RectF();
        path.computeBounds(boundsRect, true);
        Region region = new Region();
        region.setPath(path, new Region((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right, (int) boundsRect.bottom));
        return region.contains(Math.round(x), Math.round(y));
    }

    // *******************************
    // ********* Polygons ************
    // *******************************

    // Return a list of points representing a pentagon with the specified center and radius.
    public static List<Point> regularPentagon(int centerX, int centerY, int radius) {
        // Screen y grows downward, so subtracting from centerY moves up. Vertices are 72 degrees
        // apart, starting at the top: the upper side vertices sit 18 degrees above horizontal and
        // the lower ones 54 degrees below. Every coordinate is truncated to int.
        List<Point> pentagon = new ArrayList<Point>(5);

        // Add top point
        pentagon.add(new Point(centerX, centerY - radius));

        // Add upper right
        int upperOffsetX = (int) (radius * Math.cos(degreesToRadians(18)));
        int upperY = centerY - (int) (radius * Math.sin(degreesToRadians(18)));
        pentagon.add(new Point(centerX + upperOffsetX, upperY));

        // Add lower right
        int lowerOffsetX = (int) (radius * Math.cos(degreesToRadians(54)));
        int lowerY = centerY + (int) (radius * Math.sin(degreesToRadians(54)));
        pentagon.add(new Point(centerX + lowerOffsetX, lowerY));

        // Add lower left
        pentagon.add(new Point(centerX - lowerOffsetX, lowerY));

        // Add upper left
        pentagon.add(new Point(centerX - upperOffsetX, upperY));

        return pentagon;
    }

    private static double degreesToRadians(int degrees) {
        return Math.toRadians(degrees);
    }

    /**
     * Builds a closed outline through the points in order, either resetting and reusing the given
     * Path or making a new one. A null list or one with fewer than two points returns null and
     * leaves any given path untouched.
     */
    public static Path toPath(Path path, ArrayList<? extends PointF> polygon) {
        if (polygon == null || polygon.size() < 2) {
            return null;
        }
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        path.moveTo(polygon.get(0).x, polygon.get(0).y);
        for (int i = 1; i < polygon.size(); i++) {
            path.lineTo(polygon.get(i).x, polygon.get(i).y);
        }
        path.close();
        return path;
    }

    public static Path toPath(ArrayList<? extends PointF> polygon) {
        return toPath(null, polygon);
    }

    /**
     * Applies the standard 2D rotation about around and adds the same rotation to the point's
     * stored angle. For example, (1,0) turned about (0,0) by 90 degrees gives (0,1), which on
     * screen, with y pointing down, is a clockwise turn.
     */
    public static void rotateAround(AnglePointF point, PointF around, float rotationInDegrees) {
        point.angleRadians = Double.valueOf(Math.toRadians(Math.toDegrees(point.angleRadians) + rotationInDegrees)).floatValue();
        double rads = Math.toRadians(rotationInDegrees);

        float x = new Float(around.x + (Math.cos(rads) * (point.x - around.x))
                - (Math.sin(rads) * (point.y - around.y)));

        float y = new Float(around.y + (Math.sin(rads) * (point.x - around.x))
                + (Math.cos(rads) * (point.y - around.y)));

        // Both new coordinates are computed from the old x and y before either one is written;
        // writing x first would skew the y result.
        point.x = x;
        point.y = y;
    }

    public static ArrayList<AnglePointF> regularPolygonInRect(RectF rect, int numSides, float startAngleRadians) {
        // The polygon fits the rect: its radius is half the shorter side and its center is the
        // rect's center, so a 100×60 rect gives a radius of 30.
        float radius = Math.min((rect.right - rect.left) / 2f, (rect.bottom - rect.top) / 2f);
        float cx = (rect.right + rect.left) / 2f;
        float cy = (rect.top + rect.bottom) / 2f;
        return regularPolygon(radius, cx, cy, numSides, startAngleRadians);
    }

    public static ArrayList<AnglePointF> regularPolygon(float radius, float cx, float cy, int numSides, float startAngleRadians) {
        ArrayList<AnglePointF> result = new ArrayList<AnglePointF>();
        // Fewer than three sides yields an empty list, not null.
        if (numSides < 3) {
            return result;
        }
        for (int i = 0; i < numSides; i++) {
            // Vertex i sits at startAngle + π(2i/n − 0.5). With a start of 0, the first vertex is
            // at −π/2, which is above the center in screen coordinates. For n = 4 the angles are
            // −π/2, 0, π/2 and π, giving top, right, bottom and left.
            float angleRadian = Double.valueOf(startAngleRadians + Math.PI * (((2.0f / numSides) * i) - 0.5)).floatValue();
            float x = cx + Double.valueOf(radius * Math.cos(angleRadian)).floatValue();
            float y = cy + Double.valueOf(radius * Math.sin(angleRadian)).floatValue();
            result.add(new AnglePointF(x, y, angleRadian));
        }
        return result;
    }

    /**
     * A PointF that also carries the polar angle, in radians, at which it was placed around its
     * polygon's center; rotateAround keeps that angle updated, and toString prints it in degrees.
     */
    public static class AnglePointF extends PointF {
        private float angleRadians;

        public float getAngleRadians() {
            return angleRadians;
        }

        @Override
        public String toString() {
            return "AnglePointF{" +
                    "x:" + x +
                    ",y:" + y +
                    ",angleRadians:" + Math.toDegrees(angleRadians) +
                    '}';
        }

        AnglePointF(float x, float y, float angleRadians) {
            super(x, y);
            this.angleRadians = angleRadians;
        }
    }

    // *******************************
    // ********* Distances ***********
    // *******************************

    public static float distance(Point p1, Point p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(PointF p1, PointF p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance via Math.hypot, narrowed to float.
        return Double.valueOf(Math.hypot(x1 - x2, y1 - y2)).floatValue();
    }

    // Returns true if the specified point is within the circle with the specified center
    // and radius.
    public static boolean isWithinRadius(PointF point, float centerX, float centerY, float radius) {
        // The comparison is strict, so a point exactly on the circle counts as outside.
        return Math.sqrt((point.x - centerX) * (point.x - centerX) + (point.y - centerY) * (point.y - centerY)) < radius;
    }

    // Returns the closest distance from the point <x, y> to a line going through <lineA> and <lineB>
    public static double distanceToLine(PointF lineA, PointF lineB, float x, float y) {
        // Measures the distance to the infinite line through both points, not to the segment
        // between them. It divides the cross product of (point − lineA) and (lineB − lineA) by the
        // line's length. If lineA equals lineB the length is zero, and the result is NaN or
        // infinite.
        double normalLength = Math.sqrt((lineB.x - lineA.x) * (lineB.x - lineA.x) + (lineB.y - lineA.y) * (lineB.y - lineA.y));
        return Math.abs((x - lineA.x) * (lineB.y - lineA.y) - (y - lineA.y) * (lineB.x - lineA.x)) / normalLength;
    }

    public static double distanceToLine(PointF lineA, PointF lineB, PointF point) {
        return distanceToLine(lineA, lineB, point.x, point.y);
    }

    // *******************************
    // ********* Intersections *******
    // *******************************

    public static PointF lineIntersection(PointF startA, PointF endA, PointF startB, PointF endB) {
        // Uses slope-intercept form for both lines, where (x1·y2 − x2·y1)/(x1 − x2) is the
        // y-intercept. Lines (0,0)-(2,2) and (0,2)-(2,0) give slopes 1 and −1 and intercepts 0 and
        // 2, so x = (0−2)/(−1−1) = 1 and y = 1. A vertical line has a zero x-difference and
        // parallel lines have equal slopes; in both cases the float division gives infinite or NaN
        // coordinates.
        PointF result = new PointF();
        float aDiffX = endA.x - startA.x;
        float bDiffX = endB.x - startB.x;
        float firstSlope = (endA.y - startA.y) / aDiffX;
        float firstIntercept = (startA.x * endA.y - endA.x * startA.y) / (startA.x - endA.x);
        float secondSlope = (endB.y - startB.y) / bDiffX;
        float secondIntercept = (startB.x * endB.y - endB.x * startB.y) / (startB.x - endB.x);
        result.x = (firstIntercept - secondIntercept) / (secondSlope - firstSlope);
        result.y = firstSlope * result.x + firstIntercept;
        return result;
    }

    /**
     * Returns the angle at the apex between the rays to the two points, in degrees from 0 to 180.
     * It takes the acos of the dot product over the product of the ray lengths: apex (0,0) with
     * points (1,0) and (0,1) gives a numerator of 0 and an angle of 90 degrees.
     */
    public static double angleBetween(float apexX, float apexY, float firstPointX, float firstPointY, float endPointX, float endPointY) {
        float u1 = firstPointX - apexX;
        float u2 = endPointX - apexX;
        float u3 = firstPointY - apexY;
        float u4 = endPointY - apexY;
        double numerator = u1 * u2 + u3 * u4;
        double denominator = Math.sqrt((Math.abs(u1 * u1) + Math.abs(u3 * u3)) * (Math.abs(u2 * u2) + Math.abs(u4 * u4)));
        double operand = numerator / denominator;
        // Clamping keeps rounding error from pushing the cosine outside the domain of acos. A
        // zero-length ray still gives NaN, which passes through the clamp.
        operand = Math.max(-1.0d, operand);
        operand = Math.min(1.0d, operand);
        double angleRadians = Math.acos(operand);
        return Math.toDegrees(angleRadians);
    }

    public static float distanceBetween(PointF p1, PointF p2) {
        return distance(p1, p2);
    }

    public static Path buildPolygonPath(Path path, ArrayList<? extends PointF> polygon) {
        return toPath(path, polygon);
    }
}
