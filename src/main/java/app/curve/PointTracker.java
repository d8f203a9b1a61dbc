/*
 * Holds one traced outline as interleaved integer coordinates and tidies near-regular shapes in
 * place. setPoints fills points (pivot or plain coordinates), rawPoints and pointIds from path
 * nodes, and records the larger bounding-box side in extent. For type 3, computeEllipse fits a
 * centre, two radii and a length-1024 direction into shapeParams. regularize later reads those
 * params when its segment marks an ellipse, and works straight on points for triangles and
 * quadrilaterals. Each snap rewrites the closing pair so the outline ends where it starts, and
 * symmetryError scores how well points mirror across a line through a given origin.
 */
package app.curve;

import java.util.ArrayList;

public class PointTracker {
   int type;
   int mode;
   String name;
   /**
    * Larger of the bounding-box width and height over the working points, set by setPoints.
    */
   long extent;
   int color;
   int pointCount;
   /**
    * Working coordinates, interleaved as x,y, so point i sits at 2i and 2i+1; regularize and
    * computeEllipse read and rewrite this array in place.
    */
   int[] points;
   int[] rawPoints;
   int[] pointIds;
   /**
    * Laid out by computeEllipse as centre x, centre y, larger radius, smaller radius, direction x,
    * direction y; regularize reads the same slots for an ellipse.
    */
   int[] shapeParams;
   /**
    * Count of meaningful shapeParams entries: 6 after computeEllipse, cut to 3 when regularize
    * turns the ellipse into a circle.
    */
   int paramCount;
   boolean closed;
   boolean visible;
   boolean selected;
   /**
    * Chooses between the two equilateral formulas in regularize and sets the sign of the
    * triangle's straightening rotation.
    */
   boolean clockwise;
   int[] buffer = new int[32];

   /**
    * Snaps the shape in place by the kind held in segment.start. Kind 1 treats points as three
    * vertices plus a closing copy (8 ints), kind 2 as four vertices plus a closing copy (10 ints),
    * and kind 3 as an ellipse driven by shapeParams. The enabled flag gates the triangle and
    * ellipse paths; the quadrilateral path runs regardless of it.
    */
   void regularize(Segment segment, boolean enabled) {
      int segmentType = segment.start;
      if(segmentType == 1) {
         if(enabled) {
            long side0 = (long) Geometry.arrayDistance(this.points, 0, 1);
            long side1 = (long) Geometry.arrayDistance(this.points, 1, 2);
            long side2 = (long) Geometry.arrayDistance(this.points, 2, 0);
            // A zero-length edge means repeated vertices, and the whole triangle step is skipped
            // then.
            if(side0 != 0L && side1 != 0L && side2 != 0L) {
               int[] pts = this.points;
               // Centroid used later as the rotation pivot, taken from the vertices before any
               // equilateral snap; for example (0,0),(60,0),(30,51) gives (30,17).
               int centerX = (pts[0] + pts[2] + pts[4]) / 3;
               int centerY = (pts[1] + pts[3] + pts[5]) / 3;
               long meanSide = (side0 + side1 + side2) / 3L;
               if(meanSide != 0L) {
                  // Each edge difference is taken relative to the mean side; the mean of their
                  // squares, shifted right by 10, must fall below 80 for the snap.
                  long diff0 = Geometry.ratioFixed(side0 - side1, meanSide);
                  long diff1 = Geometry.ratioFixed(side1 - side2, meanSide);
                  long diff2 = Geometry.ratioFixed(side0 - side2, meanSide);
                  // nearly equal sides: snap to an equilateral triangle
                  if((diff2 * diff2 + (diff1 * diff1 + diff0 * diff0)) / 3L >> 10 < 80L) {
                     // sqrt(3) in 1/32 units
                     int sqrt3Scaled = (int)Math.sqrt(3072.0D);
                     int x0;
                     int y0;
                     int x1;
                     int y1;
                     int x2;
                     int y2;
                     // Each new vertex is a third of twice itself, plus the midpoint of the other
                     // two, plus their perpendicular difference times 55/64 (sqrt(3072) truncates
                     // to 55). Trace with (0,0),(64,0),(32,55): x0 = (0 + 48 + (-3025 >> 6 = -48))
                     // / 3 = 0 and y0 = (0 + 27 - 28) / 3 = 0, so a vertex of an equilateral
                     // triangle stays put.
                     if(this.clockwise) {
                        x0 = ((pts[0] << 1) + (pts[2] + pts[4] >> 1) + ((pts[3] - pts[5]) * sqrt3Scaled >> 6)) / 3;
                        y0 = ((pts[1] << 1) + (pts[3] + pts[5] >> 1) + ((pts[4] - pts[2]) * sqrt3Scaled >> 6)) / 3;
                        x1 = ((pts[2] << 1) + (pts[0] + pts[4] >> 1) + ((pts[5] - pts[1]) * sqrt3Scaled >> 6)) / 3;
                        y1 = ((pts[3] << 1) + (pts[1] + pts[5] >> 1) + ((pts[0] - pts[4]) * sqrt3Scaled >> 6)) / 3;
                        x2 = ((pts[4] << 1) + (pts[0] + pts[2] >> 1) + ((pts[1] - pts[3]) * sqrt3Scaled >> 6)) / 3;
                        y2 = ((pts[5] << 1) + (pts[1] + pts[3] >> 1) + ((pts[2] - pts[0]) * sqrt3Scaled >> 6)) / 3;
                     } else {
                        // This branch flips the sign of every perpendicular term relative to the
                        // clockwise one.
                        x0 = ((pts[0] << 1) + (pts[2] + pts[4] >> 1) + ((pts[5] - pts[3]) * sqrt3Scaled >> 6)) / 3;
                        y0 = ((pts[1] << 1) + (pts[3] + pts[5] >> 1) + ((pts[2] - pts[4]) * sqrt3Scaled >> 6)) / 3;
                        x2 = ((pts[4] << 1) + (pts[0] + pts[2] >> 1) + ((pts[3] - pts[1]) * sqrt3Scaled >> 6)) / 3;
                        y2 = ((pts[5] << 1) + (pts[1] + pts[3] >> 1) + ((pts[0] - pts[2]) * sqrt3Scaled >> 6)) / 3;
                        x1 = ((pts[2] << 1) + (pts[0] + pts[4] >> 1) + ((pts[1] - pts[5]) * sqrt3Scaled >> 6)) / 3;
                        y1 = ((pts[3] << 1) + (pts[1] + pts[5] >> 1) + ((pts[4] - pts[0]) * sqrt3Scaled >> 6)) / 3;
                     }

                     // Results are written only after all six are computed, because every formula
                     // reads the original coordinates.
                     pts[0] = x0;
                     pts[1] = y0;
                     pts[2] = x1;
                     pts[3] = y1;
                     pts[4] = x2;
                     pts[5] = y2;
                     // Refresh the closing copy so the outline still ends on its first vertex.
                     pts[6] = pts[0];
                     pts[7] = pts[1];
                  }

                  // The |dy|/|dx| slopes of the three edges are compared to pick the flattest one;
                  // if any edge has zero horizontal extent, the rotation step is skipped.
                  long dx0 = Math.abs(pts[2] - pts[0]);
                  if(dx0 != 0L) {
                     long slope0 = Geometry.ratioFixed(Math.abs(pts[3] - pts[1]), dx0);
                     long dx1 = Math.abs(pts[4] - pts[2]);
                     if(dx1 != 0L) {
                        long slope1 = Geometry.ratioFixed(Math.abs(pts[5] - pts[3]), dx1);
                        long dx2 = Math.abs(pts[0] - pts[4]);
                        if(dx2 != 0L) {
                           long slope2 = Geometry.ratioFixed(Math.abs(pts[1] - pts[5]), dx2);
                           // rotate by the edge closest to horizontal
                           long sin = Geometry.ratioFixed((long)(pts[3] - pts[1]) << 10, side0);
                           long cos = Geometry.ratioFixed((long)Math.abs(pts[2] - pts[0]) << 10, side0);
                           // sin and cos come from the chosen edge divided by side0, side1 or
                           // side2, which were measured before any equilateral snap; cos uses
                           // |dx|.
                           if(slope0 > slope1) {
                              sin = Geometry.ratioFixed((long)(pts[5] - pts[3]) << 10, side1);
                              cos = Geometry.ratioFixed((long)Math.abs(pts[4] - pts[2]) << 10, side1);
                              slope0 = slope1;
                           }

                           if(slope0 > slope2) {
                              sin = Geometry.ratioFixed((long)(pts[1] - pts[5]) << 10, side2);
                              cos = Geometry.ratioFixed((long)Math.abs(pts[0] - pts[4]) << 10, side2);
                           }

                           // Only a small tilt is corrected (|sin| below 200); clockwise shapes
                           // rotate by sin and the others by -sin, about the centroid.
                           if(Math.abs(sin) < 200L) {
                              long angle = !this.clockwise ? -sin : sin;
                              Geometry.rotateInArray(centerX, centerY, this.points, 0, cos, angle);
                              Geometry.rotateInArray(centerX, centerY, this.points, 2, cos, angle);
                              Geometry.rotateInArray(centerX, centerY, this.points, 4, cos, angle);
                              // After the rotation, edge ends whose y values differ by less than 4
                              // are made level, and then the closing pair is refreshed.
                              if(Math.abs(pts[3] - pts[1]) < 4) {
                                 pts[3] = pts[1];
                              }

                              if(Math.abs(pts[5] - pts[3]) < 4) {
                                 pts[5] = pts[3];
                              }

                              if(Math.abs(pts[1] - pts[5]) < 4) {
                                 pts[1] = pts[5];
                              }

                              pts[6] = pts[0];
                              pts[7] = pts[1];
                           }
                        }
                     }
                  }
               }
            }
         }
      } else if(segmentType == 2) {
         Geometry.arrayDistance(this.points, 0, 1);
         Geometry.arrayDistance(this.points, 1, 2);
         int[] pts = this.points;
         // Vertices 0–2 and 1–3 are the diagonals; this centre is the midpoint of the first, and
         // both rebuilt diagonals are placed around it, so they end up sharing a midpoint.
         int centerX = pts[0] + pts[4] >> 1;
         int centerY = pts[1] + pts[5] >> 1;
         long diagonal0 = (long) Geometry.arrayDistance(pts, 0, 2);
         long diagonal1 = (long) Geometry.arrayDistance(this.points, 1, 3);
         long meanDiagonal = diagonal0 + diagonal1 >> 1;
         if(meanDiagonal != 0L && diagonal0 != 0L && diagonal1 != 0L) {
            long diagonalDiff = diagonal0 - diagonal1;
            // nearly equal diagonals: make them equal
            if(Math.abs(Geometry.ratioFixed(diagonalDiff, meanDiagonal)) < 200L) {
               // A scale of 512 with the shift by 10 reproduces each half-diagonal exactly. The
               // quarter difference then enters with opposite signs for the two diagonals, moving
               // their lengths toward each other.
               long quarterDiagonalDiff = diagonalDiff >> 2;
               long diagonalScale0 = 512L - Geometry.ratioFixed(quarterDiagonalDiff, diagonal0);
               long halfX0 = (pts[4] - pts[0]) * diagonalScale0 >> 10;
               long halfY0 = (pts[5] - pts[1]) * diagonalScale0 >> 10;
               long cx = centerX;
               pts[0] = (int)(cx - halfX0);
               long cy = centerY;
               pts[1] = (int)(cy - halfY0);
               pts[4] = (int)(halfX0 + cx);
               pts[5] = (int)(halfY0 + cy);
               long diagonalScale1 = Geometry.ratioFixed(quarterDiagonalDiff, diagonal1) + 512L;
               long halfX1 = (pts[6] - pts[2]) * diagonalScale1 >> 10;
               long halfY1 = (pts[7] - pts[3]) * diagonalScale1 >> 10;
               pts[2] = (int)(cx - halfX1);
               pts[3] = (int)(cy - halfY1);
               pts[6] = (int)(cx + halfX1);
               pts[7] = (int)(cy + halfY1);
               pts[8] = pts[0];
               pts[9] = pts[1];
               // Side lengths and the first two edge vectors are taken here, after the diagonal
               // step but before the side snap; the rotation below still uses these values.
               long side0 = (long) Geometry.arrayDistance(pts, 0, 1);
               long side1 = (long) Geometry.arrayDistance(this.points, 1, 2);
               long edgeX0 = pts[2] - pts[0];
               long edgeY0 = pts[3] - pts[1];
               long edgeX1 = pts[4] - pts[2];
               long edgeY1 = pts[5] - pts[3];
               long meanSide = side0 + side1 >> 1;
               if(meanSide != 0L && side0 != 0L && side1 != 0L) {
                  long sideDiff = side0 - side1;
                  // nearly equal sides: snap to a square
                  if(Geometry.ratioFixed(Math.abs(sideDiff), meanSide) < 320L) {
                     // Opposite sides are rescaled about their own midpoints. Edges 0-1 and 2-3
                     // use sideScale0 and edges 1-2 and 3-0 use sideScale1, with the quarter side
                     // difference again entering with opposite signs.
                     long quarterSideDiff = sideDiff >> 2;
                     long sideScale0 = 512L - Geometry.ratioFixed(quarterSideDiff, side0);
                     long midX = (long)(pts[2] + pts[0]) >> 1;
                     long midY = (long)(pts[3] + pts[1]) >> 1;
                     long dx = pts[2] - pts[0];
                     long dy = pts[3] - pts[1];
                     long offsetX = dx * sideScale0 >> 10;
                     pts[0] = (int)(midX - offsetX);
                     long offsetY = dy * sideScale0 >> 10;
                     pts[1] = (int)(midY - offsetY);
                     pts[2] = (int)(midX + offsetX);
                     pts[3] = (int)(midY + offsetY);
                     midX = (long)(pts[4] + pts[6]) >> 1;
                     midY = (long)(pts[5] + pts[7]) >> 1;
                     dx = pts[6] - pts[4];
                     dy = pts[7] - pts[5];
                     offsetX = dx * sideScale0 >> 10;
                     pts[4] = (int)(midX - offsetX);
                     offsetY = dy * sideScale0 >> 10;
                     pts[5] = (int)(midY - offsetY);
                     pts[6] = (int)(midX + offsetX);
                     pts[7] = (int)(midY + offsetY);
                     long sideScale1 = Geometry.ratioFixed(quarterSideDiff, side1) + 512L;
                     midX = (long)(pts[2] + pts[4]) >> 1;
                     midY = (long)(pts[3] + pts[5]) >> 1;
                     dx = pts[4] - pts[2];
                     dy = pts[5] - pts[3];
                     offsetX = dx * sideScale1 >> 10;
                     pts[2] = (int)(midX - offsetX);
                     offsetY = dy * sideScale1 >> 10;
                     pts[3] = (int)(midY - offsetY);
                     pts[4] = (int)(midX + offsetX);
                     pts[5] = (int)(midY + offsetY);
                     // The last edge runs from vertex 3 to vertex 0, so its minus end is written
                     // into vertex 3 and its plus end into vertex 0, before the closing pair is
                     // refreshed.
                     midX = (long)(pts[0] + pts[6]) >> 1;
                     midY = (long)(pts[1] + pts[7]) >> 1;
                     dx = pts[0] - pts[6];
                     dy = pts[1] - pts[7];
                     offsetX = dx * sideScale1 >> 10;
                     pts[6] = (int)(midX - offsetX);
                     offsetY = dy * sideScale1 >> 10;
                     pts[7] = (int)(midY - offsetY);
                     pts[0] = (int)(midX + offsetX);
                     pts[1] = (int)(midY + offsetY);
                     pts[8] = pts[0];
                     pts[9] = pts[1];
                  }

                  // The pivot is recomputed from the snapped vertices 0 and 2.
                  int rectCenterX = pts[0] + pts[4] >> 1;
                  int rectCenterY = pts[1] + pts[5] >> 1;
                  long sin;
                  long cos;
                  // The angle comes from edge 0-1 when it is wider than tall, otherwise from edge
                  // 1-2. Flipping both signs when cos is negative treats an edge pointing left the
                  // same as its reverse.
                  if(Math.abs(edgeX0) > Math.abs(edgeY0)) {
                     sin = Geometry.ratioFixed(edgeY0 << 10, side0);
                     cos = Geometry.ratioFixed(edgeX0 << 10, side0);
                  } else {
                     sin = Geometry.ratioFixed(edgeY1 << 10, side1);
                     cos = Geometry.ratioFixed(edgeX1 << 10, side1);
                  }

                  if(cos < 0L) {
                     cos = -cos;
                     sin = -sin;
                  }

                  // Only small tilts (|sin| below 200) are undone, by rotating all four vertices
                  // by -sin about the pivot.
                  if(Math.abs(sin) < 200L) {
                     long angle = -sin;
                     Geometry.rotateInArray(rectCenterX, rectCenterY, this.points, 0, cos, angle);
                     Geometry.rotateInArray(rectCenterX, rectCenterY, this.points, 2, cos, angle);
                     Geometry.rotateInArray(rectCenterX, rectCenterY, this.points, 4, cos, angle);
                     Geometry.rotateInArray(rectCenterX, rectCenterY, this.points, 6, cos, angle);
                     // Each edge is then made exactly axis-parallel: if it is taller than wide,
                     // its end copies the start's x, otherwise the start's y. Later edges read the
                     // already-adjusted ends, so the order matters.
                     if(Math.abs(pts[2] - pts[0]) < Math.abs(pts[3] - pts[1])) {
                        pts[2] = pts[0];
                     } else {
                        pts[3] = pts[1];
                     }

                     if(Math.abs(pts[4] - pts[2]) < Math.abs(pts[5] - pts[3])) {
                        pts[4] = pts[2];
                     } else {
                        pts[5] = pts[3];
                     }

                     if(Math.abs(pts[6] - pts[4]) < Math.abs(pts[7] - pts[5])) {
                        pts[6] = pts[4];
                     } else {
                        pts[7] = pts[5];
                     }

                     if(Math.abs(pts[0] - pts[6]) < Math.abs(pts[1] - pts[7])) {
                        pts[0] = pts[6];
                     } else {
                        pts[1] = pts[7];
                     }

                     pts[8] = pts[0];
                     pts[9] = pts[1];
                     pts[8] = pts[0];
                     pts[9] = pts[1];
                  }
               }
            }
         }
      } else if(segmentType == 3) {
         // Reads the layout computeEllipse writes: slots 2 and 3 are the two radii, and slots 4
         // and 5 the direction.
         int[] params = this.shapeParams;
         int centerX = params[0];
         int centerY = params[1];
         long radiusX = params[2];
         long radiusY = params[3];
         long dirX = params[4];
         long dirY = params[5];
         long radiusSum = radiusX + radiusY;
         long eccentricity;
         // With a zero radius sum the raw difference is used instead of the ratio.
         if(radiusSum == 0L) {
            eccentricity = Math.abs(radiusX - radiusY);
         } else {
            eccentricity = Geometry.ratioFixed(Math.abs(radiusX - radiusY), radiusSum);
         }

         if(eccentricity < 150L && enabled) {
            // nearly round: snap to a circle
            long radius = radiusSum >> 1;
            // Points are rebuilt from the segment's template scaled by radius >> 9, so a template
            // value of 512 lands one radius from the centre; the pair at (pointCount - 1) * 2
            // becomes a copy of the first.
            int[] template = segment.points.points;
            int end = (this.pointCount - 1) * 2;
            int index;
            for(index = 0; index < end; index += 2) {
               this.points[index] = (int)((template[index] * radius >> 9) + centerX);
               this.points[index + 1] = (int)((template[index + 1] * radius >> 9) + centerY);
            }

            this.points[index] = this.points[0];
            this.points[index + 1] = this.points[1];
            int[] currentParams = this.shapeParams;
            // The circle keeps only centre and radius, so the count drops to 3 while the direction
            // slots stay in the array.
            if(currentParams != null) {
               currentParams[2] = (int)radius;
               this.paramCount = 3;
            }
         } else if(enabled) {
            // nearly axis-aligned: snap the ellipse to the axes
            long absDirX = Math.abs(dirX);
            // Direction (1000, 100) becomes (1024, 0) with the radii unchanged. Direction (100,
            // 1000) becomes (0, 1024); since dirY is then not below 200, newDirX takes 0 and the
            // radii swap, so x scales by params[3]. Direction (700, 700) snaps nothing.
            long newDirX = 1024L;
            boolean snapped;
            if(absDirX < 200L) {
               dirY = 1024L;
               dirX = 0L;
               snapped = true;
            } else {
               snapped = false;
            }

            if(Math.abs(dirY) < 200L) {
               dirY = 0L;
               snapped = true;
            } else {
               newDirX = dirX;
               long swap = radiusX;
               radiusX = radiusY;
               radiusY = swap;
            }

            if(snapped) {
               int[] template = segment.points.points;
               int end = (this.pointCount - 1) * 2;
               int index;
               for(index = 0; index < end; index += 2) {
                  this.points[index] = (int)((template[index] * radiusX >> 9) + centerX);
                  this.points[index + 1] = (int)((template[index + 1] * radiusY >> 9) + centerY);
               }

               this.points[index] = this.points[0];
               this.points[index + 1] = this.points[1];
               int[] currentParams = this.shapeParams;
               // Only the direction is written back; slots 2 and 3 keep their order even when the
               // radii were swapped for the rebuild.
               currentParams[4] = (int)newDirX;
               currentParams[5] = (int)dirY;
            }
         }
      }

   }

   /**
    * Rebuilds all per-point arrays to the node count and always returns true. Example: nodes at
    * (0,0),(30,10),(10,40) give width 30, height 40 and extent 40.
    */
   boolean setPoints(ArrayList<PathNode> nodes, boolean usePivot) {
      int size = nodes.size();
      this.pointCount = size;
      this.points = new int[size * 2];
      this.rawPoints = new int[size * 2];
      this.pointIds = new int[size];
      int index = 0;
      // Bounds start at ±9999 sentinels; with no nodes they never move, and extent ends up -19998.
      int maxY = -9999;
      int minX = 9999;
      int minY = 9999;
      int nodeIndex = 0;
      int maxX = -9999;

      for(PathNode node : nodes) {
         int[] pts = this.points;
         // With usePivot the working points take pivotX/pivotY, while rawPoints keeps x/y, so the
         // two arrays can differ.
         pts[index] = usePivot ? node.pivotX : node.x;
         if(maxX < pts[index]) {
            maxX = pts[index];
         }

         if(minX > pts[index]) {
            minX = pts[index];
         }

         int[] raw = this.rawPoints;
         // rawPoints stores node.x and node.y in each pair.
         int rawX = raw[index] = node.x;
         int next = index + 1;
         pts[next] = usePivot ? node.pivotY : node.y;
         if(maxY < pts[next]) {
            maxY = pts[next];
         }

         if(minY > pts[next]) {
            minY = pts[next];
         }

         raw[next] = node.y;
         // pointIds is filled by node position, in step with the pairs in points.
         this.pointIds[nodeIndex] = node.index;
         nodeIndex++;
         index += 2;
      }

      int width = maxX - minX;
      int height = maxY - minY;
      this.extent = width > height ? (long)width : height;
      return true;
   }

   /**
    * Fits ellipse parameters around the given centre and replaces shapeParams; the body runs only
    * when type is 3.
    */
   void computeEllipse(int centerX, int centerY) {
      int shapeType = this.type;
      if(shapeType != 1 && shapeType != 2 && shapeType == 3) {
         // Only the first (pointCount - 1) / 2 points are scanned, e.g. 16 of 33. The farthest one
         // gives the larger radius and the direction, and the nearest gives the smaller radius.
         int half = (this.pointCount - 1) / 2;
         long minDistSquared = 999999999L;
         int farthest = 0;
         int pointIndex = 0;
         int offset = 0;
         long maxDistSquared = 0L;
         while(pointIndex < half) {
            long dx = this.points[offset] - centerX;
            long dy = this.points[offset + 1] - centerY;
            long distSquared = dy * dy + (dx * dx + 0L);
            if(maxDistSquared < distSquared) {
               maxDistSquared = distSquared;
               farthest = pointIndex;
            }

            if(minDistSquared > distSquared) {
               minDistSquared = distSquared;
            }

            pointIndex++;
            offset += 2;
         }

         // maxRadius is at least 1, so the divisions below never divide by zero; a zero minimum
         // also becomes 1.
         long maxRadius = (long)Math.sqrt((double)maxDistSquared);
         long minRadius = 1L;
         if(maxRadius == 0L) {
            maxRadius = 1L;
         }

         long minRoot = (long)Math.sqrt((double)minDistSquared);
         if(minRoot != 0L) {
            minRadius = minRoot;
         }

         int farOffset = farthest * 2;
         // Components of the farthest point's offset relative to maxRadius are clamped to
         // -1024..1024 before normalizing.
         long dirX = Geometry.ratioFixed(this.points[farOffset] - centerX, maxRadius);
         long clampedY = -1024L;
         if(dirX < -1024L) {
            dirX = -1024L;
         }

         long dirY = 1024L;
         if(dirX > 1024L) {
            dirX = 1024L;
         }

         long rawDirY = Geometry.ratioFixed(this.points[farOffset + 1] - centerY, maxRadius);
         if(rawDirY >= -1024L) {
            clampedY = rawDirY;
         }

         if(clampedY <= 1024L) {
            dirY = clampedY;
         }

         int[] params = new int[6];
         this.shapeParams = params;
         this.paramCount = 6;
         params[0] = centerX;
         params[1] = centerY;
         params[2] = (int)maxRadius;
         params[3] = (int)minRadius;
         // normalize the direction to length 1024
         if(Math.abs(dirX) > Math.abs(dirY)) {
            // The larger component is kept and the other is rebuilt from 1048576 = 1024 * 1024
            // with its sign; e.g. dirX 600 yields |dirY| = 829, since 1048576 - 360000 = 688576.
            if(dirY > 0L) {
               dirY = (long)Math.sqrt((double)(1048576L - dirX * dirX));
            } else {
               dirY = -(long)Math.sqrt((double)(1048576L - dirX * dirX));
            }
         } else if(dirX > 0L) {
            dirX = (long)Math.sqrt((double)(1048576L - dirY * dirY));
         } else {
            dirX = -(long)Math.sqrt((double)(1048576L - dirY * dirY));
         }

         int[] currentParams = this.shapeParams;
         currentParams[4] = (int)dirX;
         currentParams[5] = (int)dirY;
      }

   }

   /**
    * Measures how far points fail to mirror across the line from (originX, originY) through an
    * axis point, returning the largest pair error, or -1 when that line is shorter than 1. Fills
    * axis with dy/len and dx/len, and out with (x, y, index) triples from leftOffset and
    * rightOffset, 3 * (count / 2 + 1) ints each.
    */
   long symmetryError(int count, int originX, int originY, int startIndex, double[] axis, int[] out, int leftOffset, int rightOffset, boolean between) {
      int offset = startIndex * 2;
      int axisX;
      int axisY;
      if(!between) {
         axisX = this.points[offset];
         axisY = this.points[offset + 1];
      } else {
         // With between, the axis point is the midpoint of points startIndex and startIndex + 1;
         // offset + 3 is the y of the second.
         axisX = (this.points[offset] + this.points[offset + 2]) / 2;
         int firstY = this.points[offset + 1];
         offset += 3;
         axisY = (firstY + this.points[offset]) / 2;
      }

      int dy = axisY - originY;
      double dx = axisX - originX;
      long length = (long)Math.sqrt(dx * dx + dy * dy);
      long maxError = 0L;
      if(length == 0L) {
         return -1L;
      }

      double lengthValue = length;
      axis[0] = dy / lengthValue;
      axis[1] = dx / lengthValue;
      // Example: count 8, startIndex 0, not between gives steps 5, left indices 0,7,6,5,4 and
      // right 0,1,2,3,4; each index wraps by one count when it leaves 0..count-1.
      int steps = (count >> 1) + 1;
      int rightIndex = between ? startIndex + 1 : startIndex;
      int step = 0;
      // collect point pairs walking away from the axis in both directions
      while(step < steps) {
         if(startIndex < 0) {
            startIndex += count;
         }

         if(rightIndex >= count) {
            rightIndex -= count;
         }

         int leftPos = startIndex * 2;
         int rightPos = rightIndex * 2;
         int slot = step * 3;
         int leftSlot = leftOffset + slot;
         int[] pts = this.points;
         out[leftSlot] = pts[leftPos];
         out[leftSlot + 1] = pts[leftPos + 1];
         out[leftSlot + 2] = startIndex;
         int rightSlot = rightOffset + slot;
         out[rightSlot] = pts[rightPos];
         out[rightSlot + 1] = pts[rightPos + 1];
         out[rightSlot + 2] = rightIndex;
         step++;
         startIndex--;
         rightIndex++;
      }

      // Each stored pair is shifted to the origin and passed with (axis[1], -axis[0]) to
      // Geometry.complexMultiply. The pair error is |xLeft - xRight| + |yLeft + yRight|, which is
      // zero when the two results share x and have opposite y.
      for(int pair = 0; pair < steps; pair++) {
         int slot = pair * 3;
         int leftSlot = leftOffset + slot;
         out[leftSlot] -= originX;
         int leftY = leftSlot + 1;
         out[leftY] -= originY;
         int rightSlot = rightOffset + slot;
         out[rightSlot] -= originX;
         int rightY = rightSlot + 1;
         out[rightY] -= originY;
         Geometry.complexMultiply(out, leftSlot, axis[1], -axis[0]);
         Geometry.complexMultiply(out, rightSlot, axis[1], -axis[0]);
         long diffX = out[leftSlot] - out[rightSlot];
         long sumY = out[leftY] + out[rightY];
         long absDiffX = Math.abs(diffX);
         long error = Math.abs(sumY) + absDiffX;
         if(maxError < error) {
            maxError = error;
         }
      }

      return maxError;
   }
}
