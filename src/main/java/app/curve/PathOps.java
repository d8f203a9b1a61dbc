/*
 * Builds and checks PathNode chains in a CurveFitter's node list. Each node links back through
 * next with rank and cost and forward through alternate with altRank and altCost, and every link
 * is set from both ends. The builders scale a segment and rotate the resulting point around an end
 * with Geometry.rotateAround, using -cos for the mirrored side. tryFitArc tests a five-node fitter
 * for an arc and, on a match, has subdivideCurve replace its nodes.
 */
package app.curve;

public class PathOps
{

	/**
	 * With src null and at least five nodes in dst, dst loses its last five nodes and gains five,
	 * keeping its count; otherwise dst becomes all but src's last two nodes plus the five new
	 * ones. alt must be nonzero.
	 */
	static void subdivideCurve(CurveFitter src, CurveFitter dst, PathNode from, PathNode to, long alt, long main, long sin, long cos, boolean split)
	{
		PathNode last = null;
		if(src == null)
		{
			int size = dst.nodeCount();
			for (int i = size - 5; i < size; i++)
				dst.removeAt(dst.nodeCount() - 1);
		}
		else
		{
			dst.nodes.clear();
			int copyEnd = src.nodeCount() - 2;
			for (int i = 0; i < copyEnd; i++)
			{
				last = new PathNode();
				last.copyFrom(src.nodeAt(i));
				dst.nodes.add(last);
			}
		}

		PathNode head = new PathNode();
		head.x = from.x;
		head.y = from.y;
		dst.nodes.add(head);
		
		if(src != null && src.nodeCount() > 2)
		{
			head.next = last;
		}

		PathNode alternate = new PathNode();
		alternate.x = to.x;
		alternate.y = to.y;
		dst.nodes.add(alternate);

		head.alternate = alternate;
		head.altRank = 0;
		head.altCost = alt;

		alternate.next = head;
		alternate.rank = 0;
		alternate.cost = alt;

		// The pivot lies on to-from at main/alt of that segment's length from to: from (10,0), to
		// (0,0), main 5, alt 10 gives (5,0).
		int dx = from.x - to.x;
		int dy = from.y - to.y;
		dx = (int)(dx * main / alt);// scale 
		dy = (int)(dy * main / alt);// segment to target main cost
		dx = to.x + dx;
		dy = to.y + dy;

		PathNode pivot = new PathNode();
		pivot.x = dx;
		pivot.y = dy;
		dst.nodes.add(pivot);

		// Only the node moves, so dx and dy still hold the unrotated point for the mirrored node
		// below.
		Geometry.rotateAround(to, pivot, sin, cos);

		alternate.alternate = pivot;
		alternate.altRank = 0;
		alternate.altCost = main;

		pivot.next = alternate;
		pivot.rank = 0;
		pivot.cost = main;
		
		if(split)
		{
			PathNode interior = new PathNode();
			interior.x = dx;
			interior.y = dy;
			dst.nodes.add(interior);

			// Negating cos turns by the opposite angle, mirroring pivot across the line from to to
			// from.
			Geometry.rotateAround(to, interior, sin, -cos);

			pivot.alternate = interior;
			pivot.altRank = 0;
			pivot.altCost = main;

			interior.next = pivot;
			interior.rank = 0;
			interior.cost = main;
			
			PathNode iAlternate = new PathNode();
			iAlternate.x = to.x;
			iAlternate.y = to.y;
			dst.nodes.add(iAlternate);

			interior.alternate = iAlternate;
			interior.altRank = 0;
			interior.altCost = main;

			iAlternate.next = interior;
			iAlternate.rank = 0;
			iAlternate.cost = main;
		}
		else
		{
			PathNode iAlternate = new PathNode();
			iAlternate.x = to.x;
			iAlternate.y = to.y;
			dst.nodes.add(iAlternate);
			
			pivot.alternate = iAlternate;
			pivot.altRank = 0;
			pivot.altCost = main;

			iAlternate.next = pivot;
			iAlternate.rank = 0;
			iAlternate.cost = main;
			
			PathNode alternate2 = new PathNode();
			alternate2.x = dx;
			alternate2.y = dy;
			dst.nodes.add(alternate2);

			Geometry.rotateAround(to, alternate2, sin, -cos);

			iAlternate.alternate = alternate2;
			iAlternate.altRank = 0;
			iAlternate.altCost = main;

			alternate2.next = iAlternate;
			alternate2.rank = 0;
			alternate2.cost = main;
		}
	}

	/**
	 * Needs two or more src nodes and a nonzero alt; builds three nodes around src[0], a hook at
	 * src[0], then copies of src[1] onward.
	 */
	static void buildOffsetCurve(CurveFitter src, CurveFitter dst, long alt, long main, long sin, long cos, boolean split)
	{
		dst.nodes.clear();
		PathNode anchor = src.nodeAt(0);
		PathNode second = src.nodeAt(1);
		int dx = anchor.x - second.x;
		int dy = anchor.y - second.y;

		dx = (int)(dx * main / alt);
		dy = (int)(dy * main / alt);
		dx = anchor.x - dx;
		dy = anchor.y - dy;

		PathNode target;
		if(split)
		{
			PathNode a = new PathNode();
			a.x = anchor.x;
			a.y = anchor.y;
			dst.nodes.add(a);

			PathNode b = new PathNode();
			b.x = dx;
			b.y = dy;
			dst.nodes.add(b);

			a.alternate = b;
			a.altRank = 0;
			a.altCost = main;

			b.next = a;
			b.rank = 0;
			b.cost = main;
			
			Geometry.rotateAround(anchor, b, sin, cos);
			
			target = new PathNode();
			target.x = dx;
			target.y = dy;
			dst.nodes.add(target);
			
			b.alternate = target;
			b.altRank = 0;
			b.altCost = main;
			
			target.next = b;
			target.rank = 0;
			target.cost = main;
			
			Geometry.rotateAround(anchor, target, sin, -cos);
		}
		else 
		{
			PathNode a = new PathNode();
			a.x = dx;
			a.y = dy;
			dst.nodes.add(a);

			Geometry.rotateAround(anchor, a, sin, cos);

			PathNode b = new PathNode();
			b.x = anchor.x;
			b.y = anchor.y;
			dst.nodes.add(b);

			a.alternate = b;
			a.altRank = 0;
			a.altCost = main;

			b.next = a;
			b.rank = 0;
			b.cost = main;

			target = new PathNode();
			target.x = dx;
			target.y = dy;
			dst.nodes.add(target);

			b.alternate = target;
			b.altRank = 0;
			b.altCost = main;

			target.next = b;
			target.rank = 0;
			target.cost = main;

			Geometry.rotateAround(anchor, target, sin, -cos);
		}

		PathNode hook = new PathNode();
		hook.x = anchor.x;
		hook.y = anchor.y;
		dst.nodes.add(hook);

		target.alternate = hook;
		target.altRank = 0;
		target.altCost = main;

		hook.next = target;
		hook.rank = 0;
		hook.cost = main;

		PathNode tail = hook;
		// Starts at 1 because hook stands in for src[0].
		for(int i=1;i<src.nodeCount();++i)
		{
			PathNode source = src.nodeAt(i);
			PathNode filtered = new PathNode();
			filtered.copyFrom(source);
			filtered.next = tail;
			tail.alternate = filtered;
			dst.nodes.add(filtered);
			tail = filtered;
		}
	}

	/**
	 * Returns true when t and u lie strictly on the same side of line rs, and false if either is
	 * on it: r(0,0), s(10,0), t(0,1), u(5,2) give v2 10 and v1 20.
	 */
	static boolean crossesSegments(PathNode r, PathNode s, PathNode t, PathNode u)
	{
		int x1 = r.x;
		int y1 = r.y;
		int x2 = s.x;
		int y2 = s.y;
		int x3 = t.x;
		int y3 = t.y;
		int x4 = u.x;
		int y4 = u.y;
		long v1 = (x2 - x1) * (y4 - y1) - (x4 - x1) * (y2 - y1);
		long v2 = (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
		if ( v2 > 0 && v1 > 0 )
			return true;
		if ( v2 < 0 && v1 < 0 )
			return true;
		return false;
	}

	static boolean tryFitArc(CurveFitter fitter)
	{
		double[] res1 = new double[4];
		double[] res2 = new double[4];

		// With exactly five nodes, temp1 through t are nodes 0 to 4.
		int count = fitter.nodeCount();
		if(count != 5)
			return false;

		for(int i=0;i<2;++i)
		{
			PathNode temp1 = fitter.nodeAt(count - 5);
			
			PathNode temp2 = fitter.nodeAt(count - 4);

			if(temp1 == null || temp2 == null)
				return false;


			PathNode r = fitter.nodeAt(count - 3);
			PathNode s = fitter.nodeAt(count - 2);
			PathNode t = fitter.nodeAt(count - 1);
			long min = 0;
			long max = 0;

			if(i==0)
			{
				min = r.altCost;
				max = t.cost;
			}
			else 
			{
				min = r.cost;
				max = s.altCost;

				// second pass tries the last two nodes in reverse order
				PathNode swap = t;
				t = s;
				s = swap;
			}

			if(r == null || s == null)
				return false;

			if(crossesSegments(temp1, temp2, r, t))
				continue;

			long interval = Geometry.toFixed(Geometry.distance(temp2.x, temp2.y, s.x, s.y));

			long preliminary = Geometry.toFixed(Geometry.distance(temp2.x, temp2.y, temp1.x, temp1.y));

			// Lengths are 1024-scaled here. Node 1 must lie within three quarters of each limit
			// from s, and at least each limit away from node 0.
			if(preliminary == 0 || interval > min * 3/4 || interval > 3 * max/4 || preliminary < min || preliminary < max)
				continue;

			// Both calls measure from s toward node 0, first against r and then against t; d1 and
			// e1 are cosines, d2 and e2 are sines, and the rest are lengths.
			if(!Geometry.computeDotCross(res1, s, temp1, r))
				continue;
			if(!Geometry.computeDotCross(res2, s, temp1, t))
				continue;

			long d1 = Geometry.toFixed(res1[1]);
			long d2 = Geometry.toFixed(res1[0]);
			long d3 = Geometry.toFixed(res1[3]);

			long e1 = Geometry.toFixed(res2[1]);
			long e2 = Geometry.toFixed(res2[0]);
			long e3 = Geometry.toFixed(res2[2]);
			long e4 = Geometry.toFixed(res2[3]);

			// Rejects the pass unless both cosines are at least 0.125 and r and t are not strictly
			// on the same side of line s-node 0. The two lengths must also be within a factor
			// under 3 by integer division (3000 against 1000 fails), and the cosines within 0.5 of
			// each other.
			if(d1 < 128 || e1 < 128)
				continue;
			if(d2*e2 > 0)
				continue;
			if(d3/e4 > 2)
				continue;
			if(e4/d3 > 2)
				continue;
			if(Math.abs(d1 - e1) > 512)
				continue;

			// Since + binds before >>, mDot is the mean cosine and mCross the mean length; sMath
			// is the matching sine, so mDot 512 gives 886.
			long mDot = d1+e1>>1;
			long mCross = d3+e4>>1;
			long sMath = (long)Math.sqrt((1024 * 1024) - (mDot*mDot));
			// mDot goes in the sin slot, which rotateAround uses as the cosine; the pivot lands at
			// the mean distance from s toward node 0, turned by the angle whose cosine is mDot.
			subdivideCurve(null, fitter, temp1, s, e3, mCross, mDot, sMath, false);
			fitter.tag = 4;
			fitter.image = "ARR1_"+((i==0)?'1':'2');
			return true;
		}
		// Returns false when neither pass matched.
		return false;
	}
	
}
