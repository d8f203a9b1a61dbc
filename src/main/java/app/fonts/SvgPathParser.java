/*
 * Turns the builder's own path text into drawable segments. Uppercase C reads three coordinate
 * pairs into a PathNodeBase; M and L read one point each, and Z or z closes the path. Each
 * parseFloat call consumes the next number, so pairs are taken as x then y.
 */
package app.fonts;

import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomPoint;

import java.util.LinkedList;
import java.util.List;

public class SvgPathParser extends PathBuilder{

	/**
	 * Parse current Path data 
	 * @return List of single path segments (close, line, move, curve)
	 */
	public List<PathSegment> parseSegments() {
		// The text is captured before reset(), and scanning restarts at index 0.
		String pathData = toString();
		reset();
		
		this.parseIndex = 0;
		
        if (pathData != null) {
            List<PathSegment> segments = new LinkedList<PathSegment>();
            final int pathDataLength = pathData.length();
            
            while(this.parseIndex < pathDataLength) {
            	// Spaces and commas between commands are skipped. A string of only separators
            	// yields an empty list.
            	while (this.parseIndex < pathDataLength && (pathData.charAt(this.parseIndex) == ' ' || pathData.charAt(this.parseIndex) == ',')){
            		this.parseIndex++;
            	}
            	
            	if (this.parseIndex >= pathDataLength)
            		break;
            	
            	char command = pathData.charAt(this.parseIndex++);
            	List<DaltetroDomPoint> currentSegmentPoints = new LinkedList<DaltetroDomPoint>();
            	
            	switch (command) {
				case 'C':
					currentSegmentPoints.add( new DaltetroDomPoint(parseFloat(pathData), parseFloat(pathData)) );
					currentSegmentPoints.add( new DaltetroDomPoint(parseFloat(pathData), parseFloat(pathData)) );
					currentSegmentPoints.add( new DaltetroDomPoint(parseFloat(pathData), parseFloat(pathData)) );
					
					segments.add( new PathNodeBase(currentSegmentPoints) );
					break;
					
				case 'Z':
				case 'z':
					segments.add( new ClosePathSegment() );
					break;
				
				case 'L':
					currentSegmentPoints.add( new DaltetroDomPoint(parseFloat(pathData), parseFloat(pathData)) );
					segments.add( new LineToSegment(currentSegmentPoints) );
					break;
					
				case 'M':
					currentSegmentPoints.add( new DaltetroDomPoint(parseFloat(pathData), parseFloat(pathData)) );
					segments.add( new MoveToSegment(currentSegmentPoints) );
					break;
					
				// Other characters, including lowercase m, l and c, add no segment. Their leftover
				// numbers are read one character at a time as commands and dropped.
				default:
					break;
				}
            }
            
            return segments;
        }
        // Null path text gives null, not an empty list, and PdfPageRenderer checks for it.
        return null;
    }
}
