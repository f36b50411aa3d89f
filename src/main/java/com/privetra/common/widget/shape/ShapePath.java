/*
 * A Path that also tracks a current point used as the next line target, plus a reversed flag, an
 * angle and a point list. setPointOnEdge places the current point where a ray from the origin at
 * an angle in degrees meets a rectangle. lineToCurrent then extends the path to that point.
 */
package com.privetra.common.widget.shape;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

class ShapePath extends Path {
    public ArrayList<Point> points = new ArrayList<>();
    private boolean reversed;
    private float angle = -1;
    private Point current = new Point();

    public ShapePath() {

    }

    /**
     * @param current the current to set
     */
    public void setCurrent(Point current) {
        // Keeps the caller's Point itself, so later setCurrent(int, int) or setPointOnEdge calls
        // change that object too.
        this.current = current;
    }

    public void setCurrent(int x, int y) {
        this.current.set(x, y);
    }

    /**
     * @return the current
     */
    public Point getCurrent() {
        return current;
    }

    public int getCurrentX() {
        return current.x;
    }

    public int getCurrentY() {
        return current.y;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * @param angle the angle to set
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }


    public void lineToCurrent() {
        this.lineTo(current.x, current.y);
    }

    public void setPointOnEdge(int angle, int[] diagonalAngles, Rect boundRect) {
        int currentX = 0, currentY = 0;
        // Tangent is negated because screen y grows downward, so 90 points up; the origin must lie
        // inside the rectangle, so top is negative.
        float tan = (float) -Math.tan(Math.toRadians(angle));
        if (angle >= 0 && angle < 90) { // top
            // diagonalAngles holds each quadrant's angle from horizontal to its corner: top-right,
            // top-left, bottom-left, bottom-right. A steeper ray hits the top or bottom edge, a
            // shallower one the side, an equal one the corner. With rect (-100, -50, 100, 50) and
            // 26 at index 0, 10 gives (100, -17) and 45 gives (50, -50).
            if (angle >= diagonalAngles[0]) { // right
                if (angle > diagonalAngles[0]) {
                    currentY = boundRect.top;
                    currentX = (int) (boundRect.top / tan);
                } else if (angle == diagonalAngles[0]) {
                    currentX = boundRect.right;
                    currentY = boundRect.top;
                }
            } else {
                currentX = boundRect.right;
                currentY = (int) (boundRect.right * tan);
            }

        } else if (angle > 90 && angle <= 180) { // top
            if ((180 - angle) >= diagonalAngles[1]) { // left
                if ((180 - angle) > diagonalAngles[1]) {
                    currentY = boundRect.top;
                    currentX = (int) (boundRect.top / tan);
                } else if ((180 - angle) == diagonalAngles[1]) {
                    currentX = boundRect.left;
                    currentY = boundRect.top;
                }
            } else {
                currentX = boundRect.left;
                currentY = (int) (boundRect.left * tan);
            }
        } else if (angle > 180 && angle < 270) { // bottom
            if ((angle - 180) >= diagonalAngles[2]) { // left
                if ((angle - 180) > diagonalAngles[2]) {
                    currentY = boundRect.bottom;
                    currentX = (int) (boundRect.bottom / tan);
                } else if ((angle - 180) == diagonalAngles[2]) {
                    currentX = boundRect.left;
                    currentY = boundRect.bottom;
                }
            } else {
                currentX = boundRect.left;
                currentY = (int) (boundRect.left * tan);
            }
        } else if (angle > 270 && angle < 360) { // bottom
            if ((360 - angle) >= diagonalAngles[3]) { // right
                if ((360 - angle) > diagonalAngles[3]) {
                    currentY = boundRect.bottom;
                    currentX = (int) (boundRect.bottom / tan);
                } else if ((360 - angle) == diagonalAngles[3]) {
                    currentX = boundRect.right;
                    currentY = boundRect.bottom;
                }
            } else {
                currentX = boundRect.right;
                currentY = (int) (boundRect.right * tan);
            }
        } else if (angle == 90) { // top
            currentY = boundRect.top;
        } else if (angle == 270) { // bottom
            currentY = boundRect.bottom;
        }

        // Other angles, such as negatives or 360 and above, leave the point at (0, 0); all results
        // are truncated to int.
        current.set(currentX, currentY);
    }


}
