/*
 * Splits the static coords table into three Segments when constructed; each record holds a start
 * value, a point count n, then n x,y pairs that StrokePath receives by offset.
 */
package app.curve;

import java.util.ArrayList;

public class ShapeTable
{
	static int[] coords = 
		new int[]{
			1, 3, 512, -298, 0, 585, -512, -298,
			2, 4, 512, 512, -512, 512, -512, -512, 512, -512,
			3, 32, 
			512, 0, 502, 100, 473, 196, 426, 284, 362, 362, 284, 426, 196, 473, 100, 502, 0, 512, -100, 502, -196, 473, 
			-284, 426, -362, 362, -426, 284, -473, 196, -502, 100, -512, 0, -502, -100, -473, -196, -426, -284, -362, 
			-362, -284, -426, -196, -473, -100, -502, 0, -512, 100, -502, 196, -473, 284, -426, 362, -362, 426, -284, 473,
			 -196, 502, -100
		};
	
	ArrayList<Segment> segments = new ArrayList<Segment>();
	
	ShapeTable()
	{
		int index = 0;
		// index steps by 2n+2, so the first record, with n of 3, moves it to 8.
		for(int i=0;i<3;++i)
		{
			Segment seg = new Segment();
			seg.start = coords[index];
			seg.points = new StrokePath(coords[index+1], coords, index+2, -1L);
			// skip the two header values and the point pairs
			index += 2 * coords[index+1] + 2;
			segments.add(seg);
		}
	}

}
