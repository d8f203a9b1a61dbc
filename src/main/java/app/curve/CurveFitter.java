/*
 * Fits a stroke with a chain of breakpoints. The stroke is a StrokePath: a flat array of x,y ints
 * plus a running-length array. The breakpoints are PathNode objects, kept in the nodes list in
 * path order. Each node points back to its neighbour through next and forward through alternate,
 * and carries the rank and cost of the segment on each side. fit builds the chain by recursive
 * subdivision, refines and merges it, then scores it. resample, appendPoint, trimAt, reverse and
 * merge edit points, lengths and nodes together. normalize and denormalize move coordinates into
 * and out of a centred frame recorded in shiftX, shiftY and scale. Most arithmetic is fixed point
 * with 10 fractional bits.
 */
package app.curve;

import java.util.ArrayList;


/**
 * Every method edits path and nodes in place; only copy produces an independent instance.
 */
public class CurveFitter {

  /**
   * Length of sizes; tryClose returns false once hintCount reaches this value.
   */
  private static final int MAX_HINTS = 32;

  Options options;
  int tag;
  int order;
  String image;
  int limit;
  int fit;
  int score;
  boolean snapped;
  int hintCount;
  boolean closed;
  long scale;
  int shiftX;
  int shiftY;
  boolean negative;
  long orientation;
  StrokePath path;
  boolean reversed;
  /**
   * Only the first hintCount entries are meaningful; copy transfers just those.
   */
  int[] sizes = new int[MAX_HINTS];
  /**
   * fit fills this list in ascending point index, with the next/alternate links matching list
   * neighbours; most methods assume that pairing.
   */
  ArrayList<PathNode> nodes = new ArrayList<>();
  /**
   * addCandidate keeps this sorted by ascending color, and takeCandidate removes entries by mode.
   */
  ArrayList<PointTracker> tracks = new ArrayList<>();
  /**
   * The 2x2 map from the last successful optimize call, in 1024-scaled entries; it is written only
   * when optimize does not return -1.
   */
  long[] matrix = new long[4];
  /**
   * Shared output holder for findSplit. Each call overwrites it, so callers read its fields right
   * after the call.
   */
  Scratch scratch = new Scratch();

  /**
   * Joins earlier's stroke onto self's path, in front when swap is true and behind otherwise. The
   * appended half's lengths are raised by the first half's total plus the gap between the two
   * paths. Example: first half [0, 100], second half [0, 50], gap g gives [0, 100, 100+g, 150+g].
   * The gap reads both points arrays directly, so both must be non-null with at least one point
   * despite the guards. Only the swap branch splices earlier's nodes in.
   */
  static boolean merge(CurveFitter self, CurveFitter earlier, boolean swap) {
    StrokePath sp1 = self.path;
    StrokePath sp2 = earlier.path;
    int count2 = sp2.count;
    int total = sp1.count + count2;
    // Two ints per point, so the joined point array is twice the joined point count.
    int[] newpts = new int[total * 2];
    long[] newbuckets = new long[total];
    long cost = 0L;
    if (swap) {
      // the other path goes in front of this one
      if (sp2.points != null) System.arraycopy(sp2.points, 0, newpts, 0, count2 * 2);
      if (sp1.points != null) System.arraycopy(sp1.points, 0, newpts, sp2.count * 2, sp1.count * 2);
      // Offset of the x of earlier's final point; the gap runs from that point to self's first
      // point.
      int last = (sp2.count - 1) * 2;
      // The gap between the two paths is passed through toFixed, as in the other branch, so both
      // branches put the same units into the cumulative array.
      double gap = Geometry.toFixed(Geometry.distance(sp2.points[last], sp2.points[last + 1], sp1.points[0], sp1.points[1]));
      if (sp2.cumulative != null) {
        System.arraycopy(sp2.cumulative, 0, newbuckets, 0, sp2.count);
        // cost becomes earlier's total length, the base every appended entry is offset by; it
        // stays 0 when earlier has no lengths.
        cost = sp2.cumulative[sp2.count - 1];
      }
      if (sp1.cumulative != null) {
        int offset = sp2.count;
        for (int k = 0; k < sp1.count; k++) {
          // Every appended entry also gets the gap added to it, then is truncated to long.
          newbuckets[k + offset] = (long) (sp1.cumulative[k] + cost + gap);
        }
      }
    } else {
      if (sp1.points != null) System.arraycopy(sp1.points, 0, newpts, 0, sp1.count * 2);
      if (sp2.points != null) System.arraycopy(sp2.points, 0, newpts, sp1.count * 2, sp2.count * 2);
      int last = (sp1.count - 1) * 2;
      double gap = Geometry.toFixed(Geometry.distance(sp1.points[last], sp1.points[last + 1], sp2.points[0], sp2.points[1]));
      if (sp1.cumulative != null) {
        System.arraycopy(sp1.cumulative, 0, newbuckets, 0, sp1.count);
        cost = sp1.cumulative[sp1.count - 1];
      }
      if (sp2.cumulative != null) {
        int offset = sp1.count;
        for (int k = 0; k < sp2.count; k++) {
          newbuckets[k + offset] = (long) (sp2.cumulative[k] + cost + gap);
        }
      }
    }

    // Only self's path takes the joined arrays; earlier's path keeps its own arrays and count.
    sp1.count = total;
    sp1.points = newpts;
    sp1.cumulative = newbuckets;

    int size1 = self.nodes.size();
    int size2 = earlier.nodes.size();

    if (swap) {
      PathNode prev = null;
      int k = 0;
      while (k < size2) {
        PathNode node = earlier.nodes.get(k);
        // Returning here leaves the joined point arrays in place and the earlier nodes before k
        // already inserted.
        if (node == null) return false;
        // Inserting at k keeps earlier's nodes in their own order ahead of self's nodes; each is
        // chained back to the one before it.
        self.nodes.add(k, node);
        node.next = prev;
        if (prev != null) prev.alternate = node;
        k++;
        prev = node;
      }

      // Self's original first node, which now sits right after earlier's nodes; both node lists
      // must be non-empty here.
      PathNode first = self.nodes.get(size2);
      // The joint between earlier's last node and self's first node gets the direct node-to-node
      // distance as its cost on both sides.
      long distance = PathNode.distance(prev, first);
      first.next = prev;
      prev.alternate = first;
      prev.altCost = distance;
      first.cost = distance;

      // Self's old nodes move up by the last index of earlier plus one, and their cumulative
      // values go up by earlier's total length plus the joining distance.
      int shift = prev.index + 1;
      for (int m = 0; m < size1; m++) {
        PathNode node = self.nodes.get(m + size2);
        node.index += shift;
        node.sumSquares += cost + distance;
      }
    }

    // With swap false the node list is untouched, and only the points and lengths have been
    // joined.
    return true;
  }

  /**
   * Intersects the infinite lines through (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4). invertedT gets the
   * parameter along each line, scaled so 1024 is the second endpoint. Example: (0,0)-(10,0)
   * against (5,-5)-(5,5) gives a denominator of -100, both parameters 512, and an intersection of
   * (5,0). Parameters between 0 and 1024 fall inside the segments; other values fall on their
   * extensions.
   */
  static boolean intersect(
      long[] invertedT, int[] intersection, int x1, int y1, int x2, int y2, int x3, int y3, int x4,
      int y4, boolean clip) {
    long deltaX1 = x2 - x1;
    long deltaY1 = y2 - y1;

    long deltaX2 = x4 - x3;
    long deltaY2 = y4 - y3;

    long deltaX3 = x3 - x1;
    long deltaY3 = y3 - y1;

    // Cross product of the two direction vectors; zero means the lines are parallel or one segment
    // has no length.
    long denominator = deltaX2 * deltaY1 - deltaX1 * deltaY2;

    Math.abs(deltaX1);
    Math.abs(deltaY1);
    Math.abs(deltaX2);
    Math.abs(deltaY2);

    // On false neither output array is written, so callers must not read them.
    if (denominator == 0) return false;

    double den = denominator;

    invertedT[0] = (long) ((deltaX2 * deltaY3 - deltaY2 * deltaX3) * 1024L / den);
    invertedT[1] = (long) ((deltaY3 * deltaX1 - deltaX3 * deltaY1) * 1024L / den);

    // The point is rebuilt from the first line's parameter alone: p1 + t * d1, then shifted down
    // by 10.
    intersection[0] = (int) (x1 + (invertedT[0] * deltaX1 >> 10));
    intersection[1] = (int) (y1 + (invertedT[0] * deltaY1 >> 10));

    return true;
  }

  /**
   * Rebuilds nodes as count points evenly spaced by arc length: the first path point, count - 2
   * interpolated points, and the last path point. Example: total length 3000 with count 4 gives
   * step 1000 and targets 1000 and 2000. count must be at least 2, because step divides by count -
   * 1. Returns false on two equal consecutive lengths, leaving nodes partly built. Costs are not
   * set on the new nodes.
   */
  boolean resample(int count) {
    nodeCount();
    nodes.clear();
    int pointCount = path.count;
    PathNode first = new PathNode();
    nodes.add(first);
    first.loadFrom(path, 0);
    PathNode prev = first;
    long[] cumulative = path.cumulative;
    int last = pointCount - 1;
    long total = cumulative[last];
    int segments = count - 1;
    long step = total / segments;
    int point = 1;
    int index = 1;
    long target = 0L;
    int offset = 2;
    // Walks index and point forward together, with offset always 2 * index, until the length at
    // index reaches the target. A target past the last point adds no node.
    for (int s = 1; s < segments; s++) {
      target += step;
      long[] distances;
      while (true) {
        distances = path.cumulative;
        if (distances[index] >= target || point >= pointCount) {
          break;
        }
        index++;
        point++;
        offset += 2;
      }
      if (point < pointCount) {
        int prevOffset = offset - 2;
        int prevIndex = index - 1;
        long span = distances[index] - distances[prevIndex];
        if (span == 0L) {
          return false;
        }
        // linear interpolation between the two surrounding points, in 1/1024 steps
        long weight = Geometry.ratioFixed(target - distances[prevIndex], span);
        long rest = 1024L - weight;
        PathNode node = new PathNode();
        node.index = point;
        // Every inner node is linked back to the node before it, so the links follow the order
        // of the list.
        node.next = prev;
        prev.alternate = node;
        prev = node;
        int[] points = path.points;
        long prevX = points[prevOffset];
        node.x = (int) (points[offset] * weight + prevX * rest >> 10);
        prevOffset++;
        long prevY = points[prevOffset];
        node.y = (int) (points[offset + 1] * weight + prevY * rest >> 10);
        nodes.add(node);
      }
    }
    // The end node copies the last path point exactly, so the chain always ends where the stroke
    // ends.
    PathNode end = new PathNode();
    end.index = last;
    end.next = prev;
    prev.alternate = end;
    int[] points = path.points;
    int endOffset = last * 2;
    end.x = points[endOffset];
    end.y = points[endOffset + 1];
    nodes.add(end);
    return true;
  }

  /**
   * Inserts before the first tracker with a larger color, so equal colors keep arrival order.
   * Always returns true.
   */
  boolean addCandidate(PointTracker pt) {
    int i;

    for (i = 0; i < tracks.size(); i++) if (tracks.get(i).color > pt.color) break;
    tracks.add(i, pt);

    return true;
  }

  /**
   * Appends one point to the path and a matching node at the end of the chain. The path must
   * already hold at least one point, since the previous total is read from cumulative[count - 1].
   * Both arrays are copied into new ones one slot larger on every call.
   */
  boolean appendPoint(int x, int y) {
    boolean ok = false;
    if (path.points != null && path.cumulative != null) {
      int newCount = path.count + 1;
      int[] newpoints = new int[newCount * 2];
      long[] newcumulative = new long[newCount];
      System.arraycopy(path.points, 0, newpoints, 0, path.count * 2);
      newpoints[path.count * 2 + 0] = x;
      newpoints[path.count * 2 + 1] = y;

      path.bounds.addPoint(x, y);

      System.arraycopy(path.cumulative, 0, newcumulative, 0, path.count);
      // Previous total length; the new entry adds the scaled distance between the last two points.
      long total = path.cumulative[path.count - 1];

      path.count = newCount;
      path.points = newpoints;

      long d = Geometry.scaledArrayDistance(newpoints, newCount - 2, newCount - 1);
      newcumulative[path.count - 1] = total + d;
      path.cumulative = newcumulative;
      ok = true;
    }

    if (!ok) return false;

    PathNode newNode = new PathNode();
    nodes.add(newNode);
    int nc = nodes.size();

    // The node is loaded only after count has grown, so index count - 1 is the new point.
    newNode.loadFrom(this.path, path.count - 1);

    // The previous last node. When the list was empty before this call, max(..., 0) makes the new
    // node link to itself.
    PathNode pNode = nodes.get(Math.max(nc - 2, 0));
    pNode.alternate = newNode;
    newNode.next = pNode;

    // The new segment's length, taken from the just-updated lengths, becomes its cost on both
    // ends.
    long d = path.cumulativeSpan(path.count - 2, path.count - 1);

    newNode.cost = d;
    pNode.altCost = d;

    // sumSquares runs as a total along the chain: the previous node's value plus this segment.
    newNode.sumSquares = pNode.sumSquares + d;

    return true;
  }

  /**
   * Fits a 2x2 linear map from the target's points to the node positions by least squares. It
   * stores each node's mapped target point as its pivot, and returns the root mean squared
   * residual times 1024. inverted[0] gets |1024 - 1024 * (half the pivot polygon's cross sum) /
   * path.lastLength|, which is 0 when the two match. Returns -1 when the counts differ or the sums
   * are degenerate. The last node is excluded from the fit.
   */
  long optimize(Segment target, long[] inverted) {
    long[] matrix = new long[4];
    int n = target.points.count;
    int nc = nodeCount() - 1;

    if (nc != n) return -1;

    int[] points = target.points.points;

    long xx = 0, xy = 0, yy = 0;
    long xw = 0, yw = 0;
    long mw = 0, mh = 0;

    // least-squares sums between the target points and the node positions
    for (int i = 0, j = 0; i < nc; i++, j += 2) {
      PathNode np = nodeAt(i);

      long cx = points[j + 0];
      long cy = points[j + 1];

      long mx = np.x;
      long my = np.y;

      xx = cx * cx + xx;
      xy = cx * cy + xy;
      yy = cy * cy + yy;

      xw = cx * mx + xw;
      yw = mx * cy + yw;

      mw = cx * my + mw;
      mh = cy * my + mh;
    }

    // Integer averages over nc; the target must hold at least one point, or these divisions fail.
    xx = xx / nc;
    xy = xy / nc;
    yy = yy / nc;

    xw = xw / nc;
    yw = yw / nc;

    mw = mw / nc;
    mh = mh / nc;

    long err = 0;

    // With every sum non-zero, the map is solved through ratio differences. If either shared
    // divisor c or e2 comes out zero, there is no solution.
    if (xx != 0 && yy != 0 && xy != 0) {
      long c = Geometry.ratioFixed(xx, xy) - Geometry.ratioFixed(xy, yy);
      long e2 = Geometry.ratioFixed(yy, xy) - Geometry.ratioFixed(xy, xx);

      if (c == 0 || e2 == 0) {
        return -1;
      }

      matrix[0] = Geometry.ratioFixed(Geometry.ratioFixed(xw, xy) - Geometry.ratioFixed(yw, yy), c);
      matrix[1] =
          Geometry.ratioFixed(
              Geometry.ratioFixed(yw, xy) - Geometry.ratioFixed(xw, xx),
              e2);
      matrix[2] = Geometry.ratioFixed(Geometry.ratioFixed(mw, xy) - Geometry.ratioFixed(mh, yy), c);
      matrix[3] =
          Geometry.ratioFixed(Geometry.ratioFixed(mh, xy) - Geometry.ratioFixed(mw, xx), e2);

      err = 0;

    } else {
      // The fallback needs no cross correlation (xy == 0) and non-zero spread on both axes. Each
      // output axis is then fitted from its own sums.
      if (xy != 0) return -1;
      if (xx == 0 || yy == 0) return -1;

      matrix[0] = Geometry.ratioFixed(xw, xx);
      matrix[1] = Geometry.ratioFixed(yw, yy);
      matrix[2] = Geometry.ratioFixed(mw, xx);
      matrix[3] = Geometry.ratioFixed(mh, yy);
    }

    this.matrix[0] = matrix[0];
    this.matrix[1] = matrix[1];
    this.matrix[2] = matrix[2];
    this.matrix[3] = matrix[3];

    long sum = 0;
    for (int i = 0, j = 0; i < nc; i++, j += 2) {
      PathNode p = nodeAt(i);

      long x1 = points[j];
      long y1 = points[j + 1];

      int ax = p.x;
      int ay = p.y;

      // Entries are 1024-scaled, so the product is shifted back by 10 to give a pivot in point
      // units.
      long px = matrix[1] * y1 + matrix[0] * x1 >> 10;
      long py = y1 * matrix[3] + x1 * matrix[2] >> 10;

      p.pivotX = (int) px;
      p.pivotY = (int) py;

      long dx = ax - px;
      long dy = ay - py;

      sum = dy * dy + dx * dx + sum;
    }

    PathNode p0, p1;
    p0 = nodeAt(nodeCount() - 1);
    p1 = nodeAt(0);
    // The excluded last node takes the first node's pivot, so the pivot polygon closes on itself.
    p0.pivotX = p1.pivotX;
    p0.pivotY = p1.pivotY;

    long length = sum / nc;
    boolean small;
    // Both branches give sqrt(mean) * 1024. The small branch scales by 1024 before the root and by
    // 32 after it, keeping 5 more bits. Example: mean 100 gives sqrt(102400) = 320, and 320 << 5 =
    // 10240.
    if (length < Integer.MAX_VALUE) {
      length <<= 10;
      small = true;
    } else {
      small = false;
    }

    long root = (long) Math.sqrt(length);
    long result = small ? root << 5 : root << 10;

    int count = nodeCount();
    int px = path.bounds.centerX();
    int py = path.bounds.centerY();
    p0 = nodeAt(count - 1);

    for (int i = 0; i < count; i++) {
      p1 = nodeAt(i);

      int ax = p0.pivotX;
      int ay = p0.pivotY;

      // Sums |crossProduct| around the closed pivot polygon, using the same argument pattern as
      // computeError uses for lastLength.
      err = Math.abs(Geometry.crossProduct(px, py, ax, ay, ax, ay, p1.pivotX, p1.pivotY)) + err;
      p0 = p1;
    }

    // lastLength must be non-zero; normalize forces it to at least 1.
    inverted[0] = (err >> 1 << 10) / path.lastLength;
    inverted[0] = Math.abs(1024L - inverted[0]);

    return result;
  }

  /**
   * Closes the stroke at the nearest pair of points between its first and last range points, where
   * range is count / 3 capped at 16. The chain is trimmed to that pair and the last node is
   * snapped onto the first. Returns false when the stroke has fewer than 3 points, the pair is too
   * far apart, or a trim fails. The path's max extent must be non-zero.
   */
  boolean closeLoop() {
    int count = this.path.count;
    if (count < 3) {
      return false;
    }
    int range = count / 3;
    if (range > 16) {
      range = 16;
    }
    long best = Long.MAX_VALUE;
    int bestStart = -1;
    int bestEnd = -1;
    // look for the closest pair between the first and the last points
    for (int start = 0; start < range; start++) {
      for (int end = count - 1; end >= count - range; end--) {
        StrokePath path = this.path;
        int startOffset = start * 2;
        int endOffset = end * 2;
        int[] points = path.points;
        long dx = Math.abs(points[endOffset + 0] - points[startOffset + 0]);
        long dy = Math.abs(points[endOffset + 1] - points[startOffset + 1]);
        // The distance estimate is max(dx, dy, 2(dx + dy) / 3). Example: dx = dy = 30 gives approx
        // 40, so dist 40 against a true 42.4.
        long approx = (dx + dy) * 2L / 3L;
        long dist = dx;
        if (dx > dy) {
          if (approx > dx) {
            dist = approx;
          }
        } else if (approx <= dy) {
          dist = dy;
        } else {
          dist = approx;
        }
        long[] cumulative = path.cumulative;
        long total = cumulative[path.count - 1] >> 10;
        // Subtraction binds before the shift. A pair that spans less than about three quarters of
        // the total length has its distance multiplied by 1024, so pairs covering most of the
        // stroke win. Example: total 4000 gives a bound of 1000 + 2000.
        if (cumulative[end] - cumulative[start] >> 10 < (total >> 2) + (total >> 1)) {
          dist <<= 10;
        }
        if (best > dist) {
          best = dist;
          bestStart = start;
          bestEnd = end;
        }
      }
    }
    int extent = this.path.maxExtent();
    // A best estimate over 80 is rejected outright; above 10, it is also rejected when best * 128
    // / extent exceeds 30.
    if (best > 20L << 2) {
      return false;
    }
    long ratio = (best << 7) / extent;
    if (bestStart != -1 && bestEnd != -1) {
      if (best > 10L && ratio > 30L) {
        return false;
      }
      PathNode first = nodeAt(0);
      PathNode last = nodeAt(nodeCount() - 1);
      if (bestStart > first.index && !trimAt(bestStart, true)) {
        return false;
      }
      // The start trim has already shifted every index down by bestStart, so the end point is
      // addressed as bestEnd - bestStart.
      if (bestEnd < last.index && !trimAt(bestEnd - bestStart, false)) {
        return false;
      }
      PathNode start = nodeAt(0);
      PathNode end = nodeAt(nodeCount() - 1);
      end.x = start.x;
      end.y = start.y;
      this.closed = true;
      return true;
    }
    return false;
  }

  /**
   * Decides whether the two end segments meet in a way that allows closing, then delegates to
   * closeLoop. It needs fewer than MAX_HINTS hints and at least 4 nodes. The first segment runs
   * from the second node to the first, so its parameter reaches 1024 at the first node.
   */
  boolean tryClose() {
    long[] inverted = new long[2];
    int[] intersection = new int[2];
    if (hintCount >= MAX_HINTS) {
      return false;
    }
    int nc = nodeCount();
    if (nc < 4) {
      return false;
    }
    int pointCount = path.count;
    PathNode second = nodeAt(1);
    PathNode first = nodeAt(0);
    long firstCost = costAt(0);
    int beforeLast = nc - 2;
    PathNode prev = nodeAt(beforeLast);
    PathNode last = nodeAt(nc - 1);
    long lastCost = costAt(beforeLast);
    if (second != null && first != null && prev != null && last != null) {
      if (!intersect(inverted, intersection, second.x, second.y, first.x, first.y, prev.x, prev.y, last.x, last.y, false)) {
        return false;
      }
      int dx = first.x - second.x;
      int xTerm = (last.x - prev.x) * dx;
      int dy = first.y - second.y;
      // dot is the 1024-scaled dot product of the two end directions. norm multiplies the two end
      // costs, each shifted down by 5 first.
      long dot = (long) ((last.y - prev.y) * dy + xTerm) << 10;
      long norm = (firstCost >> 5) * (lastCost >> 5);
      long cos;
      if (norm == 0L) {
        cos = 0L;
      } else {
        cos = Geometry.ratioFixed(dot, norm);
      }
      // At cos <= -990 the intersection tests below are skipped and closeLoop decides alone.
      if (cos > -990L) {
        if (inverted[0] < 0L || inverted[1] < 0L) {
          return false;
        }
        // For cos strictly between -256 and 256, the squared end-to-end distance is compared with
        // the squared extent, through ratioFixed, against 256.
        if (cos > -256L && cos < 256L) {
          long distance = Geometry.squaredDistance(first, last);
          int extent = path.maxExtent();
          long squared = extent * extent;
          if (Geometry.ratioFixed(distance, squared == 0L ? 1L : squared) > 256L) {
            return false;
          }
        } else if (inverted[0] > 1374L || inverted[0] < 600L || inverted[1] > 1374L || inverted[1] < 600L) {
          return false;
        }
      }
      return closeLoop();
    }
    return false;
  }

  /**
   * Builds an independent instance. Nodes get fresh objects through copyFrom, relinked by list
   * order. The points and lengths arrays are copied, and the bounds are copied field by field.
   * options and image are shared references. tracks, matrix and scratch start empty in the copy,
   * and lastLength and bounds are copied only when the path has points.
   */
  CurveFitter copy() {
    CurveFitter result = new CurveFitter();
    result.options = options;
    result.tag = tag;
    result.order = order;
    result.image = this.image;
    result.limit = limit;
    result.fit = fit;
    result.score = score;
    result.orientation = orientation;
    result.hintCount = hintCount;
    for (int i = 0; i < hintCount; i++) {
      result.sizes[i] = this.sizes[i];
    }
    int nc = nodeCount();
    PathNode prev = null;
    // Links are rebuilt from list order alone, so they match the source's links only where those
    // already followed the list.
    for (int i = 0; i < nc; i++) {
      PathNode source = nodes.get(i);
      PathNode node = new PathNode();
      node.copyFrom(source);
      node.next = prev;
      if (prev != null) {
        prev.alternate = node;
      }
      result.nodes.add(node);
      prev = node;
    }
    StrokePath path = this.path;
    if (path != null) {
      StrokePath sp = new StrokePath();
      sp.count = 0;
      sp.points = null;
      sp.cumulative = null;
      Bounds bounds = sp.bounds;
      bounds.minX = 0;
      bounds.minY = 0;
      bounds.maxX = 0;
      bounds.maxY = 0;
      int count = path.count;
      // A path with no points becomes an empty path with null arrays and zero bounds.
      if (count != 0) {
        int length = count * 2;
        int[] points = sp.points = new int[length];
        sp.cumulative = new long[count];
        System.arraycopy(path.points, 0, points, 0, length);
        System.arraycopy(path.cumulative, 0, sp.cumulative, 0, path.count);
        sp.count = path.count;
        sp.lastLength = path.lastLength;
        Bounds target = sp.bounds;
        Bounds source = path.bounds;
        target.minX = source.minX;
        target.minY = source.minY;
        target.maxX = source.maxX;
        target.maxY = source.maxY;
      }
      result.path = sp;
    }
    result.scale = scale;
    result.shiftX = this.shiftX;
    result.shiftY = this.shiftY;
    result.closed = closed;
    result.snapped = snapped;
    result.negative = negative;
    result.reversed = reversed;
    return result;
  }

  /**
   * Maps node positions and pivots back from the normalized frame: x * scale >> 10 plus the shift.
   * Path points are left in the normalized frame. Example: x 1024 with scale 100 and shiftX 200
   * gives 100 + 200 = 300. Afterwards scale is 1 and both shifts are 0.
   */
  void denormalize() {
    for (int i = 0; i < nodeCount(); i++) {
      PathNode node = nodeAt(i);
      long x = node.x;
      long scale = this.scale;
      int shiftX = this.shiftX;
      node.x = (int) ((x * scale >> 10) + shiftX);
      long y = node.y * scale >> 10;
      int shiftY = this.shiftY;
      node.y = (int) (y + shiftY);
      node.pivotX = (int) ((node.pivotX * scale >> 10) + shiftX);
      node.pivotY = (int) ((node.pivotY * scale >> 10) + shiftY);
    }
    this.scale = 1L;
    this.shiftX = 0;
    this.shiftY = 0;
  }

  /**
   * Links top to bottom directly, or inserts breakpoints between them, recursing until each piece
   * is short or cheap enough. New nodes are appended so that, with the recursion order below, the
   * list stays in index order. Returns false when splitCost reports a negative distance.
   */
  boolean subdivide(PathNode top, PathNode bottom) {
    double[] pathscores = {0.0};

    int minSize = options.minSize;
    int maxSize = options.maxSize;

    int dist = path.splitCost(top.index, bottom.index, pathscores);

    long gap = (long) (pathscores[0] * 1024.0);
    // Spanned length per (segmentLength + 1), read from the path right after splitCost. Below 1500
    // with dist under minSize, the pair counts as one segment.
    long cumulative = path.cumulativeSpan(top.index, bottom.index) / ((long) path.segmentLength + 1L);

    if (dist < 0) {
      return false;
    }
    if (dist < minSize && cumulative < 1500L) {
      top.alternate = bottom;
      top.altRank = dist;
      top.altCost = gap;
      bottom.next = top;
      bottom.rank = dist;
      bottom.cost = gap;
      return true;
    }

    PathNode node = new PathNode();

    // findSplit fills scratch, and the fields are copied out at once because the recursive calls
    // below reuse it.
    int splitcost = findSplit(top.index, bottom.index, this.scratch);

    Scratch scratch = this.scratch;
    int cost = scratch.splitCost;
    int leftLen = scratch.leftLen;
    int rightLen = scratch.rightLen;
    long leftScore = (long) (scratch.leftScore * 1024.0);
    long rightScore = (long) (scratch.rightScore * 1024.0);
    long splitScore = (long) (scratch.splitScore * 1024.0);

    int topIndex = top.index;
    // A single split node is accepted only strictly inside the range, and only when its combined
    // cost and segment lengths stay under maxSize.
    if (splitcost > topIndex
        && splitcost < bottom.index
        && cost + leftLen + rightLen < maxSize) {
      node.loadFrom(path, splitcost);
      node.order = cost;
      node.metricA = splitScore;

      top.alternate = node;
      top.altRank = leftLen;
      top.altCost = leftScore;

      node.next = top;
      node.rank = leftLen;
      node.cost = leftScore;
      node.alternate = bottom;
      node.altRank = rightLen;
      node.altCost = rightScore;

      bottom.next = node;
      bottom.rank = rightLen;
      bottom.cost = rightScore;

      nodes.add(node);
    } else {
      // The fallback splits at the midpoint index. The node is appended between the two recursions
      // so it lands after the first half's nodes.
      int mid = topIndex + bottom.index >> 1;
      node.loadFrom(this.path, mid);
      node.order = -1;

      if (!subdivide(top, node)) return false;

      nodes.add(node);

      if (!subdivide(node, bottom)) {
        // Only the midpoint node is removed here; nodes added by the first half stay in the list.
        nodes.remove(node);
        return false;
      }
    }

    return true;
  }

  /**
   * Builds and scores the breakpoint chain for the whole path. It subdivides, then refines or
   * drops inner nodes, merges short segments when the extent is at least 32, and finally sets fit
   * and score. An empty path sets limit to 100 and returns false; a single point yields one node
   * and no scoring. Requires options to be set, since subdivide reads its sizes.
   */
  boolean fit() {
    StrokePath sp = this.path;
    int count = sp.count;
    int i = 0;

    if (count < 1) {
      limit = 100;
      return false;
    }

    PathNode first = new PathNode();
    first.loadFrom(sp, 0);
    this.nodes.add(first);

    if (count == 1) {
      return true;
    }

    PathNode last = new PathNode();
    last.loadFrom(this.path, this.path.count - 1);

    if (count > 2) {
      subdivide(first, last);
    } else {
      // Two points form a single segment whose cost is the length at point 1.
      long cost = this.path.cumulative[1];

      first.alternate = last;
      first.altRank = 0;
      first.altCost = cost;

      last.next = first;
      last.rank = 0;
      last.cost = cost;
    }

    nodes.add(last);

    if (nodes.size() > 2) {
      // refine every inner node, dropping the ones that do not score well enough
      while (i < nodes.size() - 2) {
        i++;
        PathNode node = nodes.get(i);
        PathNode p0 = node.next;
        PathNode p2 = node.alternate;

        int splitcost = findSplit(p0.index, p2.index, this.scratch);
        long splitScore = (long) (this.scratch.splitScore * 1024.0);

        if (splitcost > p0.index && splitcost < p2.index) {
          node.loadFrom(this.path, splitcost);
        }

        int dist = this.path.splitCost(p0.index, p2.index, this.scratch.weights);
        long weight = (long) (this.scratch.weights[0] * 1024.0);

        // A weight above 1.0 divides dist * 256 by the weight's whole part. Example: weights[0] =
        // 3.0 gives weight 3072 and dist * 256 / 3.
        if (weight > 1024L) {
          dist = (int) (((long) dist << 8) / (weight >> 10));
        }

        this.path.segmentCost(p0.index, node.index);
        long m1 = Geometry.toFixed(this.path.maxDeviation);
        this.path.segmentCost(node.index, p2.index);
        long m2 = Geometry.toFixed(this.path.maxDeviation);
        this.path.segmentCost(p0.index, p2.index);
        long m3 = Geometry.toFixed(this.path.maxDeviation);

        long diff = 5L;

        if (m3 > 0L && m1 >= 0L && m2 >= 0L) {
          // diff is 12 minus ten times the larger half's deviation over the whole span's
          // deviation, at least 5. Example: m1 40, m2 20, m3 100 gives 12 - 4 = 8.
          diff = Math.max(12L - Math.max(m1, m2) * 10L / m3, 5L);
        }

        if (dist < 0) {
          removeNode(node);
        } else {
          int maxvalue = (int) Geometry.interpolate(5L, 12L, 6L, 10L, options.maxSize);

          // A node stays when (dist + diff - 12) / 2 reaches maxvalue. Example: dist 30 and diff 8
          // give 13. It is relinked with fresh costs only when the split lies strictly inside its
          // neighbours.
          if ((dist + diff - 12L) / 2L >= maxvalue) {
            if (splitcost > p0.index && splitcost < p2.index) {
              node.loadFrom(this.path, splitcost);
              node.order = dist;
              node.metricA = splitScore;
              int left = (int) this.path.segmentCost(p0.index, node.index);
              long leftScore = Geometry.toFixed(this.path.segmentLength);
              int right = (int) this.path.segmentCost(node.index, p2.index);
              long rightScore = Geometry.toFixed(this.path.segmentLength);

              p0.alternate = node;
              p0.altRank = left;
              p0.altCost = leftScore;

              node.next = p0;
              node.rank = left;
              node.cost = leftScore;
              node.alternate = p2;
              node.altRank = right;
              node.altCost = rightScore;

              p2.next = node;
              p2.rank = right;
              p2.cost = rightScore;
            }
            continue;
          }
          removeNode(node);
        }
        i = 0;
      }

      int dmax = path.maxExtent();

      // Each pass handles the first segment with a cost from 1 to 15000 and cost / dmax under 180,
      // then rescans. Example: 9000 / 60 = 150. Zero costs fall back to the node-to-node distance.
      if (dmax >= 32) {
        // merge away segments that are too short relative to the extent
        scan:
        while (true) {
          int size = nodes.size();

          if (size < 3) {
            break;
          }

          for (int idx = 0; idx < size - 1; idx++) {
            PathNode node = nodes.get(idx);
            long next = node.altCost;

            if (next == 0L) {
              PathNode following = nodes.get(idx + 1);
              if (following != null) {
                next = PathNode.distance(following, node);
              }
            }

            if (next <= 15000L && next != 0L) {
              long thresh = next / dmax;

              if (thresh < 180) {
                int lastIdx = size - 1;
                size -= 2;
                // size now equals the original size - 2, so this matches the segment that ends at
                // the last node, and the last node is dropped.
                if (idx == size) {
                  removeAt(lastIdx);
                  continue scan;
                }

                if (idx != 0) {
                  PathNode p0 = node.next;
                  PathNode p1 = node.alternate;
                  PathNode p2 = p1.alternate;

                  int splitcost = findSplit(p0.index, p2.index, this.scratch);
                  Scratch scratch = this.scratch;
                  int cost = scratch.splitCost;
                  int leftLen = scratch.leftLen;
                  int rightLen = scratch.rightLen;
                  long leftScore = (long) (scratch.leftScore * 1024.0);
                  long rightScore = (long) (scratch.rightScore * 1024.0);
                  long splitScore = (long) (scratch.splitScore * 1024.0);

                  // The node at idx is dropped. Its successor p1 moves to the best split between
                  // p0 and p2 and takes over both segments.
                  if (splitcost >= p0.index && splitcost <= p2.index) {
                    nodes.remove(idx);
                    p1.loadFrom(this.path, splitcost);
                    p1.order = cost;
                    p1.metricA = splitScore;

                    p0.alternate = p1;
                    p0.altRank = leftLen;
                    p0.altCost = leftScore;

                    p1.next = p0;
                    p1.rank = leftLen;
                    p1.cost = leftScore;
                    p1.alternate = p2;
                    p1.altRank = rightLen;
                    p1.altCost = rightScore;

                    p2.next = p1;
                    p2.rank = rightLen;
                    p2.cost = rightScore;
                  }
                  continue scan;
                }
                // A short first segment removes the first node.
                removeAt(0);
                continue scan;
              }
            }
          }
          break;
        }
      }

      int size = nodes.size();
      // Merging never goes below two nodes, so with two left the score is the single segment's
      // pathScore.
      if (size <= 2) {
        PathNode p0 = nodes.get(0);
        PathNode p1 = nodes.get(1);
        fit = this.path.pathScore(p0.index, p1.index);
        this.score = 0;
      } else {
        PathNode p0 = nodes.get(0);
        PathNode p1 = nodes.get(1);
        int total = 0;
        int weight = 0;
        int bucket = 1;
        int prevLength = 0;
        int prevRaw = 0;

        // Scores each inner node p1 against its neighbours p0 and p2. fit ends up as sqrt(mean of
        // max(boosted^2, 140)), and score as the sum of leftLen. Example: boosted values 20 and 5
        // give (400 + 140) / 2 = 270 and fit 16.
        while (bucket < size - 1) {
          int nextBucket = bucket + 1;
          PathNode p2 = nodes.get(nextBucket);

          p1.metricA =
              (long)
                  (Geometry.normalizedCross(
                          this.path.points,
                          p0.index * 2,
                          p1.index * 2,
                          p2.index * 2,
                          p1.cost >> 10,
                          p1.altCost >> 10)
                      * 1024.0);

          // bend over up to three points on each side of the middle node
          StrokePath bendPath = this.path;
          int start = p0.index;
          int middle = p1.index;
          int end = p2.index;
          Scratch bendScratch = this.scratch;
          int span = middle - start;
          int spanAfter = end - middle;
          if (span >= spanAfter) {
            span = spanAfter;
          }
          // Up to three mirrored point pairs are used, limited by the shorter side and by the path
          // ends.
          if (span > 3) {
            span = 3;
          }
          int bend = -1;
          if (span != 0) {
            int lo = middle - span;
            if (lo < 0) {
              lo = 0;
              span = middle;
            }
            int hi = middle + span;
            int lastPoint = bendPath.count - 1;
            if (hi > lastPoint) {
              span = lastPoint - middle;
              lo = middle - span;
              hi = lastPoint;
            }
            int loOffset = lo * 2;
            int midOffset = middle * 2;
            int hiOffset = hi * 2;
            double sum = 0.0;
            for (int s = 0; s < span; s++) {
              long[] cum = bendPath.cumulative;
              long before = cum[middle] - cum[lo];
              int[] pts = bendPath.points;
              long reach = before >> 10;
              sum -= Geometry.normalizedCross(pts, loOffset, midOffset, hiOffset, reach, reach);
              loOffset += 2;
              hiOffset -= 2;
              lo++;
              hi--;
            }
            double avg = sum / span;
            double over;
            double under;
            // Around the 0.6 threshold: avg 0.8 gives bend 3 (16 * 0.2), and avg 0.4 gives leftLen
            // 51 (0.2 * 256). When span is 0, leftLen keeps the value the last findSplit or bend
            // pass stored.
            if (avg > 0.6) {
              over = avg - 0.6;
              under = 0.0;
            } else {
              under = 0.6 - avg;
              over = 0.0;
            }
            if (bendScratch != null) {
              bendScratch.leftLen = (int) (under * 256.0);
            }
            bend = (int) (16.0 * over);
          }
          p1.order += bend;
          int leftLen = this.scratch.leftLen;

          // Each segment's pathScore is computed once: the previous node's next score is reused as
          // this node's current score.
          int curLength = bucket == 1 ? this.path.pathScore(p0.index, p1.index) : prevRaw;
          int nextLength = this.path.pathScore(p1.index, p2.index);
          prevRaw = nextLength;

          // Both scores are multiplied by a Geometry.interpolate factor of the segment's length in
          // whole units, then divided by 100.
          int weighted =
              (int)
                  (curLength * Geometry.interpolate(25L, 50L, 66L, 100L, (int) (this.path.cumulativeSpan(p0.index, p1.index) >> 10)))
                      / 100;

          prevLength =
              (int)
                  (nextLength * Geometry.interpolate(25L, 50L, 66L, 100L, (int) (this.path.cumulativeSpan(p1.index, p2.index) >> 10)))
                      / 100;

          // sharpness of the corner at the middle node
          int[] bDistances = {2000, 2000, 2000};
          int lastPoint = this.path.count - 1;
          int midOffset = middle * 2;
          int lastOffset = lastPoint * 2;
          long[] cum = this.path.cumulative;
          long before = cum[middle] - cum[start];
          long after = cum[end] - cum[middle];

          int scored = Geometry.orientation(this.path.points, start * 2, midOffset, end * 2);
          // A magnitude-1 orientation is doubled, so flipped below is set only when a ring's
          // orientation equals the opposite ±2.
          if (Math.abs(scored) == 1) scored *= 2;

          int halfdist = middle - start;
          int halfAfter = end - middle;
          if (halfdist >= halfAfter) {
            halfdist = halfAfter;
          }

          int backNear = 0;
          int corner;
          if (halfdist != 0) {
            int lo = middle - 1;
            int hi = middle + 1;
            int loOffset = lo * 2;
            int hiOffset = hi * 2;
            int step;
            // Rings of points around the middle are sampled at step 1, or at step 2 once the
            // shorter side reaches 10 points. The third ring is skipped when either arm is over a
            // quarter of its segment.
            if (halfdist < 10) {
              step = 1;
            } else {
              step = 2;
            }
            int flipped = 0;
            int j = 0;
            while (j < 3 && loOffset >= 0 && hiOffset <= lastOffset && lo >= 0 && hi <= lastPoint) {
              long[] cumulative = this.path.cumulative;
              long dd0 = cumulative[middle] - cumulative[lo];
              long dd1 = cumulative[hi] - cumulative[middle];

              if (j == 2 && (dd0 * 4L > before || 4L * dd1 > after)) break;

              // Example: a normalizedCross of -1 gives (12 + 128) / 10 = 14. Large positive values
              // clamp to 0, and rings never sampled keep 2000.
              bDistances[j] =
                  (12 - (int) (Geometry.normalizedCross(this.path.points, loOffset, midOffset, hiOffset, dd0, dd1) * 128.0)) / 10;
              if (bDistances[j] < 0) bDistances[j] = 0;

              flipped = Geometry.orientation(this.path.points, loOffset, midOffset, hiOffset) == -scored ? 1 : 0;

              int nextJ = j + 1;
              if (nextJ * step + 1 > halfdist / 2) break;

              int offsetStep = step * 2;
              loOffset -= offsetStep;
              hiOffset += offsetStep;
              lo -= step;
              hi += step;
              j = nextJ;
            }

            if (j == 0) {
              corner = bDistances[0];
            } else {
              bDistances[1] = Math.min(bDistances[1], bDistances[2]);
              // A flip in the last sampled ring adds 14 to the combined ring score.
              corner = flipped * 14 + Math.min(bDistances[1], (bDistances[1] + bDistances[0] + 1) / 2);
            }
          } else {
            corner = -1;
          }

          int max = Math.max(prevLength, weighted);
          // Example: max 10 and corner 14 give max(12, 7, min(12, 10)) = 12.
          int mind =
              max <= 4 ? Math.max(max, corner / 2)
                  : max <= 0 ? max / 2
                  : Math.max(Math.max(corner - 2, (max * 3 - 1) / 4), Math.min((corner + max) / 2, Math.min(corner, max)));

          // walk backwards and forwards from the middle node while the points stay close to it
          int startOffset = start * 2;
          int endOffset = end * 2;
          int backFar = 0;
          int back = middle;
          int nearBack = back;
          int farBack = nearBack;
          int hit;
          int hitIndex;
          // Walks back from the middle while its squared distance to the middle stays under 5
          // times its squared distance to start. It records the first point beyond 20 and the
          // first beyond 900, and stops at the latter.
          while (true) {
            if (back >= start) {
              int cursor = back * 2;
              int[] pts = this.path.points;
              int dx = pts[midOffset] - pts[cursor];
              long reach =
                  (pts[midOffset + 1] - pts[cursor + 1]) * (pts[midOffset + 1] - pts[cursor + 1]) + dx * dx;
              int sx = pts[cursor] - pts[startOffset];
              int sy = pts[cursor + 1] - pts[startOffset + 1];
              if (reach < (long) ((pts[cursor + 1] - pts[startOffset + 1]) * sy + sx * sx) * 5) {
                if (backNear == 0 && reach > 20L) {
                  backNear = 1;
                  nearBack = back;
                }
                if (backFar == 0 && reach > 900L) {
                  backFar = 1;
                  farBack = back;
                }
                if (reach > 900L) {
                  hit = 1;
                  hitIndex = back;
                  break;
                }
                back--;
                continue;
              }
            }
            hit = 0;
            hitIndex = middle;
            break;
          }
          if (backNear == 0) {
            nearBack = back;
          }
          if (backFar == 0) {
            farBack = back;
          }
          if (hit != 0) {
            back = hitIndex;
          }

          int fwdNear = 0;
          int fwd = middle;
          int nearFwd = fwd;
          int farFwd = middle;
          int stop;
          int farHit;
          int mid;
          // Mirrors the backward walk toward end, and records farFwd where the squared distance
          // first exceeds 900.
          while (true) {
            if (fwd <= end) {
              int cursor = fwd * 2;
              int[] pts = this.path.points;
              int dx = pts[midOffset] - pts[cursor];
              long reach =
                  (pts[midOffset + 1] - pts[cursor + 1]) * (pts[midOffset + 1] - pts[cursor + 1]) + (pts[midOffset] - pts[cursor]) * dx;
              int ex = pts[cursor] - pts[endOffset];
              int ey = pts[cursor + 1] - pts[endOffset + 1];
              if (reach < (long) ((pts[cursor + 1] - pts[endOffset + 1]) * ey + (pts[cursor] - pts[endOffset]) * ex) * 5) {
                if (fwdNear == 0 && reach > 20L) {
                  fwdNear = 1;
                  nearFwd = fwd;
                }
                if (reach > 900L) {
                  stop = 0;
                  farHit = 1;
                  mid = middle;
                  farFwd = fwd;
                  break;
                }
                if (reach > 900L) {
                  stop = 1;
                  farHit = 0;
                  mid = fwd;
                  break;
                }
                fwd++;
                continue;
              }
            }
            stop = 0;
            farHit = 0;
            mid = middle;
            break;
          }
          if (fwdNear == 0) {
            nearFwd = fwd;
          }
          if (farHit == 0) {
            farFwd = fwd;
          }
          if (stop != 0) {
            fwd = farFwd;
          }

          // Average length per point over the near, far and middle windows. The far-or-middle to
          // near ratio, times 32, feeds the boost.
          int nearSpan = nearFwd - nearBack;
          double nearAvg;
          if (nearSpan > 0) {
            nearAvg = (double) this.path.cumulativeSpan(nearBack, nearFwd) / nearSpan;
          } else {
            nearAvg = 0.0;
          }
          int farSpan = fwd - farBack;
          double farAvg = farSpan > 0 ? (double) this.path.cumulativeSpan(farBack, fwd) / farSpan : 0.0;
          int midSpan = mid - back;
          double midAvg = midSpan > 0 ? (double) this.path.cumulativeSpan(back, mid) / midSpan : 0.0;

          int boosted =
              mind
                  + (int)
                      Geometry.interpolate(
                          32L, 64L, 5L, 5L, nearAvg == 0.0 ? 0 : (int) (Math.max(farAvg, midAvg) / nearAvg * 32.0));

          total = Math.max(boosted * boosted, 140) + total;
          weight += leftLen;

          bucket = nextBucket;
          p0 = p1;
          p1 = p2;
        }

        fit = (int) Math.sqrt(total / (size - 2));
        this.score = weight;
      }
    }
    return true;
  }

  /**
   * Picks a split index between start and end using the path's angleCost. It scans even offsets
   * from start first, then tests the odd neighbours of the best. An index next to or beyond either
   * end falls back to the middle. It fills result's lengths and scores; result must not be null,
   * even though splitCost is guarded.
   */
  int findSplit(int start, int end, Scratch result) {
    StrokePath sp = this.path;
    long min = Long.MAX_VALUE;
    int best = -1;

    // Only every second index from start is scored at first, so a range of n points costs about n
    // / 2 turnCost calls.
    for (int i = start; i <= end; i += 2) {
      long cost = sp.turnCost(i, start, end);
      if (min > cost) {
        best = i;
        min = cost;
      }
    }

    // check the odd neighbours of the best even candidate
    int lower = start + 1;
    int index;
    // best starts at start, or stays -1 when start > end, so the lower neighbour is tried only
    // beyond start + 1.
    if (best > lower) {
      index = best - 1;
      long cost = sp.turnCost(index, start, end);
      if (min > cost) {
        min = cost;
      } else {
        index = best;
      }
    } else {
      index = best;
    }

    int upper = end - 1;
    if (best < upper) {
      best++;
      long cost = sp.turnCost(best, start, end);
      if (min > cost) {
        index = best;
        min = cost;
      }
    }

    // Only turn cost above 2048 counts, scaled by 32 / 1024. Example: min 3072 gives splitCost 32.
    long excess = min > 2048L ? min - 2048L : 0L;

    if (result != null) {
      result.splitCost = (int) (excess << 5 >> 10);
    }

    if (index <= lower || index >= upper) index = (start + end) / 2;

    // The lengths and angleCost are computed for the final index, including the middle fallback.
    result.leftLen = (int) this.path.segmentCost(start, index);
    result.rightLen = (int) this.path.segmentCost(index, end);
    this.path.angleCost(start, index, end, result);

    return index;
  }

  /**
   * Cost of the segment after the node at index.
   */
  long costAt(int index) {
    return nodes.get(index).altCost;
  }

  /**
   * Returns the largest averageDeviation between consecutive node pivots and the path points they
   * span, in fixed point. max[0] gets the largest path.maxDeviation, read right after each
   * averageDeviation call. Pivots must already be set, for example by optimize.
   */
  long measure(long[] max) {
    int nc = nodeCount();
    double dx0 = 0.0;
    double dy0 = 0.0;
    int i = 0;
    while (i < nc - 1) {
      PathNode n0 = nodeAt(i);
      i++;
      PathNode n1 = nodeAt(i);

      double d0 = path.averageDeviation(n0.pivotX, n0.pivotY, n1.pivotX, n1.pivotY, n0.index, n1.index);
      double d1 = path.maxDeviation;

      if (dx0 < d0) dx0 = d0;
      if (dy0 < d1) dy0 = d1;
    }

    if (max != null) {
      max[0] = Geometry.toFixed(dy0);
    }

    return Geometry.toFixed(dx0);
  }

  PathNode nodeAt(int index) {
    return nodes.get(index);
  }

  int nodeCount() {
    return nodes.size();
  }

  /**
   * Reverses the stroke end for end. Node indices become count - 1 - index, links are swapped,
   * trackers' rows and point ids are mirrored, and reversed is toggled. Lengths are mirrored as
   * new[k] = total - old[count - 1 - k]. Example: [0, 30, 100] becomes [0, 70, 100].
   */
  void reverse() {
    int nc = nodes.size();
    int j = nc - 1;
    int i = 0;
    while (i < nc >> 1) {
      PathNode n0 = nodes.get(i);
      PathNode n1 = nodes.get(j);
      int count = this.path.count;
      n0.index = count - 1 - n0.index;
      n1.index = count - 1 - n1.index;

      n0.swapLinks();
      n1.swapLinks();

      // Removing and adding at j before touching i leaves position i unshifted; together these
      // steps act as two set calls.
      nodes.remove(j);
      nodes.add(j, n0);
      nodes.remove(i);
      nodes.add(i, n1);
      i++;
      j--;
    }

    if (nc % 2 == 1) {
      PathNode n0 = nodes.get(i);
      n0.index = this.path.count - 1 - n0.index;
      n0.swapLinks();
    }

    int trackCount = tracks.size();
    for (int t = 0; t < trackCount; t++) {
      PointTracker track = tracks.get(t);
      int count = this.path.count;
      if (track.points != null) {
        Geometry.reverseRows(track.points, track.pointCount, 2);
      }
      if (track.rawPoints != null) {
        Geometry.reverseRows(track.rawPoints, track.pointCount, 2);
      }
      if (track.pointIds != null) {
        for (int k = 0; k < track.pointCount; k++) {
          track.pointIds[k] = count - 1 - track.pointIds[k];
        }
        Geometry.reverseRows(track.pointIds, track.pointCount, 1);
      }
    }

    StrokePath path = this.path;
    int count = path.count;
    int back = count - 1;
    int backOffset = back * 2;
    long dist = path.cumulative[back];

    int limit = count / 2;
    int frontOffset = 0;
    int front = 0;

    // swap points end for end and mirror the cumulative distances
    for (int s = 0; s < limit; s++) {
      for (int c = 0; c < 2; c++) {
        int[] points = path.points;
        int tmp = points[frontOffset];
        points[frontOffset] = points[backOffset];
        points[backOffset] = tmp;
        frontOffset++;
        backOffset++;
      }

      // The inner loop moved backOffset past the back point's y, so going back 4 lands on the
      // previous point's x.
      backOffset -= 4;
      long[] cumulative = path.cumulative;
      long d1 = cumulative[front];
      cumulative[front] = dist - cumulative[back];
      cumulative[back] = dist - d1;
      front++;
      back--;
    }

    // An odd count leaves a middle entry that mirrors onto itself.
    if (path.count % 2 == 1) {
      path.cumulative[limit] = dist - path.cumulative[limit];
    }

    this.reversed ^= true;
  }

  /**
   * Sets maxSize and minSize from the path's extent, linear between extents 32 and 128. Example:
   * 80 gives 48 * 7 / 96 + 5 = 8 and 48 * 5 / 96 + 5 = 7. At 128 the linear part reaches 12 and
   * 10, matching the upper branch.
   */
  void chooseParams() {
    int dmax = path.maxExtent();

    if (dmax < 32) {
      options.maxSize = 5;
      options.minSize = 5;
    } else if (dmax > 128) {
      options.maxSize = 12;
      options.minSize = 10;
    } else {
      dmax -= 32;
      options.maxSize = dmax * 7 / 96 + 5;
      options.minSize = dmax * 5 / 96 + 5;
    }
  }

  /**
   * Recentres and rescales nodes and path points into a frame of 1024 * (value - mean) /
   * maxExtent. The mean is taken over every node but the last, so at least 2 nodes are needed, and
   * the extent must be non-zero. Costs get the same scaling, and the shifts keep the whole part of
   * the mean for denormalize.
   */
  void normalize() {
    int n = this.nodeCount();
    int n0 = n - 1;

    long[] np = new long[n * 2];

    long xtotal = 0, ytotal = 0;
    for (int i = 0; i < n0; i++) {
      PathNode node = nodeAt(i);
      xtotal += (long) node.x;
      ytotal += (long) node.y;
    }

    long xmean = Geometry.ratioFixed(xtotal, n0);
    long ymean = Geometry.ratioFixed(ytotal, n0);

    this.shiftX = (int) (xmean >> 10);
    this.shiftY = (int) (ymean >> 10);

    int j = 0;
    for (int i = 0; i < n; i++) {
      PathNode p = nodeAt(i);
      np[j++] = ((long) p.x << 10) - xmean;
      np[j++] = ((long) p.y << 10) - ymean;
    }

    this.scale = this.path.maxExtent();

    j = 0;
    for (int i = 0; i < n; i++) {
      PathNode p = nodeAt(i);
      long scale = this.scale;
      p.x = (int) (np[j++] / scale);
      p.y = (int) (np[j++] / scale);

      p.cost = p.cost / scale << 10;
      p.altCost = p.altCost / scale << 10;
    }

    StrokePath sp = this.path;
    long scale = this.scale;
    for (int i = 0; i < sp.count; i++) {
      int offset = i * 2;
      int[] points = sp.points;
      points[offset] = (int) ((((long) points[offset] << 10) - xmean) / scale);
      points[offset + 1] = (int) ((((long) points[offset + 1] << 10) - ymean) / scale);
    }
    // Bounds are recomputed from the moved points, since optimize and computeError read their
    // centre.
    sp.updateBounds();

    // lastLength is scaled twice, like an area. It is forced to at least 1 because optimize
    // divides by it.
    sp.lastLength = sp.lastLength / scale;
    sp.lastLength = sp.lastLength << 10;
    sp.lastLength /= scale;
    sp.lastLength = sp.lastLength << 10;
    if (sp.lastLength == 0) {
      sp.lastLength = 1;
    }
  }

  /**
   * While more than maxnodes remain, removes the node with the smallest metricA, skipping a value
   * of exactly 2048. The last node is never a candidate, and on ties the later node wins. Nodes
   * with order under 50 add (metricA + 1024) >> 2 to the returned cost; for example -512 adds 128.
   */
  int prune(int maxnodes) {
    int cost = 0;
    int nc;
    int i;
    int metric;
    PathNode node;

    for (nc = nodeCount(); nc > maxnodes; nc = nodeCount()) {
      metric = -999999;
      node = null;

      // pick the node with the smallest curvature
      for (i = 0; i < nc - 1; i++) {
        PathNode np = this.nodeAt(i);

        int n0 = (int) np.metricA;
        if (n0 == 2048) continue;

        n0 = -n0;
        if (metric > n0) continue;

        metric = n0;
        node = np;
      }

      if (node == null) break;

      if (node.order < 50) {
        cost += (int) (node.metricA + 1024L >> 2);
      }

      removeNode(node);
    }

    return cost;
  }

  /**
   * Removes and returns the first tracker whose mode equals pattern, or null when none does.
   */
  PointTracker takeCandidate(int pattern) {
    PointTracker pt = null;
    int i;
    for (i = 0; i < tracks.size(); i++) {
      pt = tracks.get(i);
      if (pt.mode == pattern) {
        return tracks.remove(i);
      }
    }

    return null;
  }

  /**
   * Inserts a node at point extreme inside the first segment that contains it, then cuts the path
   * there. trim_start drops points and nodes before extreme and rebases indices and lengths to
   * start at 0. Otherwise it drops those after extreme. Returns false when no segment holds
   * extreme. An extreme equal to an existing index still adds a node at that index.
   */
  boolean trimAt(int extreme, boolean trim_start) {
    int size = nodes.size();
    int np = 0;

    // find the segment that contains the point
    while (true) {
      if (np < size - 1) {
        PathNode node = nodes.get(np);
        if (node != null) {
          PathNode next = node.alternate;
          if (next != null) {
            if (extreme >= node.index && extreme <= next.index) {
              break;
            }
            np++;
            continue;
          }
        }
      }
      np = -1;
      break;
    }

    int inserted;
    if (np == -1) {
      inserted = -1;
    } else {
      PathNode node = nodes.get(np);
      inserted = np + 1;
      PathNode following = nodes.get(inserted);

      PathNode extremenode = new PathNode();
      nodes.add(inserted, extremenode);
      extremenode.loadFrom(this.path, extreme);

      int left = (int) this.path.segmentCost(node.index, extreme);
      long leftScore = Geometry.toFixed(this.path.segmentLength);
      int right = (int) this.path.segmentCost(extreme, following.index);
      long rightScore = Geometry.toFixed(this.path.segmentLength);

      node.alternate = extremenode;
      node.altRank = left;
      node.altCost = leftScore;

      extremenode.next = node;
      extremenode.rank = left;
      extremenode.cost = leftScore;
      extremenode.alternate = following;
      extremenode.altRank = right;
      extremenode.altCost = rightScore;

      following.next = extremenode;
      following.rank = right;
      following.cost = rightScore;
    }

    if (inserted == -1) return false;

    int nc = nodes.size();
    StrokePath sp = this.path;
    PathNode node = nodes.get(inserted);
    int index = node.index;

    if (trim_start) {
      if (inserted == 0 && index == 0) return true;

      int k = index * 2;
      // Lengths are rebased by the cut point's length, so the kept part starts at 0. The points
      // array keeps its size, and count alone bounds it.
      long adjust = sp.cumulative[index + 0];

      int j = 0;
      int target = 0;
      int i = index;
      int source = i;
      int count;
      while (true) {
        count = sp.count;
        if (i >= count) {
          break;
        }
        int[] points = sp.points;
        points[j] = points[k];
        points[j + 1] = points[k + 1];
        long[] cumulative = sp.cumulative;
        cumulative[target] = cumulative[source] - adjust;
        i++;
        j += 2;
        k += 2;
        target++;
        source++;
      }

      sp.count = count - index;

      for (int r = 0; r < inserted; r++) {
        nodes.remove(0);
      }

      int remaining = nc - inserted;
      // The loop starts at 1, skipping the new first node. That node's index and sumSquares are
      // read as offsets here and reset only after the loop.
      for (int r = 1; r < remaining; r++) {
        PathNode np0 = nodes.get(r);
        np0.index -= node.index;
        np0.sumSquares -= node.sumSquares;
      }

      node.next = null;
      node.index = 0;
      node.cost = 0L;
      node.sumSquares = 0L;
      node.rank = 0;
    } else {
      if (inserted == nc - 1 && index == sp.count - 1) return true;

      // The point arrays are not shrunk; only count ends the path at extreme.
      sp.count = index + 1;

      int firstRemoved = inserted + 1;
      for (int r = firstRemoved; r < nc; r++) {
        nodes.remove(firstRemoved);
      }

      node.alternate = null;
      node.altCost = 0L;
      node.altRank = 0;
    }

    sp.updateBounds();

    return true;
  }

  /**
   * Drops an end node whose segment is zero-length or looks like a short hook. At the front, a
   * first segment under 128 with |metricA| of the second node over 1000 and a next segment over
   * three times longer removes the first node. Example: 100 against 400. The back end is tested
   * the same way with interpolated scores.
   */
  void checkEnds() {
    if (nodes.size() < 3) return;

    PathNode node = nodes.get(1);
    if (node == null) return;
    long length = node.cost;

    if (length == 0L) {
      removeAt(0);
    } else {
      if (length == 0L) {
        node.cost = 1L;
      }

      double next = node.altCost;
      long prev = node.cost;

      if (prev < 128L && Math.abs(node.metricA) > 1000L && next / prev > 3.0) {
        removeAt(0);
      }
    }

    int nc = nodes.size();
    if (nc < 3) return;

    PathNode n0 = nodes.get(nc - 2);
    if (n0 == null) return;

    long next = n0.altCost;

    if (next == 0L) {
      removeAt(nc - 1);
    } else {
      // n0.cost / next is integer division, so only the whole ratio of the two last segments
      // counts.
      double avg =
          Geometry.interpolate(3L, 13L, 100L, 0L, n0.cost / next)
              + Geometry.interpolate(13500L, 30000L, 0L, 100L, n0.altCost);

      if (Math.abs(n0.metricA) > 1000L && avg <= 108.0) {
        removeAt(nc - 1);
      }
    }
  }

  /**
   * Unlinks the node and joins its neighbours, recomputing the joined segment's rank and cost from
   * the path. With only one neighbour, that side is cleared instead. Always returns true.
   */
  boolean removeNode(PathNode node1) {
    PathNode previous = node1.next;
    PathNode next = node1.alternate;

    if (previous != null && next != null) {
      previous.alternate = next;
      next.next = previous;

      previous.altRank = next.rank = (int) path.segmentCost(previous.index, next.index);
      previous.altCost = next.cost = Geometry.toFixed(path.segmentLength);
    } else if (previous != null) {
      previous.alternate = null;
      previous.altCost = 0L;
      previous.altRank = 0;
    } else if (next != null) {
      next.next = null;
      next.cost = 0L;
      next.rank = 0;
    }

    nodes.remove(node1);

    return true;
  }

  boolean removeAt(int node1) {
    // Only the upper bound is checked; a negative index still throws from ArrayList.get.
    if (node1 >= nodes.size()) return false;

    removeNode(nodes.get(node1));

    return true;
  }

  /**
   * Needs at least 3 nodes. orientation becomes half the absolute signed cross sum of the closed
   * node polygon around the path's centre. lastLength becomes half the sum of each path edge's
   * absolute cross value, so the two differ when edges turn both ways. negative records whether
   * the node sum was positive.
   */
  void computeError() {
    int nc = nodeCount();
    if (nc < 3) return;
    int centerx = this.path.bounds.centerX();
    int centery = this.path.bounds.centerY();

    PathNode p0 = nodeAt(nc - 1);
    long totalarea = 0L;

    // signed area of the node polygon around the centre
    for (int i = 0; i < nc; i++) {
      PathNode p1 = nodeAt(i);

      int x1 = p0.x;
      int y1 = p0.y;

      totalarea += Geometry.crossProduct(centerx, centery, x1, y1, x1, y1, p1.x, p1.y);

      p0 = p1;
    }

    long area;
    if (totalarea > 0L) {
      area = totalarea;
    } else {
      area = -totalarea;
    }

    this.orientation = area;
    this.orientation = area >> 1;

    StrokePath sp = this.path;
    sp.lastLength = 0L;
    centerx = sp.bounds.centerX();
    centery = sp.bounds.centerY();

    int prev = (sp.count - 1) * 2;
    for (int i = 0; i < sp.count; i++) {
      int cur = i * 2;
      int[] points = sp.points;
      long part =
          Geometry.crossProduct(
              centerx,
              centery,
              points[prev],
              points[prev + 1],
              points[prev],
              points[prev + 1],
              points[cur],
              points[cur + 1]);
      sp.lastLength = Math.abs(part) + sp.lastLength;
      prev = cur;
    }

    sp.lastLength >>= 1;

    this.negative = totalarea > 0L;
  }

  /**
   * Outputs of findSplit: splitCost, the two segment lengths and the three scores from angleCost.
   * fit also overwrites leftLen in its bend pass and passes weights to splitCost.
   */
  class Scratch {
    int splitCost;
    int leftLen;
    int rightLen;
    double leftScore;
    double rightScore;
    double splitScore;
    double[] weights = new double[2];
  }
}
