/*
 * Represents an arrow node and turns its two endpoints and its size setting into a closed outline
 * path string. The raw size is kept in the extension map, and getToolArrowSize caps it by the
 * arrow's length. setToolArrowSize stores the size and rebuilds the path once both endpoints
 * exist. computeArrowPath draws the outline along the positive x axis from the origin, then
 * rotates and translates it onto the real endpoints.
 */
package com.evernote.skitchkit.models;

import android.graphics.Matrix;
import android.graphics.PointF;

import drawing.CanvasColor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.path.PathBuilder;

import java.util.HashMap;

public class DaltetroDomArrowImpl extends DaltetroDomLineImpl implements
    DaltetroDomArrow {
  private static final String TOOL_ARROW_SIZE_KEY = "toolArrowSize";
  private static final int X = 0;
  private static final int Y = 1;

  public DaltetroDomArrowImpl() {
    super();
    extension = new HashMap<>();
    extension.put("type", "Arrow");
  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor) {
    visitor.execute(this);
  }

  /**
   * Returns null until both endpoints are set.
   */
  protected String computeArrowPath() {
    if (getStartPoint() == null || getEndPoint() == null)
      return null;

    final PathBuilder sp = new PathBuilder();

    float x1 = getStartPoint().getX();
    float y1 = getStartPoint().getY();
    float x2 = getEndPoint().getX();
    float y2 = getEndPoint().getY();
    float arrowSize = getToolArrowSize();

    Float minScaling = 1.5f;
    Float maxScaling = 6f;
    Float widthOffset = 0.7f;
    
    Float divisor = 5f;

    PointF p1 = new PointF(0, 0);
    PointF p2 = new PointF();
    p2.x = x2 - x1;
    p2.y = y2 - y1;

    // based on diagonal length.
    float arrowLenSq = p2.x * p2.x + p2.y * p2.y;
    // limit arrow size to max based on length.
    float midSize = (arrowSize * arrowSize) * divisor;
    // This is the squared form of "length below five times the size", which cuts the head to one
    // fifth of the length. For size 10 and length 30, 900 < 2500, so the size becomes 6.
    if (arrowLenSq < divisor * midSize)
      arrowSize = (float) Math.sqrt(arrowLenSq) / divisor;

    float arrowMax = (float) Math.sqrt(arrowLenSq);

    // Continuing that example (size 6, length 30): width is 6 + 4.5*0.7 = 9.15, and height 18.3 is
    // capped to 0.4*30 = 12. Head height is then 13.2, scale is min(4.575, 3) = 3, and line width
    // is max(0.48, 1.5) = 1.5.
    Float scaler = (arrowSize - minScaling) * widthOffset;
    Float displayWidth = maxScaling + scaler;

    Float displayHeight = displayWidth * 2f;
    if (displayHeight < maxScaling) {
      displayHeight = maxScaling;
    }
    if (displayHeight > (arrowMax * .4)) {
      displayHeight = arrowMax * 0.4f;
    }

    Float displayHeadHeight = displayHeight * 1.1f; // arrowhead is proportionally taller

    Float scale = displayWidth / 2;
    if (scale > (displayHeight / 4)) {
      scale = displayHeight / 4;
    }

    Float arrowWidth = minScaling;

    Float lineTransmit = 0.08f;
    Float lineWidth = Math.max((arrowSize * lineTransmit), arrowWidth);

    if (scale < lineWidth) {
      scale = lineWidth;
    }

    // In the local frame p5 is the tip and p9 is the head base where the shaft ends. p10 holds the
    // barbs a little further back, since the head height is 1.1 times the display height.
    PointF p5 = new PointF(0, 0);
    p5.x = p1.x + arrowMax;
    p5.y = p1.y;

    PointF p9 = new PointF(0, 0);
    p9.x = p5.x - displayHeight;
    p9.y = p1.y;

    PointF p10 = new PointF(0, 0);
    p10.x = p5.x - displayHeadHeight;
    p10.y = p1.y;

    PointF p3 = new PointF(0, 0);
    p3.x = arrowMax / 2 + p1.x;
    p3.y = p1.y;

    PointF p6 = new PointF(0, 0);
    p6.x = (p3.x + p9.x) / 2;
    p6.y = p3.y;

    // The shaft widens from a half-thickness of lineWidth at the tail to scale at the head base;
    // vertOffset and rightScale place the control points of the two side curves.
    Float vertOffset = (scale + lineWidth) / 2;
    PointF p1_ypt = new PointF(0, 0);
    p1_ypt.x = p9.x - ((p9.x - p1.x) / 2);
    p1_ypt.y = p1.y;

    Float rightScale = (lineWidth + vertOffset) / 2;

    PointF p9_trpt = new PointF(0, 0);
    p9_trpt.x = p9.x;
    p9_trpt.y = p1.y - scale;

    PointF p10_upper_tail = new PointF(0, 0);
    p10_upper_tail.x = p10.x;
    p10_upper_tail.y = p1.y - displayHeadHeight / 2;

    PointF p10_lower_tail = new PointF(0, 0);
    p10_lower_tail.x = p10.x;
    p10_lower_tail.y = p1.y + displayHeadHeight / 2;

    PointF p9b = new PointF(0, 0);
    p9b.x = p9.x;
    p9b.y = p1.y + scale;

    PointF p1_upper_tail = new PointF(0, 0);
    p1_upper_tail.x = p1.x;
    p1_upper_tail.y = p1.y - lineWidth;

    PointF end_vortex_control_point = new PointF(0, 0);
    end_vortex_control_point.x = p1_ypt.x;
    end_vortex_control_point.y = p1.y - rightScale;

    PointF p2_lower_tail = new PointF(0, 0);
    p2_lower_tail.x = p1.x;
    p2_lower_tail.y = p1.y + lineWidth;

    PointF start_vortex_control_point = new PointF(0, 0);
    start_vortex_control_point.x = p1_ypt.x;
    start_vortex_control_point.y = p1.y + rightScale;

    // Unit vector pointing from the upper head base back to the upper tail corner. The tail cap's
    // control points sit 1.5*lineWidth beyond the corner along it, mirrored in y for the lower
    // corner, which rounds the tail. A zero-length vector collapses them onto the corner.
    PointF endpoint_draw = new PointF(0, 0);
    endpoint_draw.x = p1_upper_tail.x - p9_trpt.x;
    endpoint_draw.y = p1_upper_tail.y - p9_trpt.y;

    Float  endpoint_draw_abs =  ((endpoint_draw.x * endpoint_draw.x) +(endpoint_draw.y * endpoint_draw.y));

    if (endpoint_draw_abs > 0) {
      endpoint_draw_abs = (float) (1 / Math.sqrt(endpoint_draw_abs));
      endpoint_draw.x = endpoint_draw_abs * endpoint_draw.x; 
      endpoint_draw.y = endpoint_draw_abs * endpoint_draw.y;
    } else {
      endpoint_draw = new PointF(0, 0);
    }

    Float endpoint_draw_offset = arrowWidth;

    PointF endpoint_control_point_top = new PointF(0, 0);
    endpoint_control_point_top.x = p1_upper_tail.x + lineWidth * endpoint_draw_offset * endpoint_draw.x;
    endpoint_control_point_top.y = p1_upper_tail.y + lineWidth * endpoint_draw_offset * endpoint_draw.y;
    
    PointF endpoint_control_point_bot = new PointF(0, 0);
    endpoint_control_point_bot.x = endpoint_control_point_top.x;
    endpoint_control_point_bot.y = -endpoint_control_point_top.y;

    PointF p6_bot_pt = new PointF(0, 0);
    p6_bot_pt.x = p6.x;
    p6_bot_pt.y = p3.y - vertOffset;

    PointF p6_top_pt = new PointF(0, 0);
    p6_top_pt.x = p6.x;
    p6_top_pt.y = p3.y + vertOffset;

    // Traces upper tail corner, upper head base, upper barb, tip, lower barb, lower head base and
    // lower tail corner, then the rounded cap back to the start.
    sp.moveTo(p1_upper_tail.x, p1_upper_tail.y);
    sp.cubicTo(end_vortex_control_point.x, end_vortex_control_point.y,
        p6_bot_pt.x, p6_bot_pt.y,  
        p9_trpt.x, p9_trpt.y);
    sp.lineTo(p10_upper_tail.x, p10_upper_tail.y);
    sp.lineTo(p5.x, p5.y);
    sp.lineTo(p10_lower_tail.x, p10_lower_tail.y);
    sp.lineTo(p9b.x, p9b.y);
    sp.cubicTo(p6_top_pt.x, p6_top_pt.y, start_vortex_control_point.x,
        start_vortex_control_point.y, p2_lower_tail.x, p2_lower_tail.y);
    sp.cubicTo(endpoint_control_point_bot.x, endpoint_control_point_bot.y,
        endpoint_control_point_top.x, endpoint_control_point_top.y,
        p1_upper_tail.x, p1_upper_tail.y);
    sp.close();

    // atan only covers -90..90 degrees, so 180 is added when the arrow points left: dx=-3, dy=3
    // gives -45+180=135. Near-vertical arrows skip the division and take 90 or 270.
    float angle = 0;
    if (Math.abs(x2 - x1) < 0.01) {
      if ((y2 - y1) >= 0) {
        angle = 90;
      } else {
        angle = 270;
      }
    } else {
      angle = (float) ((Math.atan((y2 - y1) / (x2 - x1))) * 180.0f / Math.PI);

      if ((x2 - x1) < 0) {
        angle += 180;
      }
    }

    // Rotation about the local origin comes first and translation second, so the tail lands on the
    // start point.
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    matrix.postTranslate(x1, y1);
    sp.transform(matrix);

    return sp.toString();
  }

  @Override
  public CanvasColor getColor() {
    return getFillColor().fromDaltetroDomColor();
  }

  @Override
  public Float getToolArrowSize() {
    if (extension == null) {
      return null;
    }

    // Caps the stored size at one fifth of the endpoint distance without changing the stored
    // value: a stored 10 with length 30 returns 6.
    final float toolArrowSize = (Float) extension.get(TOOL_ARROW_SIZE_KEY);
    DaltetroDomPoint startPoint = getStartPoint();
    DaltetroDomPoint endPoint = getEndPoint();

    float sp [] = {startPoint.getX(), startPoint.getY()};
    float ep [] = {endPoint.getX(), endPoint.getY()};

    double arrowLength = Math.sqrt( Math.pow(ep[X] - sp[X], 2) +
        Math.pow(ep[Y] - sp[Y], 2));

    Float divisor = 5f;

    if (arrowLength < (toolArrowSize * divisor)) {
      return (float) (arrowLength / divisor);
    }

    return toolArrowSize;
  }

  @Override
  public void setToolArrowSize(Float toolArrowSize) {
    extension.put(TOOL_ARROW_SIZE_KEY, toolArrowSize);
    // Before both endpoints exist the size is only stored.
    if (getStartPoint() != null && getEndPoint() != null) {
      setPath(computeArrowPath());
    }
  }

  public DaltetroDomArrowImpl(float x1, float y1, float x2, float y2,
      float arrowSize) {
    this();

    setStartPoint(new DaltetroDomPoint(x1, y1));
    setEndPoint(new DaltetroDomPoint(x2, y2));
    setToolArrowSize(arrowSize);

    setPath(computeArrowPath());
  }

}
