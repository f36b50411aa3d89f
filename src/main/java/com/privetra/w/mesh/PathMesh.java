/*
 * Bends a grid between two paths that both end at an anchor point: a cubic curve from the rect's
 * bottom-left and a straight line from its bottom-right. setRect reads the anchor, so setPoint
 * must come first. setProgress then walks along both paths to place each row of vertices.
 */
package com.privetra.w.mesh;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 描述：  这个类中纯粹是点的坐标移动
 */
class PathMesh extends MeshGrid {
	//申明一条顶部的View路径,存储算法
	private Path pathTop = new Path();
	private Path pathBottom = new Path();

	private PathMeasure measureTop = new PathMeasure();
	private PathMeasure measureBottom = new PathMeasure();
	private Rect rect;
	private Point point;


	/**
	 * cols 切割列数
	 * rows 切割行数
	 */
	public PathMesh(int cols, int rows) {
		super(cols, rows);
	}

	public boolean setRect(Rect rect) {
		this.rect = rect;
		updatePaths(point.x, point.y);
		return true;
	}

	public boolean setPoint(Point point) {
		this.point = point;
		updatePaths(point.x, point.y);
		return true;
	}

	//绘制路径
	public void updatePaths(float x, float y) {
		if (rect == null || point == null) {
			return;
		}
		measureTop.setPath(pathTop, false);
		measureBottom.setPath(pathBottom, false);

		pathTop.reset();
		pathBottom.reset();
		pathTop.moveTo(rect.left, rect.bottom);
		pathBottom.moveTo(rect.right, rect.bottom);

		//pathTop 贝塞尔曲线方式绘制path
		pathTop.cubicTo(0, 10 * y / 12, x, 1 * y / 12, point.x, point.y);
		pathBottom.lineTo(point.x, point.y);
	}

	public void setProgress(int progress) {
		updateVertices(progress);
	}

	//关键方法
	private void updateVertices(int progress) {
		measureTop.setPath(pathTop, false);
		measureBottom.setPath(pathBottom, false);
		float[] posTop = new float[2];
		float[] nextPosTop = new float[2];
		float[] posBottom = new float[2];
		float[] nextPosBottom = new float[2];

		float bottomOff = measureBottom.getLength();
		float topOff = measureTop.getLength();
		float bottomSpace = bottomOff / rows;
		float topSpace = topOff / rows;
		// Each step of progress moves the start one row's share along each path. With 40 rows and
		// a path 800 long, progress 10 starts 200 along it.
		float leftOff = topSpace * progress;
		float rightOff = bottomSpace * progress;
		float generickOff = targetY;

		//pos上一个顶点，nextPos下一个顶点
		measureTop.getPosTan(leftOff, posTop, null);
		//targetY 此处为图像高度
		measureTop.getPosTan(leftOff + generickOff, nextPosTop, null);
		float dxTop = posTop[0] - nextPosTop[0];
		float dyTop = posTop[1] - nextPosTop[1];
		//勾股定理求两点间距离
		float genTop = (float) Math.sqrt(dxTop * dxTop + dyTop * dyTop) / rows;

		measureBottom.getPosTan(rightOff, posBottom, null);
		measureBottom.getPosTan(rightOff + generickOff, nextPosBottom, null);
		float dxBottom = posBottom[0] - nextPosBottom[0];
		float dyBottom = posBottom[1] - nextPosBottom[1];
		float genBottom = (float) Math.sqrt(dxBottom * dxBottom + dyBottom * dyBottom) / rows;

		int count = 0;
		// Rows fill the vertices in row-major order, cols+1 points each, evenly spaced on the line
		// between the two paths. PathMeasure pins distances past a path's end to that end.
		for (int i = 0; i <= rows; ++i) {
			measureTop.getPosTan(leftOff + i * genTop, posTop, null);
			measureBottom.getPosTan(rightOff + i * genBottom, posBottom, null);

			float dx = (posBottom[0] - posTop[0]) / cols;
			float dy = (posBottom[1] - posTop[1]) / cols;
			//此处每一行上的点
			for (int j = 0; j <= cols; ++j, ++count) {
				vertices[count * 2 + 0] = posTop[0] + dx * j;
				vertices[count * 2 + 1] = posTop[1] + dy * j;
			}
		}
	}
}
