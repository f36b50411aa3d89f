/*
 * Holds the four on-curve points of a closed ring, each with a position and two handle points,
 * which a path builder mutates in place. Width spans the side points and height spans the top and
 * bottom points.
 */
package com.privetra.stamp.curve;

import android.graphics.PointF;

 public class CurveGeometry {
      Anchor handleA = new Anchor();
      Control handleB = new Control();
      Anchor handleC = new Anchor();
      Control handleD = new Control();
     class Anchor {
          float  x;
          float  y;
          PointF inHandle  = new PointF();
          PointF outHandle = new PointF();
     }

     class Control {
          float  x;
          float  y;
          PointF inHandle  = new PointF();
          PointF outHandle = new PointF();
     }
     public float width()   { return handleC.x - handleA.x; }

     public float height()  { return handleD.y - handleB.y; }

     /**
      * A height of zero gives an infinite or NaN ratio under float division.
      */
     public float ratio()   { return width() / height(); }
}
