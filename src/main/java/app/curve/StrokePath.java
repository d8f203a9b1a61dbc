/*
 * Stores a stroke as a flat x,y int array, with the arc length up to each point and a bounding
 * box, and scores candidate segments between point indices. The constructor fills points,
 * cumulative and bounds together and drops any point that repeats the previous one, so count can
 * be smaller than the input count. The cost methods index points as point number times two.
 * averageDeviation writes segmentLength and maxDeviation as side results, and segmentCost and
 * splitCost read them, so those fields hold only the values from the most recent call.
 */
package app.curve;


public class StrokePath
{
    Bounds  bounds;
    int     count;
    int[]   points;
    long    lastLength;
    /**
     * Arc length from the first kept point to each kept point, in units of about 1024 per
     * coordinate unit; entry 0 is always 0.
     */
    long[]  cumulative;
    /**
     * Side results of averageDeviation, reset at the start of every call.
     */
    double  segmentLength;
    double  maxDeviation;

    StrokePath()
    {
        bounds = new Bounds();
    }

    /**
     * Returns the dot product of the vectors from b to a and from b to c, plus 2048, divided by
     * both arm lengths from Geometry.arrayDistance. When scratch is given, it also receives the
     * two lengths and the score.
     */
    double angleCost(int a, int b, int c, CurveFitter.Scratch scratch)
    {
        int i1 = a * 2;
        int i2 = b * 2;
        int i3 = c * 2;

        int x1 = points[i1] - points[i2];
        int x2 = points[i3] - points[i2];
        int y1 = points[i1 + 1] - points[i2 + 1];

        long cross = (points[i3 + 1] - points[i2 + 1]) * y1 + x2 * x1 + 2048;

        double leftLength = Geometry.arrayDistance(points, a, b);
        double rightLength = Geometry.arrayDistance(points, b, c);

        double score = (double)((cross / leftLength) / rightLength);
        if (scratch != null)
        {
            scratch.leftScore  = leftLength;
            scratch.rightScore = rightLength;
            scratch.splitScore = score;
        }
        return score;
    }

    /**
     * For the spans a..b and c..a it computes (span^2 >> 10) / squared chord. A straight run
     * scores about 1024 per side, because a span is about 1024 times its distance. A zero chord
     * with a nonzero span costs Integer.MAX_VALUE, and a zero chord with a zero span costs 1024.
     */
    long turnCost(int a, int b, int c)
    {
        long distA = squaredDistance(b, a);
        long distB = squaredDistance(a, c);

        long cumulativeA = cumulativeSpan(a, b);
        cumulativeA = (cumulativeA * cumulativeA) >> 10;

        long cumulativeB = cumulativeSpan(c, a);
        cumulativeB = (cumulativeB * cumulativeB) >> 10;

        long costA = 1024;
        if (distA != 0)
            costA = cumulativeA / distA;
        else if (cumulativeA != 0)
            costA = Integer.MAX_VALUE;

        long costB = 1024;
        if (distB != 0)
            costB = cumulativeB / distB;
        else if (cumulativeB != 0)
            costB = Integer.MAX_VALUE;

        return costA + costB;
    }

    /**
     * Measures each point from start to end against the segment (sx,sy)-(ex,ey). It uses the
     * perpendicular distance when the point projects onto the segment, and otherwise the distance
     * to the nearer endpoint. Returns the mean, sets maxDeviation to the largest distance and sets
     * segmentLength to the line length.
     */
    double averageDeviation(int sx, int sy, int ex, int ey, int start, int end)
    {
        maxDeviation   = 0.0;
        segmentLength  = 0.0;

        int count = end - start + 1;
        if (count < 1)
            return 0.0;

        int dx = sx - ex;
        int dy = sy - ey;

        double lineLength = Math.sqrt(dx * dx + dy * dy);
        // Lines shorter than one unit count as no deviation, and segmentLength stays 0.
        if (lineLength < 1.0)
            return 0.0;

        segmentLength = lineLength;

        int limit = end * 2;
        int i     = start * 2;

        double dirX = (ex - sx) / lineLength;
        double dirY = (ey - sy) / lineLength;

        double total   = 0.0;
        double maxErr  = 0.0;

        long originX = sx;
        long originY = sy;

        do
        {
            long relX = points[i    ] - originX;
            long relY = points[i + 1] - originY;

            // Whatever the names say, along holds the signed perpendicular offset from the line
            // and perp holds the position projected onto it.
            double along = dirX * relY + (-dirY * relX);
            double perp  = dirY * relY + ( dirX * relX);

            if (along < 0.0)
                along = -along;

            // The projection falls before the start, so the straight distance to the start point
            // is used.
            if (perp < 0.0)
            {
                perp = perp * perp;
                along = along * along;
                along = Math.sqrt(perp + along);
            }
            else if (perp > lineLength)
            {
                // Past the end, the overshoot combines with the offset. On line (0,0)-(10,0),
                // point (13,4) has overshoot 3 and offset 4, giving 5.
                perp -= lineLength;
                perp = perp * perp;
                along = along * along;
                along = Math.sqrt(perp + along);
            }

            if (maxErr < along)
                maxErr = along;

            total += along;
            i += 2;
        }
        while (i <= limit);

        maxDeviation = maxErr;
        // count includes both end points, so the mean covers end - start + 1 points.
        return total / count;
    }

    double segmentCost(int start, int end)
    {
        // Out-of-range indices return 0.0 without calling averageDeviation, so segmentLength and
        // maxDeviation keep their earlier values.
        if ( start < 0 || start >= count || end < 0 || end >= count )
            return 0.0;

        int i1 = start * 2;
        int i2 = end   * 2;
        return averageDeviation(
            points[i1],
            points[i1 + 1],
            points[i2],
            points[i2 + 1],
            start,
            end);
    }

    long squaredDistance(int a, int b)
    {
        int i1 = a * 2;
        int i2 = b * 2;
        long dx = points[i1] - points[i2];
        long dy = points[i1 + 1] - points[i2 + 1];
        return ( dx * dx ) + ( dy * dy );
    }

    /**
     * Arc length between two kept points in the units of cumulative; the result is negative when b
     * comes before a.
     */
    long cumulativeSpan(int a, int b)
    {
        return cumulative[b] - cumulative[a];
    }

    int maxExtent()
    {
        int width  = bounds.maxX - bounds.minX;
        int height = bounds.maxY - bounds.minY;
        return ( width <= height ) ? height : width;
    }

    /**
     * Writes a length to limits[0] and returns a cost. It returns -1 for fewer than two points and
     * 0 for two adjacent points. It returns 100 when the ends coincide, leaving limits untouched.
     * Otherwise it returns the truncated maximum deviation, with the chord length in limits[0].
     */
    int splitCost(int start, int end, double[] limits)
    {
        int count = end - start + 1;
        int i1 = start * 2;
        int i2 = end   * 2;

        if ( count < 2 )
            return -1;

        if ( count == 2 )
        {
            limits[0] = Geometry.scaledArrayDistance( points, start, end );
            return 0;
        }

        if ( points[i1    ] == points[i2    ] &&
             points[i1 + 1] == points[i2 + 1] )
            return 100;

        // Called for its side effect on segmentLength and maxDeviation; the mean it returns is
        // discarded.
        segmentCost( start, end );
        limits[0] = segmentLength;

        return (int)maxDeviation;
    }

    /**
     * Scores how far the points stray from chord a..b. It fits a least-squares line through their
     * along/across coordinates and takes the residual spread times 3/7. It adds 2 for each side
     * switch past the third. It returns 0 for a zero-length chord and -1 when the fit cannot be
     * made.
     */
    int pathScore(int a, int b)
    {
        int i1 = a * 2;
        int i2 = b * 2;

        int startX = points[i1];
        int startY = points[i1 + 1];
        int endX   = points[i2];
        int endY   = points[i2 + 1];

        int dx = endX - startX;
        int dy = endY - startY;

        int chord = (int)Math.sqrt( dx * dx + dy * dy );
        if (chord == 0)
            return 0;

        int ux = (int)((dx * 1024.0) / chord);
        int uy = (int)((dy * 1024.0) / chord);

        // A side switch counts only when the across offset moves at least this far, and the
        // threshold is never below 3.
        int threshold = (int)Math.max( Geometry.ratioFixed( 3, chord ), 3 );
        int signum = 0;
        long lastOffset = 0;
        int turnCount = 0;

        long sumX2 = 0;
        long sumXSide = 0;
        long sumYSide = 0;
        long sumYAbs  = 0;
        long sumY2    = 0;

        // Point a would add only zeros to every sum, so skipping it leaves the sums unchanged,
        // while count below still includes it.
        i1 += 2;
        while (i1 <= i2)
        {
            int px = points[i1];
            int py = points[i1 + 1];

            long relX = (long) px - startX;
            long relY = (long) py - startY;

            long part1 = ux * relX;
            long part2 = uy * relY;
            // Both coordinates are scaled so the chord length maps to 1024. For chord
            // (0,0)-(100,0), point (50,10) gives along 512 and across 102.
            long alongChord = (part2 + part1) / chord;

            long part3 = ux * relY;
            long part4 = uy * relX;
            long acrossChord = (part3 - part4) / chord;

            sumX2 = sumX2 + alongChord * alongChord;
            sumXSide = sumXSide + alongChord;
            sumYSide = sumYSide + alongChord * acrossChord;
            sumYAbs = sumYAbs + acrossChord;
            sumY2 = sumY2 + acrossChord * acrossChord;

            // lastOffset follows the offset while the direction holds. A reversal counts only once
            // the offset moves threshold away from that extreme. The first move is measured from
            // 0.
            int nextSide = (acrossChord >= lastOffset) ? 1 : -1;

            if (nextSide == signum)
            {
                lastOffset = acrossChord;
            }

            if ((nextSide != signum) && (Math.abs(acrossChord - lastOffset) >= threshold))
            {
                turnCount += 1;
                signum = nextSide;
                lastOffset = acrossChord;
            }

            i1 += 2;
        }

        long count = b - a + 1;
        // This is Sxx - (Sx/n)*Sx with integer division; zero leaves no slope to fit, so -1 is
        // returned.
        long varianceTerm = sumX2 - (sumXSide / count) * sumXSide;

        if (varianceTerm == 0)
            return -1;

        long avgY2 = sumY2 / count;
        long avgY = sumYAbs / count;
        long crossTerm = sumYSide - avgY * sumXSide;

        double slopeRatio = (double)(crossTerm / (double)varianceTerm);

        // This is the variance of the across values minus the part explained by the fitted slope.
        long varianceResidual = avgY2 - avgY * avgY;
        varianceResidual = varianceResidual - (long)((crossTerm / count) * slopeRatio);

        if (varianceResidual < 0)
            return -1;

        double score = Math.sqrt( varianceResidual ) * 3.0 / (double)7;
        int score_i = (int)score;

        // The first three side switches cost nothing. Five switches, for example, add (5 - 3) * 2
        // = 4.
        turnCount = turnCount - 3;
        if (turnCount < 0)
            turnCount = 0;

        return score_i + turnCount * 2;
    }

    /**
     * Rebuilds bounds from the kept points; an empty path gets a box of 0,0,0,0.
     */
    void updateBounds()
    {
        int i;

        if ( count < 1 )
        {
            bounds.minX = 0;
            bounds.minY = 0;
            bounds.maxX = 0;
            bounds.maxY = 0;
        }
        else
        {
            bounds.minX = points[0];
            bounds.minY = points[1];
            bounds.maxX = points[0];
            bounds.maxY = points[1];

            int limit = count * 2;

            for (i = 2; i < limit; i += 2)
                bounds.addPoint( points[i], points[i + 1] );
        }
    }

    // Coordinates are scaled by 2^shift / 1024 when shift > 0; repeated points are skipped.
    StrokePath(int count, int[] source, int offset, long shift)
    {
        bounds = new Bounds();

        // With no points or no source, points and cumulative stay null and count stays 0.
        if ( count == 0 || source == null )
            return;

        // Arrays are sized for every input point, but only the first count entries are filled once
        // repeats are dropped.
        points     = new int[count * 2];
        cumulative = new long[count];

        int srcLimit = offset + count * 2;
        int i        = offset;
        int dstIndex = 0;

        long deltaX;
        long deltaY;
        int length;

        if ( shift > 0 )
        {
            // For example, source value 300 with shift 11 becomes (300 << 11) >> 10 = 600.
            deltaX = ( (long) source[i] << shift ) >> 10;
            deltaY = ( (long) source[i + 1] << shift ) >> 10;

            bounds.minX = (int)deltaX;
            bounds.minY = (int)deltaY;
            bounds.maxX = (int)deltaX;
            bounds.maxY = (int)deltaY;

            points[dstIndex++] = (int)deltaX;
            points[dstIndex++] = (int)deltaY;
            i += 2;

            this.count = 1;
            cumulative[0] = 0;
        }
        else
        {
            deltaX = source[i++];
            deltaY = source[i++];

            bounds.minX = (int)deltaX;
            bounds.minY = (int)deltaY;
            bounds.maxX = (int)deltaX;
            bounds.maxY = (int)deltaY;

            points[dstIndex++] = (int)deltaX;
            points[dstIndex++] = (int)deltaY;
            this.count = 1;
            cumulative[0] = 0;
        }

        length = 0;

        while (i < srcLimit)
        {
            if ( shift > 0 )
            {
                deltaX = (long) source[i++] << shift;
                deltaX = deltaX >> 10;

                deltaY = ( (long) source[i++] << shift ) >> 10;
            }
            else
            {
                deltaX = source[i++];
                deltaY = source[i++];
            }

            // The point is compared with the last kept point, so a run of repeats collapses to one
            // point.
            int dx = Math.abs( points[dstIndex - 2] - (int)deltaX );
            int dy = Math.abs( points[dstIndex - 1] - (int)deltaY );

            int d2 = dx * dx + dy * dy;
            if ( d2 == 0 )
                continue;

            points[dstIndex++] = (int)deltaX;
            points[dstIndex++] = (int)deltaY;

            bounds.addPoint( (int)deltaX, (int)deltaY );

            // Adds sqrt(d2 * 1024) << 5, about 1024 times the step length. A 3,4 step gives
            // sqrt(25600) = 160, which shifts to 5120.
            length = length + ( (int)Math.sqrt( d2 << 10 ) << 5 );

            cumulative[this.count++] = length;
        }
    }
}
