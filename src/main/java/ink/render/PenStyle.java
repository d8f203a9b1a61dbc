/*
 * Default pen settings: a size-3 round brush and opaque red.
 */
package ink.render;

import app.render.Brush;
import app.render.RoundBrush;

public class PenStyle {

	public Brush paint;
	public int color;

	public PenStyle(){
	    this.paint = RoundBrush.forSize( 3 );
	    this.color = 0xFFFF0000;
	}

}
