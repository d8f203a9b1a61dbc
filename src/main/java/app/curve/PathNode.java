/*
 * Holds one stroke point with two link slots, a primary one (next, rank, cost) and an alternate
 * one (alternate, altRank, altCost), which swapLinks exchanges as a set. link sets node.alternate
 * to a successor and successor.next back to node, writing the same score and cost on both sides.
 * loadFrom reads the coordinates for a point index from a StrokePath's flat x,y array.
 */
package app.curve;

public class PathNode
{
    int index;
    int x;
    int y;
    int pivotX;
    int pivotY;
    long altCost;
    long cost;
    long sumSquares;
    PathNode alternate;
    PathNode next;
    int rank;
    int altRank;
    int order;
    long metricA;
    long metricB;

    static void link(PathNode node, PathNode successor, int pathScore, long cost)
    {
        node.alternate = successor;
        node.altRank   = pathScore;
        node.altCost   = cost;

        successor.next = node;
        successor.rank = pathScore;
        successor.cost = cost;
    }

    static long distance(PathNode a, PathNode b)
    {
        int dx = a.x - b.x;
        int dy = a.y - b.y;
        // The length is rounded to the nearest integer before the shift, so points 3 apart in x
        // and 4 apart in y give 5 << 10 = 5120.
        return (long)(Math.sqrt( dx * dx + dy * dy ) + 0.5) << 10;
    }

    /**
     * Copies every scalar field but leaves this node's next and alternate references as they were.
     */
    void copyFrom(PathNode source)
    {
        this.x         = source.x;
        this.y         = source.y;
        this.pivotX    = source.pivotX;
        this.pivotY    = source.pivotY;
        this.sumSquares= source.sumSquares;
        this.cost      = source.cost;
        this.altCost   = source.altCost;
        this.index     = source.index;
        this.order     = source.order;
        this.rank      = source.rank;
        this.altRank   = source.altRank;
        this.metricA   = source.metricA;
        this.metricB   = source.metricB;
    }

    void swapLinks()
    {
        PathNode temp;
        int tempScore;
        long tempMetric;

        temp       = next;
        next       = alternate;
        alternate  = temp;

        tempScore  = rank;
        rank       = altRank;
        altRank    = tempScore;

        tempMetric = cost;
        cost       = altCost;
        altCost    = tempMetric;
    }
    
    void loadFrom(StrokePath path, int index)
    {	
    	this.index = index;
        this.x = path.points[index * 2    ];
    	this.y = path.points[index * 2 + 1];
    }
}
