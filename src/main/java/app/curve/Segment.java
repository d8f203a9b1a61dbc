/*
 * Pairs a table header value with a StrokePath over its points.
 */
package app.curve;

public class Segment
{
	int start;
	StrokePath points;
}
