/*
 * Turns a polyline of interleaved x,y coordinates into a chain of cubic Bezier segments and
 * returns them as a PathBuilder. buildPath first marks corners where the direction turns by more
 * than 90 degrees over a window of about half the point size. Between each pair of consecutive
 * corners it low-pass filters the interior points in place. It then hands that run to fitCurve
 * with unit end tangents. fitCurve fits one cubic by least squares, refines it, and recursively
 * splits at the worst point until every piece is within tolerance, appending segments in path
 * order.
 */
package curve;

import android.graphics.PointF;

import app.path.PathBuilder;

import java.util.ArrayList;

public class PathSmoother {
	/**
	 * Interleaved x,y coordinates for pointCount points; buildPath smooths them in place, so a
	 * second call works on already-smoothed values.
	 */
	float[] points;
	/**
	 * A point is filtered in every pass whose level is below its depth; endpoints keep the default
	 * 0, so they are never moved.
	 */
	int[] depths;
	int pointCount;
	/**
	 * Marks where a fitted run must begin or end; both endpoints are always corners.
	 */
	boolean[] corners;
	/**
	 * Arc length on each side of a point over which buildPath measures its turning angle.
	 */
	private float spacing = 10f;
	/**
	 * Maximum allowed distance between a fitted curve and its points; fitCurve receives its
	 * square.
	 */
	private float tolerance = 1.5f;
	class BezierSegment {
		@Override
		public String toString() {
			return "Bezier=("+startX+","+startY+"),("+controlPoint1X+","+controlPoint1Y+"),("+controlPoint2X+","+controlPoint2Y+"),("+endX+","+endY+")";
		}

		float startX,startY;
		float controlPoint1X,controlPoint1Y;
		float controlPoint2X,controlPoint2Y;
		float endX,endY;


		public BezierSegment(float startX, float startY, float controlPoint1X, float controlPoint1Y,
												 float controlPoint2X, float controlPoint2Y,
												 float endX, float endY) {
			this.startX = startX;
			this.startY = startY;
			this.controlPoint1X = controlPoint1X;
			this.controlPoint1Y = controlPoint1Y;
			this.controlPoint2X = controlPoint2X;
			this.controlPoint2Y = controlPoint2Y;
			this.endX = endX;
			this.endY = endY;
		}

		/**
		 * Bernstein form of the cubic; at t = 0.5 the weights are 0.125, 0.375, 0.375, 0.125.
		 */
		void evaluate(double t, PointF outputPoint)
		{
			double t2 = 1 - t, t3 = t2 * t2 * 3 * t, t1 = t * t * t;
			double mt2 = t2 * 3 * (t * t), t0 = t2 * t2 * t2;

			outputPoint.set(
				(float) (
					t0 * startX
					+ t3 * controlPoint1X
					+ mt2 * controlPoint2X
					+ t1 * endX
					),
				(float) (
					t0 * startY
					+ t3 * controlPoint1Y
					+ mt2 * controlPoint2Y
					+ t1 * endY
					)
			);
		}
	}

	/**
	 * Copies 2*length floats starting at float offset start, so coordinates must hold at least
	 * start + 2*length values. For pointSize 20, spacing becomes 10 and tolerance sqrt(20/5) = 2.
	 */
	public PathSmoother(float[] coordinates, int start, int length,float pointSize)
	{
		this.points = new float[length * 2];
		for (int i = 0; i<points.length; i++)
		{
			points[i] = coordinates[start+i];
		}
		pointCount = length;
		corners = new boolean[pointCount];
		depths = new int[pointCount];

		spacing = pointSize/2;
		tolerance = (float) Math.sqrt(pointSize/5.0);
	}

	public PathBuilder buildPath() {
		if (pointCount == 0)
			return new PathBuilder();
		// Index i describes the step from point i-1 to point i; index 0 stays zero because no step
		// ends at the first point.
		float[] ux = new float[pointCount],uy=new float[pointCount],dist = new float[pointCount];
		ux[0] = 0; uy[0] = 0;
		for (int i= 1;i<pointCount;i++)
		{
			ux[i] = points[i*2] - points[(i-1)*2];
			uy[i] = points[i*2+1] - points[(i-1)*2+1];
			dist[i] = (float) Math.sqrt(ux[i]*ux[i]+uy[i]*uy[i]);
			corners[i] = false;
		}
		corners[0] = true; corners[pointCount-1]=true;
		double maxAngle = 0;int angleTip=-1;
		// Sums steps backward and forward from each interior point until each side covers spacing,
		// then takes the angle between the two sums: 0 degrees for a straight line, 180 for a
		// reversal.
		for (int i = 1; i < pointCount-1; i++) {
			float dx1 = 0, dy1 = 0;
			double lenForward = 0;
			int j = i;
			for (; j >= 1; j--) {
				lenForward += dist[j];
				dx1 += ux[j];dy1+=uy[j];
				if (lenForward >= spacing) break;
			}
			// not enough length before this point
			if (j<=0) continue;
			float dx2 = 0, dy2 = 0;
			double lenBackward = 0;
			for (j = i+1; j < pointCount; j++) {
				lenBackward+=dist[j];
				dx2 += ux[j];dy2 += uy[j];
				if (lenBackward >= spacing) break;
			}
			// not enough length after this point
			if (j>=pointCount) continue;
			// If either sum cancels to zero length, the angle is NaN, fails the test below and
			// counts as a non-sharp point.
			double x=Math.sqrt(dx1*dx1+dy1*dy1)*Math.sqrt(dx2*dx2+dy2*dy2);
			double angle = Math.acos((dx1*dx2+dy1*dy2)/x)/Math.PI*180;
			// Consecutive sharp points form a run, and only the point in it with the largest angle
			// becomes a corner, once a non-sharp point ends the run.
			if (angle> 90 )
			{
				if (angle > maxAngle)	{
					maxAngle = angle;angleTip = i;
				}
			}
			else
			{
				if (angleTip != -1) {
					corners[angleTip] = true;
					angleTip = -1;
				}
				maxAngle =0;
			}
		}
		maxLevel =0;
		for (int i =1;i<pointCount-1;++i) { depths[i] =4;
			if (depths[i] > maxLevel ) maxLevel = depths[i];}
		ArrayList<BezierSegment> segments = new ArrayList<BezierSegment>();
		int i = 0;
		// Each stretch from corner i to the next corner p2 is smoothed and fitted on its own, so
		// corners stay sharp.
		do {
			if (corners[i]) {
				int p2 = i+1;
				while (p2 < pointCount && !corners[p2])
					p2++;
				if (p2 == pointCount) p2--;
				if (p2-i>2) // do not smooth line
				{
					// Each pass sets a point to half itself plus a quarter of each neighbour, with
					// firstX/firstY holding the previous point's pre-pass value. With x = 0, 4, 0,
					// 0 between corners, one pass gives 0, 2, 1, 0.
					for (int level = 4; level >0; level --)
					{
						float firstX = points[i*2]; float firstY = points[i*2+1];
						for (int j=i+1; j < p2; j++)
						{
							if (depths[j] > level) {
								float oldX = points[j*2]; float oldY = points[j*2+1];
								points[j*2] = points[j*2]*0.5f  + firstX*0.25f + points[(j+1)*2]*0.25f;
								points[j*2+1] = points[j*2+1]*0.5f + firstY*0.25f + points[(j+1)*2+1]*0.25f;
								firstX = oldX ; firstY = oldY;
							}
						}
					}
				}
				// leftTangent points from the corner toward the next point, and rightTangent from
				// p2 back toward the previous one. With a single point, p2 equals i and both
				// tangents stay zero.
				PointF leftTangent = new PointF();
				PointF rightTangent = new PointF();
				if (p2-i>=1) {
					leftTangent.set(points[(i+1)*2]-points[i*2], points[(i+1)*2+1]-points[i*2+1]);
					normalize(leftTangent);
					rightTangent.set(points[(p2-1)*2]-points[p2*2], points[(p2-1)*2+1]-points[p2*2+1]);
					normalize(rightTangent);
				}
				fitCurve(segments,points,i,p2,leftTangent,rightTangent,tolerance*tolerance, 0);
			i = p2;
			}
			else
				i++;
		} while (i<pointCount-1);
		// Each later point is joined by two quadratic pieces meeting at the midpoint of the step.
		if (segments.isEmpty())
		{
			PathBuilder pb = new PathBuilder(2,pointCount*4);
			float lastX = 0,lastY=0;
			boolean first = true;
			// if there is only one point, we need to draw a very small line
			for (int k = 0 ; k < pointCount;k++) {
				float x = points[k * 2];
				float y = points[k * 2 + 1];
				if (first) {
					pb.moveTo(x, y);
					pb.lineTo(x + 0.01f, y);
					pb.lineTo(x, y);
					lastX = x;lastY=y;
					first = false;
				} else {
					float x1 = (lastX+x)/2, y1 = (lastY+y)/2;
					pb.quadTo(lastX,lastY,x1,y1);
					pb.quadTo(x1,y1,x,y);
					lastX = x;lastY=y;
				}
			}
			return pb;
		}
		else
		{
			// Each segment starts where the previous one ended, so only the first needs a moveTo.
			PathBuilder pb = new PathBuilder(2,segments.size()*3+2);
			{
				boolean first=true;
				for (BezierSegment segment: segments)
				{
					if (first)
					{
						pb.moveTo(segment.startX,segment.startY);
						first=false;
					}
					pb.cubicTo(segment.controlPoint1X,segment.controlPoint1Y,
							segment.controlPoint2X,segment.controlPoint2Y,
							segment.endX,segment.endY);
				}
			}
			return pb;
		}
	}

	/**
	 * A zero vector stays zero instead of becoming NaN.
	 */
	void normalize(PointF v) {
		float x = v.x, y = v.y;
		double len = x * x + y * y;
		if (len > 0.0) {
			len = 1 / Math.sqrt(len);
			v.x = (float) (v.x*len); v.y=(float)(v.y*len);
		} else {
			v.x = 0; v.y = 0;
		}
	}

	/**
	 * Appends cubics covering points start to end inclusive, with control points placed along
	 * leftTangent from the start and along rightTangent from the end. The tolerance here is
	 * compared directly with distances.
	 */
	void fitCurve(ArrayList<BezierSegment> segments, float[] points, int start, int end,PointF leftTangent, PointF rightTangent, float tolerance, int level) {
		// With two points, each control point sits a third of the chord along its tangent; a chord
		// of 9 gives 3.
		if (end-start<2) { // 2 coordinates
			double deltaX = points[end*2]-points[start*2];
			double deltaY = points[end*2+1]-points[start*2+1];
			double dist = (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY)/3;
			segments.add(new BezierSegment(
					points[start*2],points[start*2+1],
					(float)(points[start*2] + leftTangent.x * dist),(float)(points[start*2+1] + leftTangent.y*dist),
					(float)(points[end*2] + rightTangent.x*dist),(float)(points[end*2+1]+rightTangent.y*dist),
					points[end*2],points[end*2+1]));
			return;
		}
		// Chord-length parameters, so points at cumulative lengths 0, 1 and 3 get u values 0, 1/3
		// and 1.
		double[] u = new double[end-start+1];
		u[0] = 0;
		for (int i = start+1; i <= end; i++) {
			u[i-start] = u[i-start-1] + Math.sqrt((points[i*2]-points[(i-1)*2])*(points[i*2]-points[(i-1)*2]) +(points[i*2+1]-points[(i-1)*2+1])*(points[i*2+1]-points[(i-1)*2+1]));
		}
		double lastU = u[end-start];
		// Coincident points give lastU 0; the parameters then stay 0 rather than becoming NaN.
		for (int i = start+1; i <= end && lastU > 0; i++) {
			u[i-start] /= lastU;
		}
		int[] splitPoint=new int[1];
		for (int iteration = 0;
				iteration < 10 ;
				iteration++) {
			// Normal equations for the two tangent lengths: C1, C2 and C3 form the matrix, and X1
			// and X2 the right side. Both use each point's offset from the curve whose control
			// points sit on the endpoints.
			double C1=0,C2=0,C3=0;
			double X1=0,X2=0;
			for (int i = start; i <= end; i++)
			{
				double t = (1-u[i-start]), t2 = t * t, t1 = u[i-start] * u[i-start];
				double B0 = t * t2;
				double B1 = t2 * u[i-start] * 3;
				double B2 = t * t1 * 3;
				double B3 = t1 * u[i-start];
				double A1x = B1*leftTangent.x, A1y=B1*leftTangent.y;
				double A2x=B2*rightTangent.x; double A2y=B2*rightTangent.y;
				C1 += A1x*A1x+A1y*A1y;
				C2 += A1x*A2x+A1y*A2y;
				C3 += A2x*A2x+A2y*A2y;
				double dx = points[i*2] - (points[end*2]*(B2+B3) + points[start*2]*(B0+B1));
				double dy = points[i*2+1] - (points[end*2+1]*(B2+B3) + points[start*2+1]*(B0+B1));
				X1 += A1x*dx+A1y*dy;
				X2 += A2x*dx+A2y*dy;
			}
			// Solved by Cramer's rule, and a near-singular matrix falls back to one shared length
			// or zero.
			double det_C0C1 = C1 * C3 - C2 * C2;
			double det_C0X = C1 * X2 - C2 * X1;
			double det_X_C1 = C3 * X1 - C2 * X2;
			double alpha_l, alpha_r;
			if (det_C0C1 < 1.0e-6 && det_C0C1 > -1.0e-6) {
				double c = C1 + C2;
				if (c > 1.0e-6 || c < -1.0e-6)
					alpha_l = alpha_r = X1 / c;
				else {
					c = C2 + C3;
					if (c > 1.0e-6 || c < -1.0e-6)
						alpha_l = alpha_r = X2 / c;
					else
						alpha_l = alpha_r = 0.0;
				}
			} else {
				alpha_l = det_X_C1 / det_C0C1;
				alpha_r = det_C0X / det_C0C1;
			}
			// A tiny or negative length would put a control point on or behind its endpoint.
			if (alpha_l < 1.0e-6 || alpha_r < 1.0e-6)
			{
				double dist = (float)Math.sqrt((points[end*2]-points[start*2])*(points[end*2]-points[start*2])+(points[end*2+1]-points[start*2+1])*(points[end*2+1]-points[start*2+1]))/3;
				alpha_l = alpha_r = dist;
			}
			BezierSegment bezier = new BezierSegment(points[start*2],points[start*2+1],(float)(points[start*2] + leftTangent.x * alpha_l),(float)(points[start*2+1] + leftTangent.y*alpha_l),
				(float)(points[end*2] + rightTangent.x*alpha_r),(float)(points[end*2+1]+rightTangent.y*alpha_r),points[end*2],points[end*2+1]);
			double epsilon = tolerance;
			// splitPoint ends at the interior point with the largest error, whenever any error is
			// above zero.
			splitPoint[0] = (end-start+1)/ 2 ;
			double maxError = 0;
			PointF pt = new PointF();
			for (int i = start+1; i < end; i++)
			{
				bezier.evaluate(u[i-start], pt);
				float dx = pt.x - points[i*2]; float dy = pt.y - points[i*2+1];
				double distance = Math.sqrt(dx*dx+dy*dy);
				if (distance > maxError)
				{
					splitPoint[0] = i;
					maxError = distance;
				}
			}
			if ((float) maxError <= epsilon)
				{
					segments.add(bezier);
					return;
				}
			// Errors this large are not refined; the loop exits and the run is split.
			if ((float) maxError> epsilon*10) break;
			{
				BezierSegment bezPrime = bezier;
				// These are the control points of the first and second derivative curves, which
				// the Newton step uses.
				double p1x = (bezPrime.controlPoint1X - bezPrime.startX) * 3.0;
				double p1y=(bezPrime.controlPoint1Y - bezPrime.startY) * 3.0;
				double p2x=(bezPrime.controlPoint2X - bezPrime.controlPoint1X) * 3.0;
				double p2y=(bezPrime.controlPoint2Y - bezPrime.controlPoint1Y) * 3.0;
				double p3x=(bezPrime.endX - bezPrime.controlPoint2X) * 3.0;
				double p3y=(bezPrime.endY - bezPrime.controlPoint2Y) * 3.0;
				double p2_x=(p2x - p1x) * 2;
				double p2_y=(p2y - p1y) * 2;
				double p3_x=(p3x - p2x) * 2;
				double p3_y=(p3y - p2y) * 2;
				// Newton-Raphson step to improve each point's parameter
				for (int i = start; i <= end; i++)
				{
					float px = points[i*2], py=points[i*2+1];
					{
						// t moves by (Q-P)·Q' over |Q'|^2 + (Q-P)·Q'', and is unchanged when that
						// denominator is near zero.
						double t = u[i-start], t1 = (1 - u[i-start]), t2 = (1 - u[i-start]) * (1-u[i-start]);
						double t3 = u[i-start] * u[i-start], t4 = u[i-start] * (1 -u[i-start]) * 2;
    				PointF curvePoint = new PointF();
    				bezier.evaluate(t,curvePoint);
    				double qx = t2 * p1x + t4 * p2x + t3 * p3x;
    				double qy = t2 * p1y + t4 * p2y + t3 * p3y;
						{
							double q2x = t1 * p2_x + t * p3_x;
							double q2y = t1 * p2_y + t * p3_y;
							double numerator = (curvePoint.x-px)*qx+(curvePoint.y-py)*qy;
							double denominator = qx * qx + qy * qy
								+ (curvePoint.x - px) * q2x
								+ (curvePoint.y - py) * q2y;
							if (denominator >  1.0e-8 || denominator < -1.0e-8)
							{
								t-=numerator/denominator;
							}
							u[i-start]=t;
						}
					}
				}
				// Restores first u to 0 and last to 1 after the Newton steps moved them.
				double U1 = u[0], Un = u[end-start];
				for (int i = 0; i <= end-start; i++)
				{
					u[i]=(u[i] -U1) / (Un - U1);
				}
			}
		}
		{
			// The joint tangent averages the unit directions into and out of the split point and
			// points backward along the path. The left half ends on it and the right half starts
			// on its negation, so the two halves meet with collinear tangents. Each half is
			// shorter than the run, so recursion ends at two-point runs at the latest.
			PointF tCenter = new PointF(points[(splitPoint[0]-1)*2]-points[splitPoint[0]*2],points[(splitPoint[0]-1)*2+1]-points[splitPoint[0]*2+1]);
			PointF tCenter2 = new PointF(points[splitPoint[0]*2]-points[(splitPoint[0]+1)*2],points[splitPoint[0]*2+1]-points[(splitPoint[0]+1)*2+1]);
			normalize(tCenter);
			normalize(tCenter2);
			tCenter.x=tCenter.x+tCenter2.x; tCenter.y=tCenter.y+tCenter2.y;
			normalize(tCenter);
			fitCurve(segments,points, start, splitPoint[0], leftTangent, tCenter, tolerance, level+1);
			tCenter.x = tCenter.x*-1; tCenter.y = tCenter.y*-1;
			fitCurve(segments, points,splitPoint[0], end, tCenter, rightTangent, tolerance, level+1);
		}
	}
	/**
	 * Largest depth among interior points, set by buildPath.
	 */
	int maxLevel;
}
