/*
 * Holds a mesh of cols by rows cells and the target size that subclasses fit it to.
 */
package com.privetra.w.mesh;

/**
 * 描述：  这个类中方格获取方格坐标
 */
abstract class MeshGrid {

	protected final int cols;
	protected final int rows;
	protected final float[] vertices; //存放rows*cols的格子顶点数组
	protected int targetX;
	protected int targetY;

	public MeshGrid(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
		// One x,y pair per grid corner, so a 40 by 40 mesh needs 41 × 41 × 2 = 3362 floats.
		vertices = new float[(cols + 1) * (rows + 1) * 2];
	}

	public float[] getVertices() {
		return vertices;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public void setTarget(int targetX, int targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
	}
}
