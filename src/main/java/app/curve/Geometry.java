/*
 * Integer geometry helpers, many in fixed point where 1024 means 1.0 and a shift by 10 removes the
 * scale. Points come as PathNode fields or as flat x,y int arrays; arrayDistance takes point
 * numbers, while rotateInArray, orientation and normalizedCross take raw offsets of an x value.
 */
package app.curve;

public class Geometry
{

	static long toFixed(double val)
	{
		return (long)(val * 1024);
	}

	/**
	 * Gives a/b in the same 1024 scale, e.g. 3 and 4 give 768.
	 */
	static long ratioFixed(long a, long b)
	{
		return (long)((a*1024.0)/b);
	}

	static long crossProduct(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy)
	{
		return (long)(bx-ax) * (dy-cy) - (long)(dx-cx) * (by-ay);
	}

	static double distance(int x1, int y1, int x2, int y2)
	{
		int dx = x2-x1;
		int dy = y2-y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static double pointDistance(PathNode a, PathNode b)
	{
		return distance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Half a unit is added, so (0,0) to (3,4) gives 5.5, which scaledArrayDistance turns into
	 * 5632.
	 */
	static double arrayDistance(int[] coords, int idx1, int idx2)
	{
		idx1 *= 2;
		idx2 *= 2;
		int dx = coords[idx1] - coords[idx2];
		int dy = coords[idx1+1] - coords[idx2+1];
		return Math.sqrt((dx * dx) + (dy * dy)) + 0.5;
	}

	static long squaredDistance(PathNode a, PathNode b)
	{
		long a1 = a.x-b.x;
		long a2 = a.y-b.y;
		return a1 * a1 + a2 * a2;
	}

	static long scaledArrayDistance(int[] coords, int idx1, int idx2)
	{
		return toFixed(arrayDistance(coords, idx1, idx2));
	}

	/**
	 * Swaps outer rows and moves inward, so count 3 and stride 2 turn {1,2,3,4,5,6} into
	 * {5,6,3,4,1,2}.
	 */
	static void reverseRows(int[] coords, int count, int stride)
	{
		int rowSize = (count-1) * stride;
		for(int i=0;i<rowSize;i+=stride)
		{
			for(int j=0;j<stride;++j)
			{
				int temp = coords[i + j];
				coords[i + j] = coords[rowSize + j];
				coords[rowSize + j] = temp;
			}
			rowSize -= stride;
		}
	}

	/**
	 * The factor named sin acts as the cosine: sin 1024 with cos 0 leaves the point in place, and
	 * sin 0 with cos 1024 turns offset (1,0) into (0,1).
	 */
	static void rotateAround(PathNode origin, PathNode point, long sin, long cos)
	{
		long dx = point.x - origin.x;
		long dy = point.y - origin.y;
		long rx = (sin * dx - cos * dy)>>10;
		long ry = (sin * dy + cos * dx)>>10;
		point.x = (int)(origin.x + rx);
		point.y = (int)(origin.y + ry);
	}

	static void rotateInArray(int ox, int oy, int[] coords, int idx, long sin, long cos)
	{
		long dx = coords[idx] - ox;
		long dy = coords[idx + 1] - oy;
		int rx = (int)(ox + ((sin * dx - cos * dy)>>10));
		int ry = (int)(oy + ((dy * sin + dx * cos)>>10));
		coords[idx] = rx;
		coords[idx + 1] = ry;
	}

	static void complexMultiply(int[] coords, int idx, double a, double b)
	{
		int rx = (int)(a * coords[idx] - b * coords[idx + 1]);
		int ry = (int)(b * coords[idx] + a * coords[idx + 1]);
		coords[idx] = rx;
		coords[idx + 1] = ry;
	}

	/**
	 * Sign of the cross product of A-B and C-B; a zero result maps to 1, so collinear points count
	 * as positive.
	 */
	static int orientation(int[] coords, int a, int b, int c)
	{
		int ab = coords[a] - coords[b];
		return (coords[c+1] - coords[b+1]) * ab - (coords[c] - coords[b]) * (coords[a+1] - coords[b+1]) < 0 ? -1 : 1;
	}

	/**
	 * dX is the dot product of A-B and C-B, so this gives their cosine when passed their lengths;
	 * a zero length gives 0.
	 */
	static double normalizedCross(int[] coords, int a, int b, int c, long aLen, long bLen)
	{
		int ba = coords[a] - coords[b];
		int bc = coords[c] - coords[b];
		int aAdjX = ba * bc;
		int ca = coords[c+1] - coords[b+1];
		int ab = coords[a+1] - coords[b+1];
		long dX = (ca * ab) + aAdjX;
		long divisor = aLen * bLen;
		if(divisor == 0)
			return 0;
		return ((double)dX) / divisor;
	}

	// stores |ab| and |ac| in ret[2] and ret[3], and the dot and cross
	// products of ab and ac divided by both lengths in ret[1] and ret[0]
	static boolean computeDotCross(double[] ret, PathNode a, PathNode b, PathNode c)
	{
		int ax = a.x;
		int ay = a.y;
		int bx = b.x;
		int by = b.y;
		int cx = c.x;
		int cy = c.y;
		long abx = bx - ax;
		long aby = by - ay;
		long acx = cx - ax;
		long acy = cy - ay;
		ret[2] = distance(bx, by, ax, ay);
		ret[3] = distance(cx, cy, ax, ay);
		double lengths = ret[2] * ret[3];
		boolean ok = false;
		// The product is under 1 only when a side has zero length; then ret[0] and ret[1] are left
		// as they were.
		if(!(Math.abs(lengths) < 1.0))
		{
			ret[1] = (aby * acy + abx * acx) / lengths;
			ret[0] = (abx * acy - acx * aby) / lengths;
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Clamps outside low..high, else blends in 128 steps: low 0, high 100, from 0, to 1000, value
	 * 25 gives dif 96 and a result of 250.
	 */
	static long interpolate(long low, long high, long from, long to, long value)
	{
		if(value <= low)
			return from;
		if(value >= high)
			return to;

		long dif = high - value;
		dif<<=7;
		dif/=(high-low);
		return ((to * (128 - dif)) + (from * dif))>>7;
	}

	/**
	 * Ceiling of log2, or -1 for a<=0; a shifts down to 1..3 while lost notes any dropped 1 bit,
	 * so 8 gives 3 and 12 gives 4.
	 */
	static long ceilLog2(long a)
	{
		if(a <= 0)
			return -1;
		int count;
		long lost = 0;
		for(count=0;a>3;a>>=1)
		{
			lost |= a & 1;
			count++;
		}
		if (a == 1)
            return count;
        if (a == 2 && lost == 0)
            return count + 1;
        return (count + 2);
	}

}
