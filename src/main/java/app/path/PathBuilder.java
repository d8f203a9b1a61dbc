/*
 * Builds an Android Path and, alongside it, records each drawing command as a letter ('M', 'L',
 * 'C', 'Z') in one array and its coordinates as flat floats in another, while tracking a bounding
 * rectangle. Drawing calls feed all three together. parseData turns a space- or comma-separated
 * command string into those same calls, with parseFloat advancing the shared parseIndex through
 * the text. toString writes the recorded arrays back out. quadTo is stored as a cubic, transform
 * remaps the path, bounds and points together, and the copy constructor duplicates all state.
 */
package app.path;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Arrays;

public class PathBuilder {

    /**
     * Starts at the first moveTo point after construction or reset and is widened by each later
     * point, control points included.
     */
    private RectF bounds = new RectF();
    protected Path path = new Path();
    private float[] points;
    private char[] commands;
    /**
     * Counts floats, not points: each x,y pair adds 2, so after moveTo plus lineTo this is 4.
     */
    private int pointCount;
    private int commandCount;
    /**
     * Set only by cubicTo (and so by quadTo and addOval), cleared by reset.
     */
    boolean dirty;
    // how many commands to reserve memory for
    private int commandCap;
    /**
     * Position in the text being parsed, where the next parseFloat call begins reading.
     */
    protected int parseIndex;
    // how many points to reserve memory for
    private int pointCap;

    public PathBuilder(int commandCap, int pointCap) {
        this.parseIndex = 0;
        // Two floats per point, so the default 200 points reserve 400 floats.
        this.points = new float[pointCap * 2];
        this.commands = new char[commandCap];
        this.commandCap = commandCap;
        this.pointCap = pointCap;
        this.pointCount = 0;
        this.commandCount = 0;
    }

    public PathBuilder() {
        this(2, 200);
    }

    public void addOval(float x, float y, float width, float height) {
        float right = x + width;
        // Traces the ellipse as four cubics from the right-edge midpoint through bottom centre,
        // left midpoint and top centre, and back. With x=0, y=0, width=100 and height=100, it
        // starts at (100,50), and the first curve uses controls (100,77.6) and (77.6,100) to end
        // at (50,100).
        moveTo(right, (float) (0.5 * height + y));
        // control points approximating each quarter of the ellipse with a cubic Bezier
        float lowerY = (float) (height * 0.7761423749153966 + y);
        float bottom = y + height;
        float centerX = width / 2.0F + x;
        float rightCtrlX = (float) (0.7761423749153966 * width + x);
        cubicTo(right, lowerY, rightCtrlX, bottom, centerX, bottom);
        float leftCtrlX = (float) (width * 0.22385762508460333 + x);
        float centerY = height / 2.0F + y;
        cubicTo(leftCtrlX, bottom, x, lowerY, x, centerY);
        float upperY = (float) (height * 0.22385762508460333 + y);
        cubicTo(x, upperY, leftCtrlX, y, centerX, y);
        cubicTo(rightCtrlX, y, right, upperY, right, centerY);
        close();
    }

    public void close() {
        // A close adds no coordinates, so it asks for zero extra floats, but room for the 'Z'
        // command is still checked.
        ensureCapacity(0);
        commands[commandCount++] = 'Z';
        path.close();
    }

    public void cubicTo(float a, float b, float c, float d, float e, float f) {
        ensureCapacity(6);
        commands[commandCount++] = 'C';
        points[pointCount++] = a;
        points[pointCount++] = b;
        points[pointCount++] = c;
        points[pointCount++] = d;
        points[pointCount++] = e;
        points[pointCount++] = f;
        path.cubicTo(a, b, c, d, e, f);
        // Control points are unioned too, so the bounds can extend past where the curve actually
        // reaches.
        bounds.union(a, b);
        bounds.union(c, d);
        bounds.union(e, f);
        dirty = true;
    }

    public Path getPath() {
        return path;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Point getCenter() {
        Point centerPoint = new Point();
        if (bounds == null) {
           return null;
        }
        // The int casts truncate: bounds from 0 to 5 give a centre of 2.5, stored as 2.
        centerPoint.x = (int)bounds.centerX();
        centerPoint.y = (int)bounds.centerY();
        return centerPoint;
    }

    public int getPointCount() {
        return pointCount;
    }

    public float[] getPoints() {
        // This is the live internal array. It may be longer than pointCount, and only its first
        // pointCount floats are recorded values.
        return points;
    }

    public float[] getPointsCopy() {
        // Hands back the same internal array as getPoints, so writes through it change this
        // builder's points.
        return points;
    }

    public char[] getCommands() {
        return commands;
    }

    public boolean isEmpty() {
        // Answers from the Android Path, not from the recorded arrays.
        return path.isEmpty();
    }

    public void lineTo(float x, float y) {
        ensureCapacity(2);
        commands[commandCount++] = 'L';
        points[pointCount++] = x;
        points[pointCount++] = y;
        path.lineTo(x, y);
        bounds.union(x, y);
    }

    public void moveTo(float x, float y) {
        ensureCapacity(2);
        commands[commandCount++] = 'M';
        points[pointCount++] = x;
        points[pointCount++] = y;
        path.moveTo(x, y);
        // A pointCount of 2 means this is the first pair since construction or reset, so the
        // bounds collapse onto it. Otherwise union with the empty rectangle would pull the origin
        // into the bounds.
        if (pointCount == 2) {
            bounds.set(x, y, x, y);
        } else {
            bounds.union(x, y);
        }
    }

    /**
     * Reads one decimal number starting at parseIndex: optional minus, integer digits, optional
     * fraction, optional exponent. It stores the end position back into parseIndex. For "M
     * 10.5,-3" entered at index 1, the first call skips the space, returns 10.5 and leaves the
     * index on the comma. The second call skips the comma and returns -3.
     */
    public float parseFloat(String path) {
        boolean negative = false;
        int value = 0;
        int exponent = 0;
        int stringLength = path.length();
        int pos = parseIndex;
        // Character codes 48 to 57 are '0' to '9', 45 is '-' and 46 is '.'. Every other character
        // is skipped here, letters included.
        while (pos < stringLength
                && (path.charAt(pos) < 48 || path.charAt(pos) > 57)
                && path.charAt(pos) != 45 && path.charAt(pos) != 46) {
            pos++;
        }
        if (pos < stringLength && path.charAt(pos) == 45) {
            negative = true;
            pos++;
        }
        while (pos < stringLength && path.charAt(pos) <= 57
                && path.charAt(pos) >= 48) {
            value = (value * 10) + (path.charAt(pos) - '0');
            pos++;
        }
        // The sign is applied to the integer part, and the fraction is then subtracted for
        // negatives, so "-2.25" becomes -2 - 0.25.
        float result = negative ? -1 * value : value;
        if (pos < stringLength && path.charAt(pos) == '.') {
            int fraction = 0;
            // The divisor grows tenfold per fraction digit, so ".125" gives 125 / 1000 = 0.125.
            long divisor = 1;
            pos++;
            while (pos < stringLength && path.charAt(pos) <= 57
                    && path.charAt(pos) >= 48) {
                fraction = (fraction * 10) + (path.charAt(pos) - '0');
                divisor *= 10;
                pos++;
            }
            if (negative) {
                result -= (float) fraction / divisor;
            } else {
                result += (float) fraction / divisor;
            }
        }
        if (pos < stringLength
                && (path.charAt(pos) == 'e' || path.charAt(pos) == 'E')) {
            boolean negexp = false;
            pos++;
            // The character after 'e' is consumed as the sign position. In "1e-3" it marks a
            // negative exponent and yields 1 / 1000 = 0.001. In "1e+2" the '+' is passed over and
            // the result is 100.
            if (path.charAt(pos) == '-') {
                negexp = true;
            }
            pos++;
            while (pos < stringLength && path.charAt(pos) <= 57
                    && path.charAt(pos) >= 48) {
                exponent = (exponent * 10) + (path.charAt(pos) - '0');
                pos++;
            }
            if (negexp) {
                result /= (float) Math.pow(10, exponent);
            } else {
                result *= (float) Math.pow(10, exponent);
            }
        }
        parseIndex = pos;
        return result;
    }

    public void parseData(String pathData) {
        // Any previous content is discarded first, and a null string leaves the builder empty.
        this.reset();
        this.parseIndex = 0;
        if (pathData == null) {
            return;
        }
        int stringLength = pathData.length();
        char command = 0;
        while (parseIndex < stringLength) {
            // skip spaces and commas
            while (parseIndex < stringLength) {
                if (pathData.charAt(parseIndex) != ' '
                        && pathData.charAt(parseIndex) != ',') {
                    break;
                }
                parseIndex++;
            }
            if (parseIndex >= stringLength) {
                break;
            }
            // Only 'M', 'L', 'C', 'Q', 'Z' and 'z' match a case. Any other character, lowercase m,
            // l, c and q among them, is dropped, and the loop reads the following character as the
            // next command.
            command = pathData.charAt(parseIndex);
            parseIndex++;
            float a, b, c, d, e, f;
            switch (command) {
                case 'M':
                case 'L':
                    a = parseFloat(pathData);
                    b = parseFloat(pathData);
                    switch (command) {
                        case 'M':
                            moveTo(a, b);
                            break;
                        case 'L':
                            lineTo(a, b);
                            break;
                    }
                    break;
                case 'Z':
                case 'z':
                    close();
                    break;
                case 'C':
                    a = parseFloat(pathData);
                    b = parseFloat(pathData);
                    c = parseFloat(pathData);
                    d = parseFloat(pathData);
                    e = parseFloat(pathData);
                    f = parseFloat(pathData);
                    cubicTo(a, b, c, d, e, f);
                    break;
                case 'Q':
                    a = parseFloat(pathData);
                    b = parseFloat(pathData);
                    c = parseFloat(pathData);
                    d = parseFloat(pathData);
                    // Lands in the arrays as a 'C' entry, because quadTo records a cubic.
                    quadTo(a, b, c, d);
                    break;
            }
        }
    }

    public void quadTo(float a, float b, float c, float d) {
        // The quadratic control point fills both cubic control slots, so quadTo(5,0,10,10) records
        // cubicTo(5,0,5,0,10,10).
        cubicTo(a, b, a, b, c, d);
    }

    /**
     * Grows the commands array when one more command would fill it, adding commandCap slots. Grows
     * the points array when the additional floats would reach its end, adding room for pointCap
     * more points. With the default command cap of 2, the second command triggers growth to 1 + 1
     * + 2 = 4 slots. Because the tests use >=, at least one slot always stays spare.
     */
    void ensureCapacity(int additional) {
        if (commandCount + 1 >= commands.length) {
            char[] newCommands = new char[commandCount + 1 + commandCap];
            for (int i = 0; i < commandCount; i++) {
                newCommands[i] = commands[i];
            }
            commands = newCommands;
        }
        if (pointCount + additional >= points.length) {
            float[] newPoints = new float[pointCount + additional
                    + (2 * pointCap)];
            for (int i = 0; i < pointCount; i++) {
                newPoints[i] = points[i];
            }
            points = newPoints;
        }
    }

    public void reset() {
        // Only the counts are cleared; the arrays keep their size and old values, which are then
        // ignored.
        pointCount = 0;
        commandCount = 0;
        path.reset();
        parseIndex = 0;
        bounds.setEmpty();
        dirty = false;
    }

    public void transform(Matrix matrix) {
        path.transform(matrix);
        // mapRect stores the axis-aligned box around the mapped rectangle, so a rotation can make
        // the bounds larger.
        matrix.mapRect(bounds);
        float[] newPoints = new float[points.length];
        // pointCount / 2 is the number of x,y pairs. The commands array needs no change, since the
        // letters are unaffected by the matrix.
        matrix.mapPoints(newPoints, 0, points, 0, pointCount / 2);
        points = newPoints;
    }

    @Override
    public String toString() {
        // Sizes the buffer by guessing nine characters per float, plus one per command letter.
        int charsPerPoint = 9;
        StringBuilder sb = new StringBuilder(commandCount + charsPerPoint
                * pointCount);
        int p = 0;
        for (int i = 0; i < commandCount; i++) {
            int numPoints;
            // Each letter selects how many recorded floats follow it. p walks the points array in
            // step, so commands and points must have been appended together. An unrecognised
            // letter makes the whole result null.
            switch (commands[i]) {
                case 'M':
                case 'L':
                    numPoints = 2;
                    break;
                case 'Q':
                    numPoints = 4;
                    break;
                case 'C':
                    numPoints = 6;
                    break;
                case 'Z':
                    numPoints = 0;
                    break;
                default:
                    return null;
            }
            sb.append(commands[i]);
            for (int j = 0; j < numPoints; j++) {
                sb.append(' ');
                sb.append(points[p++]);
            }
            // Every command ends with a space, so moveTo(1,2) then lineTo(3,4) prints "M 1.0 2.0 L
            // 3.0 4.0 ".
            sb.append(' ');
        }
        return sb.toString();
    }

    public PathBuilder(PathBuilder other) {
        // New arrays, and the Path and RectF created for this instance are filled with set, so
        // later changes to either builder leave the other untouched.
        points = Arrays.copyOf(other.points, other.points.length);
        commands = Arrays.copyOf(other.commands, other.commands.length);
        commandCap = other.commandCap;
        pointCap = other.pointCap;
        pointCount = other.pointCount;
        commandCount = other.commandCount;
        path.set(other.path);
        bounds.set(other.bounds);
        parseIndex = other.parseIndex;
        dirty = other.dirty;
    }
}
