/*
 * Builds a squashed and stretched closed ring from four cubic Bezier segments, for a progress
 * value from 0 to 1. Each call picks one of five progress ranges and writes fresh positions and
 * handles into the shared CurveGeometry. It then appends one contour that runs left, top, right,
 * bottom and back to left. The caller owns both the geometry and the path and reads the stored
 * points afterwards, for example through width and height.
 */
package com.privetra.stamp.curve;

import android.graphics.Path;

/**
 * 压印过程中的印框路径构造
 */
public class RingPathBuilder {
    /**
     * The standard handle-length factor for approximating a quarter circle with one cubic Bezier
     * segment.
     */
    private static final float K = 0.5522848f;
    /**
     * The largest fraction of the radius the sides pull in; at full shrink each side point sits at
     * 0.89 × radius from the centre.
     */
    private static final float SCALE_MIX = 0.11f;

    /**
     * 获取仿真压印过程中的印框路径 <br/>
     * <strong>印框路径当前过程为5个阶段，每个阶段进度如下：</strong>
     * <ol>
     *     <li>[0 ~ 0.2f]为第一个阶段：印框左右两侧向内收缩，顶部向上拉伸</li>
     *     <li>[0.2f ~ 0.5f]为第二个阶段：顶部停在两倍半径处，底部向下移动半个半径</li>
     *     <li>[0.5f ~ 0.8f]为第三个阶段：顶部向下回落，底部停在1.5倍半径处</li>
     *     <li>[0.8f ~ 0.9f]为第四个阶段：左右两侧恢复，底部回升</li>
     *     <li>[0.9f ~ 1]为第五个阶段：印框恢复为圆形，底部按正弦回弹</li>
     * </ol>
     * @param path      印框路径
     * @param geometry 辅助存储目前的路径锚点位置信息
     * @param progress  动画进度，范围[0，1]
     * @param radius    路径半径，即印框宽度一半
     * @param centerX   路径中心点X
     * @param centerY   路径中心点Y
     * @return          阶段编号，第二至第五阶段为[2，5]，第一阶段或进度超出范围时为-1
     */
    public static int buildRing(Path path, CurveGeometry geometry, float progress, float radius, int centerX, int centerY) {
        // Stays -1 for the first range and for negative or NaN progress; in those last cases no
        // branch runs, so the path is built from whatever the geometry last held.
        int realProgress = -1;
        // Handle length stays the round-circle value in every range, even while the ring is
        // stretched; radius 100 gives 55.23.
        float handle = radius * K;
        // Range 1: sides shrink linearly and the top rises from 1 to 2 radii above centre. At
        // progress 0.1, easeOffset gives 0.5 × 0.11 = 0.055, so xScale is 0.945r and the top sits
        // at centerY − 1.5r.
        if (progress >= 0f && progress < 0.2) {
            float xScale = radius * (1 - easeOffset(progress, 0.2f));
            // The bottom stays at its resting point, one radius below centre.
            geometry.handleD.x = centerX;
            geometry.handleD.y = centerY + radius;
            geometry.handleD.inHandle.x = geometry.handleD.x - handle;
            geometry.handleD.inHandle.y = geometry.handleD.y;
            geometry.handleD.outHandle.x = geometry.handleD.x + handle;
            geometry.handleD.outHandle.y = geometry.handleD.y;
            geometry.handleA.x = centerX - xScale;
            geometry.handleA.y = centerY;
            // Side points get vertical handles (above for in, below for out), while the top and
            // bottom points get horizontal ones; this keeps the tangents smooth at all four
            // points.
            geometry.handleA.inHandle.x = geometry.handleA.x;
            geometry.handleA.inHandle.y = geometry.handleA.y - handle;
            geometry.handleA.outHandle.x = geometry.handleA.x;
            geometry.handleA.outHandle.y = geometry.handleA.y + handle;
            geometry.handleB.x = centerX;
            geometry.handleB.y = centerY - (radius + radius * (progress / 0.2f));
            geometry.handleB.inHandle.x = geometry.handleB.x - handle;
            geometry.handleB.inHandle.y = geometry.handleB.y;
            geometry.handleB.outHandle.x = geometry.handleB.x + handle;
            geometry.handleB.outHandle.y = geometry.handleB.y;
            geometry.handleC.x = centerX + xScale;
            geometry.handleC.y = centerY;
            geometry.handleC.inHandle.x = geometry.handleC.x;
            geometry.handleC.inHandle.y = geometry.handleC.y - handle;
            geometry.handleC.outHandle.x = geometry.handleC.x;
            geometry.handleC.outHandle.y = geometry.handleC.y + handle;
        } else if (progress >= 0.2 && progress < 0.5) {
            realProgress = 2;
            // easeOffset(1, 1) is the full 0.11, so the sides hold at 0.89r for this range and the
            // next; radius 100 puts the left point at centerX − 89.
            float xScale = radius * (1 - easeOffset(1, 1));
            geometry.handleA.x = centerX - xScale;
            geometry.handleA.y = centerY;
            geometry.handleA.inHandle.x = geometry.handleA.x;
            geometry.handleA.inHandle.y = geometry.handleA.y - handle;
            geometry.handleA.outHandle.x = geometry.handleA.x;
            geometry.handleA.outHandle.y = geometry.handleA.y + handle;
            geometry.handleB.x = centerX;
            // The top holds at two radii above centre, where range 1 left it.
            geometry.handleB.y = centerY - radius * 2;
            geometry.handleB.inHandle.x = geometry.handleB.x - handle;
            geometry.handleB.inHandle.y = geometry.handleB.y;
            geometry.handleB.outHandle.x = geometry.handleB.x + handle;
            geometry.handleB.outHandle.y = geometry.handleB.y;
            geometry.handleC.x = centerX + xScale;
            geometry.handleC.y = centerY;
            geometry.handleC.inHandle.x = geometry.handleC.x;
            geometry.handleC.inHandle.y = geometry.handleC.y - handle;
            geometry.handleC.outHandle.x = geometry.handleC.x;
            geometry.handleC.outHandle.y = geometry.handleC.y + handle;
            geometry.handleD.x = centerX;
            // The bottom slides from r to 1.5r below centre across 0.2 to 0.5; at 0.35 the
            // fraction is 0.5, giving centerY + 1.25r.
            geometry.handleD.y = centerY + radius + (radius * 0.5f) * ((progress - 0.2f) / 0.3f);
            geometry.handleD.inHandle.x = geometry.handleD.x - handle;
            geometry.handleD.inHandle.y = geometry.handleD.y;
            geometry.handleD.outHandle.x = geometry.handleD.x + handle;
            geometry.handleD.outHandle.y = geometry.handleD.y;
        } else if (progress >= 0.5 && progress < 0.8) {
            realProgress = 3;
            float xScale = radius * (1 - easeOffset(1, 1));
            geometry.handleA.x = centerX - xScale;
            geometry.handleA.y = centerY;
            geometry.handleA.inHandle.x = geometry.handleA.x;
            geometry.handleA.inHandle.y = geometry.handleA.y - handle;
            geometry.handleA.outHandle.x = geometry.handleA.x;
            geometry.handleA.outHandle.y = geometry.handleA.y + handle;
            geometry.handleB.x = centerX;
            // The top falls back from 2r to r above centre; at 0.65 it sits at centerY − 1.5r.
            geometry.handleB.y = centerY - radius * 2 + radius * ((progress - 0.5f) / 0.3f);
            geometry.handleB.inHandle.x = geometry.handleB.x - handle;
            geometry.handleB.inHandle.y = geometry.handleB.y;
            geometry.handleB.outHandle.x = geometry.handleB.x + handle;
            geometry.handleB.outHandle.y = geometry.handleB.y;
            geometry.handleC.x = centerX + xScale;
            geometry.handleC.y = centerY;
            geometry.handleC.inHandle.x = geometry.handleC.x;
            geometry.handleC.inHandle.y = geometry.handleC.y - handle;
            geometry.handleC.outHandle.x = geometry.handleC.x;
            geometry.handleC.outHandle.y = geometry.handleC.y + handle;
            geometry.handleD.x = centerX;
            // The bottom holds at 1.5r, the value range 2 ends on.
            geometry.handleD.y = centerY + radius * 1.5f;
            geometry.handleD.inHandle.x = geometry.handleD.x - handle;
            geometry.handleD.inHandle.y = geometry.handleD.y;
            geometry.handleD.outHandle.x = geometry.handleD.x + handle;
            geometry.handleD.outHandle.y = geometry.handleD.y;
        } else if (progress >= 0.8 && progress < 0.9) {
            realProgress = 4;
            // Rebases progress to [0, 0.1) for the formulas below; it only changes the local
            // parameter.
            progress -= 0.8f;
            // The argument counts down, so the shrink eases from 0.11 to 0; at local 0.05 it is
            // 0.055, giving xScale 0.945r and reaching the full radius at the end of the range.
            float xScale = radius * (1 - easeOffset(0.1f - progress, 0.1f));
            geometry.handleA.x = centerX - xScale;
            geometry.handleA.y = centerY;
            geometry.handleA.inHandle.x = geometry.handleA.x;
            geometry.handleA.inHandle.y = geometry.handleA.y - handle;
            geometry.handleA.outHandle.x = geometry.handleA.x;
            geometry.handleA.outHandle.y = geometry.handleA.y + handle;
            geometry.handleB.x = centerX;
            // The top is back at its resting height of one radius.
            geometry.handleB.y = centerY - radius;
            geometry.handleB.inHandle.x = geometry.handleB.x - handle;
            geometry.handleB.inHandle.y = geometry.handleB.y;
            geometry.handleB.outHandle.x = geometry.handleB.x + handle;
            geometry.handleB.outHandle.y = geometry.handleB.y;
            geometry.handleC.x = centerX + xScale;
            geometry.handleC.y = centerY;
            geometry.handleC.inHandle.x = geometry.handleC.x;
            geometry.handleC.inHandle.y = geometry.handleC.y - handle;
            geometry.handleC.outHandle.x = geometry.handleC.x;
            geometry.handleC.outHandle.y = geometry.handleC.y + handle;
            geometry.handleD.x = centerX;
            // The bottom rises from 1.5r to r; at local 0.05 it sits at centerY + 1.25r.
            geometry.handleD.y = centerY + radius * 1.5f - radius * 0.5f * (progress / 0.1f);
            geometry.handleD.inHandle.x = geometry.handleD.x - handle;
            geometry.handleD.inHandle.y = geometry.handleD.y;
            geometry.handleD.outHandle.x = geometry.handleD.x + handle;
            geometry.handleD.outHandle.y = geometry.handleD.y;
        } else if (progress >= 0.9) {
            // Range 5: the sides and top return to the exact circle, and only the bottom moves.
            realProgress = 5;
            geometry.handleD.x = centerX;
            // The bottom follows half a sine wave over 0.9 to 1. It rises by up to 0.2r, reaching
            // centerY + 0.8r at 0.95, and is back at centerY + r at 1.0.
            geometry.handleD.y = (float) (centerY + radius - radius * 0.2f * Math.sin(Math.toRadians(180 * ((progress - 0.9f) / 0.1f))));
            geometry.handleD.inHandle.x = geometry.handleD.x - handle;
            geometry.handleD.inHandle.y = geometry.handleD.y;
            geometry.handleD.outHandle.x = geometry.handleD.x + handle;
            geometry.handleD.outHandle.y = geometry.handleD.y;
            geometry.handleB.x = centerX;
            geometry.handleB.y = centerY - radius;
            geometry.handleB.inHandle.x = geometry.handleB.x - handle;
            geometry.handleB.inHandle.y = geometry.handleB.y;
            geometry.handleB.outHandle.x = geometry.handleB.x + handle;
            geometry.handleB.outHandle.y = geometry.handleB.y;
            geometry.handleC.x = centerX + radius;
            geometry.handleC.y = centerY;
            geometry.handleC.inHandle.x = geometry.handleC.x;
            geometry.handleC.inHandle.y = geometry.handleC.y - handle;
            geometry.handleC.outHandle.x = geometry.handleC.x;
            geometry.handleC.outHandle.y = geometry.handleC.y + handle;
            geometry.handleA.x = centerX - radius;
            geometry.handleA.y = centerY;
            geometry.handleA.inHandle.x = geometry.handleA.x;
            geometry.handleA.inHandle.y = geometry.handleA.y - handle;
            geometry.handleA.outHandle.x = geometry.handleA.x;
            geometry.handleA.outHandle.y = geometry.handleA.y + handle;
        }
        // The path is not reset here, so the caller must reset it between frames or the contours
        // pile up.
        path.moveTo(geometry.handleA.x, geometry.handleA.y);
        // Leaves the left point upward through its in-handle and arrives at the top from the left
        // through the top's in-handle.
        path.cubicTo(geometry.handleA.inHandle.x, geometry.handleA.inHandle.y, geometry.handleB.inHandle.x, geometry.handleB.inHandle.y, geometry.handleB.x, geometry.handleB.y);
        path.cubicTo(geometry.handleB.outHandle.x, geometry.handleB.outHandle.y, geometry.handleC.inHandle.x, geometry.handleC.inHandle.y, geometry.handleC.x, geometry.handleC.y);
        // Arrives at the bottom from its right-side handle (outHandle, x + handle), because the
        // trace runs clockwise on screen.
        path.cubicTo(geometry.handleC.outHandle.x, geometry.handleC.outHandle.y, geometry.handleD.outHandle.x, geometry.handleD.outHandle.y, geometry.handleD.x, geometry.handleD.y);
        // Leaves the bottom through its left-side handle and closes at the left point from below.
        path.cubicTo(geometry.handleD.inHandle.x, geometry.handleD.inHandle.y, geometry.handleA.outHandle.x, geometry.handleA.outHandle.y, geometry.handleA.x, geometry.handleA.y);
        return realProgress;
    }

    /**
     * Linear, not eased: the return is (progress / fraction) × 0.11. A fraction of zero divides by
     * zero, and every caller passes 0.2, 1 or 0.1.
     */
    private static float easeOffset(float progress, float fraction) {
        return (progress / fraction) * SCALE_MIX;
    }
}
