/*
 * Turns a flat array of x,y pairs into recognised shapes and serialises them back into a flat int
 * array. recognize splits the input into strokes at x values of -1 and fits each stroke with a
 * CurveFitter. Each stroke is then classified as a point, a free curve, a template primitive, an
 * ellipse, an arrow or a polygon, and each classification attaches a PointTracker candidate to the
 * stroke. Strokes wait in pending, where fitArcs can join a later stroke onto them, and go to done
 * once final. The two lists, nextId and the single settings object persist between recognize
 * calls; only reset empties the lists, and nothing here resets nextId. At the end of every call,
 * all pending strokes move to done, and the first track of each stroke becomes the output.
 */
package app.curve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class StrokeRecognizer {
	/**
	 * Source of stroke ids. Each new stroke gets the current value as its first entry in sizes,
	 * and the counter then grows by one across every recognize call.
	 */
	int nextId;

	/**
	 * One Options object shared by every stroke that recognize builds, because each stroke's
	 * options field points at it. recognize rewrites enabled, inverted and closed for each stroke,
	 * and a write through any stroke's options is seen through settings and all other strokes.
	 */
	Options settings = new Options();
	/**
	 * Strokes still open to merging. fitArcs scans this list from the newest entry back to the
	 * oldest to join a new stroke onto one of them or to add an arrow head.
	 */
	ArrayList<CurveFitter> pending = new ArrayList<>();
	/**
	 * Strokes that are settled. Their order is the order of the output, and promoteOverflow
	 * inserts its strokes at the front of this list.
	 */
	ArrayList<CurveFitter> done = new ArrayList<>();
	/**
	 * Shape templates. fitBestPrimitive tries every segment, and fitEllipses tries the segments
	 * whose start is 3; when this is null, both methods return -1.
	 */
	ShapeTable templates = new ShapeTable();

	/**
	 * Moves the oldest pending strokes to the front of done, keeping their order, until fewer than
	 * four stay pending. For example, six pending strokes A to F send A, B and C to done indices
	 * 0, 1 and 2, ahead of the older done entries, and leave D, E and F pending.
	 */
	void promoteOverflow() {
		/* Move some from Pending to Done */

		int index = 0;

		while (pending.size() >= 4) {
			CurveFitter fitter = pending.remove(0);
			// A null in pending stops the move here with a NullPointerException.
			Objects.requireNonNull(fitter);
			done.add(index, fitter);
			index++;
		}
	}

	/**
	 * The third argument is stored as the track's color, and every caller passes a score or error
	 * figure there rather than a colour.
	 */
	PointTracker createPrimitive(int mode, String label, int scale) {
		PointTracker track = new PointTracker();
		track.mode = mode;
		track.name = label;
		track.color = scale;
		return track;
	}

	/**
	 * Returns -1 when there are no templates, 0 when no template fits, and otherwise the start
	 * value of the lowest-scoring template that fits. It can change fitter itself: it may seal the
	 * ends by moving the last node and dropping the first. It also adds a track to fitter for
	 * every template that passes, not only for the best one.
	 */
	int fitBestPrimitive(CurveFitter fitter) {
		// One-slot out parameter that optimize fills with a spread value for each template.
		long[] spreadOut = new long[1];
		spreadOut[0] = 0L;
		// Distortion ceilings, indexed by the template position t: the first template needs
		// distortion under 100, the second under 156 and the third under 188.
		int[] maxDistortion = { 100, 156, 188 };

		if (templates == null) {
			return -1;
		}

		/* If we have too many merged strokes already, don't generate any more */

		if (fitter.hintCount > 4) {
			// A stroke that already carries more than four ids, from earlier merges, is never
			// matched to a primitive.
			return 0;
		}

		int[] crossing = { 0, 0 };
		long[] ratios = { 0L, 0L };

		/* Look for self-intersections and auto-seal ends */

		boolean crossed = false;
		// Tests every pair of segments that do not share a node; j starts at i + 2 to skip
		// neighbours. Both crossing ratios must lie strictly between 1 and 1024, so segments that
		// only touch at an end do not count as crossing. Any crossing makes the method return 0.
		int count = fitter.nodeCount();

		// Strokes with fewer than five nodes skip the crossing test entirely.
		if (count >= 5) {

			for (int i = 0; i <= count - 3; ++i) {
				PathNode p0 = fitter.nodeAt(i);
				PathNode p1 = fitter.nodeAt(i + 1);

				for (int j = i + 2; j <= count - 2; ++j) {
					PathNode q0 = fitter.nodeAt(j);
					PathNode q1 = fitter.nodeAt(j + 1);

					if (CurveFitter.intersect(ratios, crossing,
							p0.x, p0.y,
							p1.x, p1.y,
							q0.x, q0.y,
							q1.x, q1.y,
							false) &&
							ratios[0] > 1L && ratios[0] < 1024L &&
							ratios[1] > 1L && ratios[1] < 1024L) {
						crossed = true;
						break;
					}
				}

				if (crossed) {
					break;
				}
			}
		}

		if (crossed) {
			return 0;
		}

		int size = fitter.nodeCount();

		if (size > 4) {
			PathNode first = fitter.nodeAt(0);
			PathNode second = fitter.nodeAt(1);
			PathNode beforeLast = fitter.nodeAt(size - 2);
			PathNode last = fitter.nodeAt(size - 1);

			// The end-sealing test runs only when the two end nodes are no farther apart than the
			// second and second-to-last nodes, that is, when the stroke comes back close to where
			// it started.
			if (first != null && second != null &&
					beforeLast != null && last != null &&
					Geometry.squaredDistance(first, last) <=
							Geometry.squaredDistance(second, beforeLast)) {
				long dx1 = second.x - first.x;
				long dy1 = second.y - first.y;
				long dx2 = last.x - beforeLast.x;
				long dy2 = last.y - beforeLast.y;
				// Each segment length is shifted right by 5 before the two are multiplied, and the
				// dot product is shifted left by 10. ratioFixed of the dot product against this
				// norm is then compared with 1024, and a value within 64 of 1024 means both end
				// segments point the same way. A zero norm skips the sealing step.
				long norm = (PathNode.distance(second, first) >> 5) * (PathNode.distance(last, beforeLast) >> 5);

				/* Ends run in the same direction: close the shape */
				if (norm != 0L && 1024L - Geometry.ratioFixed(dy1 * dy2 + dx1 * dx2 << 10, norm) < 64) {
					// Moving the last node onto the second and then dropping the first makes the
					// new first and last nodes coincide. This gives a closed outline without a
					// duplicated start.
					last.x = second.x;
					last.y = second.y;
					fitter.removeAt(0);
				}
			}
		}

		// After sealing, two nodes or fewer cannot match any template.
		if (fitter.nodeCount() < 3) {
			return 0;
		}

		/* Try to match the gesture against each template */

		int bestCost = 1000;
		int bestType = 0;
		int bestIndex = -1;
		CurveFitter bestFitter = null;

		for (int t = 0; t < templates.segments.size(); ++t) {
			Segment segment = templates.segments.get(t);
			int pointCount = segment.points.count;
			// Each template works on its own copy, so pruning, resampling and normalising never
			// change fitter's nodes for the next template.
			CurveFitter candidate = fitter.copy();
			int originalCount = candidate.nodeCount();

			/* Prune candidate points that turn the wrong way */

			boolean rejected = false;

			// Repeatedly removes the first node that turns against the stroke's orientation and
			// rescans from the start after each removal. The loop stops when no such node is left
			// or only four nodes remain.
			pruning:
			while (true) {
				int nodeCount = candidate.nodeCount();

				if (nodeCount <= 4) {
					break;
				}

				boolean removed = false;

				for (int i = 1; i < nodeCount; ++i) {
					int prevIndex = i - 1;
					int nextIndex;

					// The last node wraps to node 1, not node 0. In a closed outline node 0 and
					// the last node are the same point, as the sealing step makes them.
					if (i == nodeCount - 1) {
						nextIndex = 1;
					} else {
						nextIndex = i + 1;
					}

					PathNode prev = candidate.nodeAt(prevIndex);
					PathNode cur = candidate.nodeAt(i);
					PathNode next = candidate.nodeAt(nextIndex);

					long turn = Geometry.crossProduct(prev.x, prev.y, cur.x, cur.y,
							cur.x, cur.y,
							next.x, next.y);

					boolean flipped = candidate.negative;

					// Strokes without the negative flag keep nodes whose cross product is zero or
					// below, and flagged strokes keep nodes whose cross product is zero or above.
					// Any other node is a candidate for removal.
					if ((!flipped || turn >= 0L) && (flipped || turn <= 0L)) {
						continue;
					}

					// The path's largest extent is scaled by 1024 so that the sharpness ratio
					// below comes out in the same fixed-point units as the other ratios.
					long extent = (long) candidate.path.maxExtent() << 10;
					long sharpness;

					if (extent != 0L) {
						PathNode n0 = candidate.nodes.get(prevIndex);
						PathNode n1 = candidate.nodes.get(i);
						PathNode n2 = candidate.nodes.get(nextIndex);
						long len0 = Geometry.toFixed(Geometry.pointDistance(n0, n1));
						long len1 = Geometry.toFixed(Geometry.pointDistance(n2, n1));

						// A wrong-way corner counts as sharp only if both of its arms are at least
						// 3072 in toFixed units; corners with shorter arms get sharpness 0 and are
						// simply removed.
						if (len0 >= 3072L && len1 >= 3072L) {
							long dx = n2.x - n1.x;
							long dy = n2.y - n1.y;
							long norm = (len0 >> 5) * (len1 >> 5);
							long dot = (n0.y - n1.y) * dy + dx * (n0.x - n1.x) << 10;

							if (norm != 0L) {
								sharpness = Geometry.ratioFixed((len0 + len1 >> 5) *
										(Geometry.ratioFixed(dot, norm) + 1024L >> 5), extent) >> 1;
							} else {
								sharpness = 0L;
							}
						} else {
							sharpness = 0L;
						}
					} else {
						sharpness = 0L;
					}

					// One sharp wrong-way corner ends the whole method with 0, not just this
					// template, so no later template is tried.
					if (sharpness >= 68L) {
						rejected = true;
						break pruning;
					}

					candidate.removeAt(i);
					removed = true;
					break;
				}

				if (!removed) {
					break;
				}
			}

			if (rejected) {
				return 0;
			}

			// The template's start value picks the penalty rule, and only the values 1, 2 and 3 go
			// on to be scored.
			int type = segment.start;
			int penalty;

			if (type == 1) {
				if (candidate.hintCount > 3) {
					continue;
				}

				// The shift binds after the subtraction, so the penalty is twice the fit above 14.
				// For example, a fit of 20 gives (20 - 14) × 2 = 12, plus whatever prune returns;
				// a negative total is raised to 0.
				penalty = (fitter.fit - 14 << 1) + candidate.prune(pointCount + 1);

				if (penalty < 0) {
					penalty = 0;
				}
			} else if (type == 2) {
				if (candidate.hintCount > 4) {
					continue;
				}

				// Same as the rule above but with the fit excess counted once; a fit of 20 adds 6.
				penalty = fitter.fit - 14 + candidate.prune(pointCount + 1);

				if (penalty < 0) {
					penalty = 0;
				}
			} else if (type == 3) {
				// This rule needs exactly one id on the stroke and at least four nodes before
				// pruning, and it resamples the copy instead of pruning it.
				if (candidate.hintCount != 1 || originalCount < 4) {
					continue;
				}

				candidate.resample(pointCount + 1);
				// The penalty is (14 - fit) × 8, so fits below 14 add to it and fits above 14 take
				// from it. Every interior node of the original stroke whose order is under 16 then
				// adds 16 minus its order.
				penalty = 14 - candidate.fit << 3;

				for (int i = 1; i < fitter.nodeCount() - 1; ++i) {
					PathNode node = fitter.nodeAt(i);

					if (node != null) {
						int order = node.order;

						if (order < 16) {
							penalty += 16 - order;
						}
					}
				}

				if (penalty < 0) {
					penalty = 0;
				}
			} else {
				continue;
			}

			// After pruning or resampling, the copy must have exactly one more node than the
			// template has points; otherwise the template is skipped.
			if (candidate.nodeCount() != pointCount + 1) {
				continue;
			}

			candidate.normalize();

			/* Conform the candidate to the template */

			long fitCost = candidate.optimize(segment, spreadOut);
			long spread = spreadOut[0];
			// The optimize cost is shifted down by 10 bits. A negative result is treated as a
			// failed fit and set to 9999.
			int cost = (int) (fitCost >> 10);

			if (cost < 0) {
				cost = 9999;
			}

			// A large spread replaces a small one's effect on the cost. For example, a spread of
			// 400 with a cost of 20 gives 400 - 128 + 20 = 292.
			if (spread > 300L) {
				cost = (int) (spread - 128L + cost);
			}

			/* Measure the level of remaining distortion */

			int total = cost + penalty;

			// Only templates whose cost plus penalty stays under 100 are measured for distortion;
			// the distortion is halved before it is added.
			if (total < 100) {
				int distortion = (int) (candidate.measure(null) >> 10);

				if (total < 100) {
					distortion >>= 1;
				}

				int score = total + distortion;

				// The score must be under 230 and the distortion under this template's ceiling.
				// For example, a total of 80 and a halved distortion of 90 give a score of 170,
				// which the first template rejects because 90 is not under 100 but the second
				// accepts.
				if (score < 230 && distortion < maxDistortion[t]) {
					PointTracker track = new PointTracker();
					int mode = segment.start;
					track.mode = mode;
					track.closed = true;
					track.color = score;

					if (mode == 1) {
						track.name = "TRIG";
					} else if (mode == 2) {
						track.name = "PARA";
					} else if (mode == 3) {
						track.name = "ELLI";
					}

					// The shift values are read before denormalize runs and then passed to
					// computeEllipse.
					int offsetX = candidate.shiftX;
					int offsetY = candidate.shiftY;
					candidate.denormalize();
					track.setPoints(candidate.nodes, true);
					track.clockwise = fitter.negative;
					track.computeEllipse(offsetX, offsetY);
					track.regularize(segment, candidate.options.enabled);

					// Every template that passes leaves its own track on fitter, while the best*
					// variables only track which one won.
					fitter.addCandidate(track);

					if (bestCost > score) {
						bestCost = score;
						bestType = segment.start;
						bestFitter = candidate;
						bestIndex = t;
					}
				}
			}
		}

		// When some template won, takeCandidate is called with 6 and 7, the modes that addPolygon
		// and addCurve give their tracks.
		if (bestIndex != -1 && bestFitter != null) {
			fitter.takeCandidate(6);
			fitter.takeCandidate(7);
		} else {
			bestType = 0;
		}

		return bestType;
	}

	/**
	 * Ellipse-only matching for strokes with at most one id. Every template whose start is 3 is
	 * tried on a resampled, normalised copy. It returns 3 if any template gave a score under 175,
	 * 0 if none did, and -1 without templates; each accepted template adds its own track.
	 */
	int fitEllipses(CurveFitter fitter) {
		long[] spreadOut = { 0L };

		if (templates == null) {
			return -1;
		}

		int hintCount = fitter.hintCount;

		if (hintCount > 1) {
			return 0;
		}

		if (hintCount > 4) {
			return 0;
		}

		int bestMatch = 0;

		for (int i = 0; i < templates.segments.size(); ++i) {
			Segment segment = templates.segments.get(i);

			if (segment.start != 3) {
				continue;
			}

			int pointCount = segment.points.count;
			CurveFitter candidate = fitter.copy();
			int target = pointCount + 1;

			// Unlike fitBestPrimitive, the copy is resampled straight to the template's point
			// count plus one, with no pruning and no penalty.
			candidate.resample(target);

			if (candidate.nodeCount() != target) {
				continue;
			}

			candidate.normalize();
			long fitCost = candidate.optimize(segment, spreadOut);

			int cost = (int) (fitCost >> 10);

			if (cost < 0) {
				cost = 9999;
			}

			// Only costs under 64 are measured further. Here measure receives spreadOut, where
			// fitBestPrimitive passes null.
			if (cost < 64) {
				long distortion = candidate.measure(spreadOut);

				// The score adds the shifted-down distortion and half of the candidate's own
				// score. For example, cost 30, distortion 81920 (80 after the shift) and score 40
				// give 30 + 80 + 20 = 130, which passes.
				int score = cost + (int) (distortion >> 10) + (candidate.score >> 1);

				if (score < 175) {
					PointTracker track = new PointTracker();
					track.mode = segment.start;
					track.color = score;

					int offsetX = candidate.shiftX;
					int offsetY = candidate.shiftY;
					candidate.denormalize();

					track.setPoints(candidate.nodes, true);
					track.clockwise = fitter.negative;
					track.computeEllipse(offsetX, offsetY);
					track.regularize(segment, candidate.options.enabled);

					fitter.addCandidate(track);
					// Each accepted ellipse is followed at once by takeCandidate(7).
					fitter.takeCandidate(7);

					bestMatch = 3;
				}
			}
		}

		return bestMatch;
	}

	/**
	 * Appends every pending stroke to done in pending order, empties pending and returns the new
	 * size of done. For example, two done and three pending strokes give 5, with the three pending
	 * ones at indices 2 to 4.
	 */
	int mergePending() {
		Iterator<CurveFitter> iterator = pending.iterator();

		while (iterator.hasNext()) {
			done.add(iterator.next());
		}

		pending.clear();

		return done.size();
	}

	/**
	 * Strokes whose largest extent is under 7 become a single point: a mode 8 track named POINT at
	 * the centre of the bounding box. Such a stroke goes straight into done and the method returns
	 * true; larger strokes return false untouched.
	 */
	boolean checkPoint(CurveFitter fitter) {
		PointTracker cand;
		int tiny;

		if (fitter.path.maxExtent() < 7) {
			tiny = 1;
		} else {
			tiny = 0;
		}

		if (tiny != 0) {
			cand = createPrimitive(8, "POINT", 0);
			cand.pointCount = 1;
			cand.points = new int[2];
			cand.points[0] = fitter.path.bounds.centerX();
			cand.points[1] = fitter.path.bounds.centerY();
			fitter.addCandidate(cand);
			addCandidate(fitter, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries to combine the new stroke with each pending stroke, walking from the newest to the
	 * oldest and skipping strokes tagged 7. When fix is true, arrow-head patterns are tried first.
	 * When no arrow is found and neither stroke is tagged 4, the nearest ends of the two strokes
	 * are joined. After a merge, the pending stroke's ids move to fitter and the pending stroke is
	 * removed; index still counts down correctly, because a removal only shifts entries that were
	 * already visited.
	 */
	void fitArcs(CurveFitter fitter, boolean fix) {
		if (pending.isEmpty()) {
			return;
		}

		int index = pending.size() - 1;

		while (index >= 0 && index < pending.size()) {
			CurveFitter other = pending.get(index);

			if (other == null) {
				break;
			}

			int tag = other.tag;

			if (tag == 7) {
				index--;
				continue;
			}

			long[] ratios = { 0L, 0L };
			long[] trimRatios = { 0L, 0L };
			int[] crossing = { 0, 0 };
			int[] trimCrossing = { 0, 0 };
			boolean merged = false;

			// Pending strokes that already hold 32 ids are left alone, matching the 32 limit used
			// when ids are copied over after a merge.
			if (other.hintCount < 32 && tag != 7) {
				boolean arrow = false;

				if (fix) {
					arrowSearch: {
						// A pending stroke tagged 4 already carries one head, so these two blocks
						// look for a second head at its first node. A success tags the new stroke
						// 5.
						if (tag == 4) {
							/* Second head drawn as a three-point stroke */
							{
								double[] headA = new double[4];
								double[] headB = new double[4];
								other.nodeCount();

								// The new stroke is an open three-node head: wing, apex, wing. The
								// shaft is the other stroke's segment from node 0, its base, to
								// node 1.
								if (fitter.nodeCount() == 3) {
									PathNode tip = other.nodeAt(1);
									PathNode base = other.nodeAt(0);

									if (tip != null && base != null) {
										PathNode wing0 = fitter.nodeAt(0);
										PathNode apex = fitter.nodeAt(1);
										PathNode wing1 = fitter.nodeAt(2);

										// The shaft must not cross the segment between the two
										// wing tips.
										if (wing0 != null && wing1 != null && apex != null
												&& !PathOps.crossesSegments(tip, base, wing0, wing1)) {
											long apexDist = Geometry.toFixed(Geometry.distance(base.x, base.y, apex.x, apex.y));
											long shaftLen = Geometry.toFixed(Geometry.distance(base.x, base.y, tip.x, tip.y));

											if (shaftLen != 0L) {
												long ratio = Geometry.ratioFixed(apexDist, shaftLen);

												// The apex must lie near the shaft's base: within
												// 46000 toFixed units, and with a ratioFixed of at
												// most 220 against the shaft length. Both wing
												// angles must also be computable.
												if (apexDist <= 46000L && ratio <= 220L
														&& Geometry.computeDotCross(headA, apex, tip, wing0)
														&& Geometry.computeDotCross(headB, apex, tip, wing1)) {
													// computeDotCross fills each array; slot 1 is read
													// as the width, slot 0 as the side, slot 2 as the
													// length and slot 3 as the offset.
													long widthA = Geometry.toFixed(headA[1]);
													long sideA = Geometry.toFixed(headA[0]);
													long offsetA = Geometry.toFixed(headA[3]);
													long widthB = Geometry.toFixed(headB[1]);
													long sideB = Geometry.toFixed(headB[0]);
													long lengthB = Geometry.toFixed(headB[2]);
													long offsetB = Geometry.toFixed(headB[3]);

													// Both wings need a width of at least 128 and must
													// lie on opposite sides, so the product of their
													// side values is zero or less. Their offsets may
													// differ by at most 32000 and their widths by at
													// most 512.
													if (widthA >= 128L && widthB >= 128L && sideA * sideB <= 0L
															&& Math.abs(offsetA - offsetB) <= 32000L
															&& Math.abs(widthA - widthB) <= 512L) {
														long width = widthA + widthB >> 1;

														// The averaged width w and sqrt(1048576 - w²) form a
														// cosine and sine pair on a 1024 scale. For example,
														// w = 512 gives sqrt(786432), which truncates to
														// 886.
														PathOps.buildOffsetCurve(other, fitter,
																lengthB,
																offsetA + offsetB >> 1,
																width,
																(long) Math.sqrt(1048576L - width * width),
																false);

														fitter.tag = 5;
														fitter.image = "ARR2_x1";
														arrow = true;
														break arrowSearch;
													}
												}
											}
										}
									}
								}
							}

							/* Second head drawn as a closed triangle */
							{
								double[] headA = new double[4];
								double[] headB = new double[4];
								other.nodeCount();

								// A four-node head is a closed triangle. Each of the three corners
								// is tried as the apex, with the other two as wings. A null node
								// or a crossing shaft ends the corner search, while failing a
								// distance or angle test moves on to the next corner.
								if (fitter.nodeCount() == 4) {
									PathNode tip = other.nodeAt(1);
									PathNode base = other.nodeAt(0);

									if (tip != null && base != null) {
										for (int corner = 0; corner < 3; corner++) {
											PathNode wing0 = fitter.nodeAt((corner + 1) % 3);
											PathNode apex = fitter.nodeAt(corner);
											PathNode wing1 = fitter.nodeAt((corner + 2) % 3);

											if (wing0 == null || wing1 == null || apex == null) {
												break;
											}

											if (PathOps.crossesSegments(tip, base, wing0, wing1)) {
												break;
											}

											long apexDist = Geometry.toFixed(Geometry.distance(base.x, base.y, apex.x, apex.y));
											long shaftLen = Geometry.toFixed(Geometry.distance(base.x, base.y, tip.x, tip.y));

											if (shaftLen != 0L) {
												long ratio = Geometry.ratioFixed(apexDist, shaftLen);

												if (apexDist <= 46000L && ratio <= 220L
														&& Geometry.computeDotCross(headA, apex, tip, wing0)
														&& Geometry.computeDotCross(headB, apex, tip, wing1)) {
													long widthA = Geometry.toFixed(headA[1]);
													long sideA = Geometry.toFixed(headA[0]);
													long offsetA = Geometry.toFixed(headA[3]);
													long widthB = Geometry.toFixed(headB[1]);
													long sideB = Geometry.toFixed(headB[0]);
													long lengthB = Geometry.toFixed(headB[2]);
													long offsetB = Geometry.toFixed(headB[3]);

													if (widthA >= 128L && widthB >= 128L && sideA * sideB <= 0L
															&& Math.abs(offsetA - offsetB) <= 32000L
															&& Math.abs(widthA - widthB) <= 512L) {
														long width = widthA + widthB >> 1;

														PathOps.buildOffsetCurve(other, fitter,
																lengthB,
																offsetA + offsetB >> 1,
																width,
																(long) Math.sqrt(1048576L - width * width),
																true);

														fitter.tag = 5;
														fitter.image = "ARR2_x2";
														arrow = true;
														break arrowSearch;
													}
												}
											}
										}
									}
								}
							}
						}

						/* Head drawn as a single two-point stroke */
						{
							double[] headA = new double[4];
							double[] headB = new double[4];
							int otherCount = other.nodeCount();

							// Handles a head drawn as one two-point stroke against a shaft of at
							// least three nodes. The shaft end whose first or last segment is
							// shorter is taken as the end that already has one wing drawn.
							if (fitter.nodeCount() == 2 && otherCount >= 3) {
								PathNode end0 = fitter.nodeAt(0);
								PathNode end1 = fitter.nodeAt(1);

								if (end0 != null && end1 != null) {
									long headLen = fitter.costAt(0);
									long shaftLen = other.costAt(0);
									int tailIndex = otherCount - 2;
									long tailLen = other.costAt(tailIndex);
									boolean atStart = shaftLen < tailLen;
									PathNode joint;
									PathNode inner;
									PathNode outer;
									long segLen;

									// joint is the node where the existing wing meets the shaft,
									// inner is the next node along the shaft, and outer is the
									// existing wing's free end. segLen is the length of the shaft
									// segment between joint and inner.
									if (atStart) {
										segLen = other.costAt(1);
										joint = other.nodeAt(1);
										inner = other.nodeAt(2);
										outer = other.nodeAt(0);
									} else {
										int beforeTail = otherCount - 3;
										segLen = other.costAt(beforeTail);
										joint = other.nodeAt(tailIndex);
										inner = other.nodeAt(beforeTail);
										outer = other.nodeAt(otherCount - 1);
									}

									if (joint != null && inner != null && outer != null) {
										if (!atStart) {
											shaftLen = tailLen;
										}

										// The new stroke must be close in length to the existing
										// wing, with a ratioFixed of diff to sum of at most 256.
										// Both must also be short next to the shaft segment, at
										// most 600 by ratioFixed.
										if (shaftLen != 0L && headLen != 0L && segLen != 0L) {
											long diff = Math.abs(shaftLen - headLen);
											long sum = shaftLen + headLen;

											if (Geometry.ratioFixed(diff, sum) <= 256L
													&& Geometry.ratioFixed(shaftLen, segLen) <= 600L
													&& Geometry.ratioFixed(headLen, segLen) <= 600L) {
												long dist0 = Geometry.toFixed(Geometry.distance(joint.x, joint.y, end0.x, end0.y));
												long dist1 = Geometry.toFixed(Geometry.distance(joint.x, joint.y, end1.x, end1.y));
												long ratio0 = Geometry.ratioFixed(dist0, segLen);
												long ratio1 = Geometry.ratioFixed(dist1, segLen);

												// At least one end of the new stroke must lie near
												// the joint, by the same 46000 and 220 limits used
												// for the other heads.
												if (dist0 <= 46000L && ratio0 <= 220L || dist1 <= 46000L && ratio1 <= 220L) {
													PathNode head = end0;

													// The end farther from the joint becomes the new
													// wing's tip; on a tie, end1 is used.
													if (dist1 >= dist0) {
														head = end1;
													}

													if (Geometry.computeDotCross(headA, joint, inner, outer)
															&& Geometry.computeDotCross(headB, joint, inner, head)) {
														long widthA = Geometry.toFixed(headA[1]);
														long sideA = Geometry.toFixed(headA[0]);
														long widthB = Geometry.toFixed(headB[1]);
														long sideB = Geometry.toFixed(headB[0]);
														long lengthB = Geometry.toFixed(headB[2]);

														if (widthA >= 128L && widthB >= 128L && sideA * sideB <= 0L) {
															long halfLen = sum >> 1;
															long width = widthA + widthB >> 1;
															long height = (long) Math.sqrt(1048576L - width * width);

															// Reversing puts the head end of the shaft last,
															// which the rebuild below relies on.
															if (atStart) {
																other.reverse();
															}

															/* Rebuild this stroke as the shaft plus a regular head */
															int count = fitter.nodeCount();

															// Empties fitter by removing its last node once for
															// each node it held.
															for (int i = 0; i < count; ++i) {
																fitter.removeAt(fitter.nodeCount() - 1);
															}

															PathNode lastCopy = null;

															// fitter gets copies of every node of the shaft
															// except the last one, which was the drawn wing's
															// free end.
															for (int i = 0; i < other.nodeCount() - 1; ++i) {
																lastCopy = new PathNode();
																lastCopy.copyFrom(other.nodeAt(i));

																fitter.nodes.add(lastCopy);
															}

															int innerX = inner.x;
															int jointX = joint.x;
															int innerY = inner.y;
															int jointY = joint.y;

															// Places a point halfLen along the direction from
															// the joint toward inner. For example, inner 100 to
															// the right of the joint with halfLen 40 and lengthB
															// 100 gives a point 40 to the right of the joint.
															// The two wings then rotate this point in opposite
															// directions.
															int tipX = (int) ((innerX - jointX) * halfLen / lengthB + jointX);
															int tipY = (int) ((innerY - jointY) * halfLen / lengthB + jointY);

															PathNode wing0 = new PathNode();
															wing0.x = tipX;
															wing0.y = tipY;

															fitter.nodes.add(wing0);

															Geometry.rotateAround(joint, wing0, width, height);

															// The rebuilt nodes are chained: the last shaft copy
															// leads to wing0, and wing0 and center, then center
															// and wing1, are linked both ways. Every link
															// carries rank 0 and cost halfLen.
															PathNode.link(lastCopy, wing0, 0, halfLen);

															PathNode center = new PathNode();
															center.x = joint.x;
															center.y = joint.y;

															fitter.nodes.add(center);

															wing0.alternate = center;
															wing0.altRank = 0;
															wing0.altCost = halfLen;

															center.next = wing0;
															center.rank = 0;
															center.cost = halfLen;

															PathNode wing1 = new PathNode();
															wing1.x = tipX;
															wing1.y = tipY;

															fitter.nodes.add(wing1);

															Geometry.rotateAround(joint, wing1, width, -height);

															center.alternate = wing1;
															center.altRank = 0;
															center.altCost = halfLen;

															wing1.next = center;
															wing1.rank = 0;
															wing1.cost = halfLen;

															fitter.tag = 4;
															fitter.image = "ARR1_1";
															arrow = true;
															break arrowSearch;
														}
													}
												}
											}
										}
									}
								}
							}
						}

						/* Head drawn as an open three-point stroke */
						{
							double[] headA = new double[4];
							double[] headB = new double[4];
							int otherCount = other.nodeCount();

							// Handles an open three-node head drawn over a shaft of at least two
							// nodes, using the straight line from the shaft's first node to its
							// last.
							if (fitter.nodeCount() == 3 && otherCount >= 2) {
								PathNode start = other.nodeAt(0);
								int lastIdx = otherCount - 1;
								PathNode end = other.nodeAt(lastIdx);

								if (start != null && end != null) {
									PathNode wing0 = fitter.nodeAt(0);
									PathNode apex = fitter.nodeAt(1);
									PathNode wing1 = fitter.nodeAt(2);

									if (wing0 != null && wing1 != null && apex != null) {
										long distStart = Geometry.toFixed(Geometry.distance(start.x, start.y, apex.x, apex.y));
										long distEnd = Geometry.toFixed(Geometry.distance(end.x, end.y, apex.x, apex.y));
										long shaftLen = Geometry.toFixed(Geometry.distance(end.x, end.y, start.x, start.y));

										if (shaftLen != 0L) {
											long ratioStart = Geometry.ratioFixed(distStart, shaftLen);
											long ratioEnd = Geometry.ratioFixed(distEnd, shaftLen);

											// The apex must be near one end of the shaft, with a
											// ratioFixed of at most 200 against the shaft length.
											// If the apex is nearer the first node, the shaft is
											// reversed so that its tip is always last.
											if (ratioStart <= 200L || ratioEnd <= 200L) {
												if (distStart < distEnd) {
													other.reverse();
												}

												PathNode beforeTip = other.nodeAt(otherCount - 2);
												PathNode tip = other.nodeAt(lastIdx);

												// The wing test uses the shaft's final segment, from
												// beforeTip to tip, both for the crossing check and
												// for the wing angles.
												if (beforeTip != null && tip != null
														&& !PathOps.crossesSegments(beforeTip, tip, wing0, wing1)
														&& Geometry.computeDotCross(headA, apex, beforeTip, wing0)
														&& Geometry.computeDotCross(headB, apex, beforeTip, wing1)) {
													long widthA = Geometry.toFixed(headA[1]);
													long sideA = Geometry.toFixed(headA[0]);
													long offsetA = Geometry.toFixed(headA[3]);
													double rawOffsetA = headA[3];
													long widthB = Geometry.toFixed(headB[1]);
													long sideB = Geometry.toFixed(headB[0]);
													long lengthB = Geometry.toFixed(headB[2]);
													long offsetB = Geometry.toFixed(headB[3]);
													// This divides headA[3] by headB[3]; a ratio outside
													// 0.5 to 2 rejects the head, while NaN passes both
													// comparisons.
													double offsetRatio = rawOffsetA / headB[3];

													if (widthA >= 128L && widthB >= 128L && sideA * sideB <= 0L
															&& !(offsetRatio > 2.0) && !(offsetRatio < 0.5)
															&& Math.abs(widthA - widthB) <= 512L) {
														long width = widthA + widthB >> 1;

														PathOps.subdivideCurve(other, fitter,
																beforeTip, apex,
																lengthB,
																offsetA + offsetB >> 1,
																width,
																(long) Math.sqrt(1048576L - width * width),
																false);

														fitter.tag = 4;
														fitter.image = "ARR1_1";
														arrow = true;
														break arrowSearch;
													}
												}
											}
										}
									}
								}
							}
						}

						/* Head drawn as a closed triangle */
						{
							double[] headA = new double[4];
							double[] headB = new double[4];
							int otherCount = other.nodeCount();

							// Handles a closed triangle head on a single shaft, trying each corner
							// as the apex as above. start and end are reassigned to the shaft's
							// last segment once a corner passes the distance test.
							if (fitter.nodeCount() == 4) {
								PathNode start = other.nodeAt(0);
								int lastIdx = otherCount - 1;
								PathNode end = other.nodeAt(lastIdx);

								if (start != null && end != null) {
									for (int corner = 0; corner < 3; corner++) {
										PathNode wing0 = fitter.nodeAt((corner + 1) % 3);
										PathNode apex = fitter.nodeAt(corner);
										PathNode wing1 = fitter.nodeAt((corner + 2) % 3);

										if (wing0 == null || wing1 == null || apex == null
												|| PathOps.crossesSegments(start, end, wing0, wing1)) {
											break;
										}

										long distStart = Geometry.toFixed(Geometry.distance(start.x, start.y, apex.x, apex.y));
										long distEnd = Geometry.toFixed(Geometry.distance(end.x, end.y, apex.x, apex.y));
										long shaftLen = Geometry.toFixed(Geometry.distance(end.x, end.y, start.x, start.y));

										if (shaftLen == 0L) {
											break;
										}

										long ratioStart = Geometry.ratioFixed(distStart, shaftLen);
										long ratioEnd = Geometry.ratioFixed(distEnd, shaftLen);

										if (distStart <= 46000L && ratioStart <= 220L || distEnd <= 46000L && ratioEnd <= 220L) {
											if (distStart < distEnd) {
												other.reverse();
											}

											start = other.nodeAt(otherCount - 2);
											end = other.nodeAt(lastIdx);

											if (start == null || end == null) {
												break;
											}

											if (Geometry.computeDotCross(headA, apex, start, wing0)
													&& Geometry.computeDotCross(headB, apex, start, wing1)) {
												long widthA = Geometry.toFixed(headA[1]);
												long sideA = Geometry.toFixed(headA[0]);
												long offsetA = Geometry.toFixed(headA[3]);
												long widthB = Geometry.toFixed(headB[1]);
												long sideB = Geometry.toFixed(headB[0]);
												long lengthB = Geometry.toFixed(headB[2]);
												long offsetB = Geometry.toFixed(headB[3]);

												if (widthA >= 128L && widthB >= 128L && sideA * sideB <= 0L
														&& Math.abs(offsetA - offsetB) <= 32000L
														&& Math.abs(widthA - widthB) <= 512L) {
													long width = widthA + widthB >> 1;

													PathOps.subdivideCurve(other, fitter,
															start, apex,
															lengthB,
															offsetA + offsetB >> 1,
															width,
															(long) Math.sqrt(1048576L - width * width),
															true);

													fitter.tag = 4;
													fitter.image = "ARR1_2";
													arrow = true;
													break arrowSearch;
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// When no arrow is found, two strokes can still be joined end to end, unless
				// either of them is tagged 4.
				if (arrow) {
					merged = true;
				} else if (other.tag != 4 && fitter.tag != 4) {
					/* Join the two strokes at their closest ends */
					join: {
						StrokePath otherPath = other.path;
						StrokePath path = fitter.path;
						int otherSize = other.nodes.size();
						int size = fitter.nodes.size();
						PathNode otherFirst = other.nodes.get(0);
						int lastIndex = otherSize - 1;
						PathNode otherLast = other.nodes.get(lastIndex);
						PathNode first = fitter.nodes.get(0);
						PathNode last = fitter.nodes.get(size - 1);

						// Measures the Manhattan distance for each of the four end pairings and
						// keeps the closest pair under 30. A later pairing must be strictly closer
						// to win, so on a tie the earlier pairing is kept. joinKind stays 0 when
						// no pair is under 30.
						int bestDist = Math.abs(first.x - otherFirst.x) + Math.abs(first.y - otherFirst.y);
						int joinKind;

						if (bestDist < 30) {
							joinKind = 1;
						} else {
							bestDist = Integer.MAX_VALUE;
							joinKind = 0;
						}

						int dist = Math.abs(last.x - otherFirst.x) + Math.abs(last.y - otherFirst.y);

						if (dist < 30 && dist < bestDist) {
							bestDist = dist;
							joinKind = 2;
						}

						dist = Math.abs(first.x - otherLast.x) + Math.abs(first.y - otherLast.y);

						if (dist < 30 && dist < bestDist) {
							bestDist = dist;
							joinKind = 4;
						}

						dist = Math.abs(last.x - otherLast.x) + Math.abs(last.y - otherLast.y);

						if (dist < 30 && dist < bestDist) {
							joinKind = 8;
						}

						/* Orient both so that the other stroke ends where this one starts */
						if (joinKind == 1) {
							other.reverse();
						} else if (joinKind == 2) {
							fitter.reverse();
							other.reverse();
						} else if (joinKind == 8) {
							fitter.reverse();
						} else if (joinKind != 4) {
							break join;
						}

						// After the reversals, the other stroke's last node is the end that meets
						// this stroke's first node, which the rest of the join assumes.
						int prevIndex = otherSize - 2;
						PathNode joinPrev = other.nodes.get(prevIndex);
						PathNode joinEnd = other.nodes.get(lastIndex);
						PathNode startNode = fitter.nodes.get(0);
						PathNode secondNode = fitter.nodes.get(1);

						if (joinPrev == null || joinEnd == null || startNode == null || secondNode == null) {
							break join;
						}

						// lenA is the length of the other stroke's last segment and lenB the
						// length of this stroke's first segment; they are the divisors of the
						// cosine.
						long lenA = other.costAt(prevIndex);
						long lenB = fitter.costAt(0);
						int endX = joinEnd.x;
						int startX = startNode.x;
						int endY = joinEnd.y;
						int startY = startNode.y;
						int prevX = joinPrev.x;
						int prevY = joinPrev.y;
						int secondX = secondNode.x;
						int secondY = secondNode.y;

						int dotX = (secondX - startX) * (endX - prevX);
						int dotY = (secondY - startY) * (endY - prevY);
						// Both the x and y parts of the two end directions enter this cosine estimate; a
						// deviation from 1 under 16 of 1024 counts as a straight continuation.
						double cos = (double) (dotX + dotY) / lenA / lenB;
						double deviation = 0.0;
						boolean collinear;

						// End directions that point away from each other are never collinear, and
						// a slightly negative rest is clamped to 0.
						if (!(cos < 0.0)) {
							double rest = 1.0 - cos;

							if (!(rest < 0.0)) {
								deviation = rest;
							}

							collinear = deviation * 1024.0 < 16;
						} else {
							collinear = false;
						}

						if (collinear) {
							if (!CurveFitter.merge(fitter, other, true)) {
								break join;
							}

							// Removing at lastIndex twice drops the node there and then the node
							// that slides into its place.
							fitter.removeAt(lastIndex);
							fitter.removeAt(lastIndex);
							merged = true;
							break join;
						}

						// When the ends are not collinear, both end segments are extended as
						// lines, since the last argument is true, to find where they would meet.
						if (!CurveFitter.intersect(ratios, crossing,
								prevX, prevY,
								endX, endY,
								startX, startY,
								secondX, secondY,
								true)) {
							break join;
						}

						// The ratios are read on a scale where 0 and 1024 are the two ends of each
						// segment. The meeting point must lie within 350 of the other stroke's end
						// and within 350 of this stroke's start. For example, ratios of 1100 and
						// -50 pass.
						if (Math.abs(1024L - ratios[0]) > 350L || Math.abs(ratios[1]) > 350L) {
							break join;
						}

						int otherCount = otherPath.count;
						int count = path.count;
						boolean trimmed;

						// The signs pick the case. With ratios[0] ≥ 1024 and ratios[1] ≤ 0, both
						// strokes stop short of the meeting point, so nothing is trimmed and the
						// point is appended. With ratios[0] ≥ 1024 and ratios[1] > 0, this stroke
						// is trimmed. With ratios[0] ≤ 1024 and ratios[1] ≤ 0, the other stroke is
						// trimmed. With 0 ≤ ratios[1] and ratios[0] ≤ 1024, both are trimmed.
						if (ratios[0] < 1024L || ratios[1] > 0L) {
							if (ratios[0] < 1024L || ratios[1] < 0L) {
								if (ratios[0] > 1024L || ratios[1] > 0L) {
									if (ratios[0] > 1024L || ratios[1] < 0L) {
										break join;
									}

									/* Strokes overlap: trim both at their crossing */
									int otherHalf = otherCount >> 1;
									// Searches the other stroke's raw path from its last segment
									// back to its middle, and this stroke's path from its start up
									// to its middle, for the first pair of segments that really
									// cross.
									int half = count >> 1;
									otherCount -= 2;
									int j = 0;
									boolean hit = false;

									for (; otherCount >= otherHalf; otherCount--) {
										int a = otherCount * 2;

										for (j = 0; j < half; j++) {
											int b = j * 2;
											int[] otherCoords = otherPath.points;
											int[] coords = path.points;

											if (CurveFitter.intersect(trimRatios, trimCrossing,
													otherCoords[a], otherCoords[a + 1],
													otherCoords[a + 2], otherCoords[a + 3],
													coords[b], coords[b + 1],
													coords[b + 2], coords[b + 3],
													false) && trimRatios[0] >= 0L
													&& trimRatios[0] <= 1024L && trimRatios[1] >= 0L && trimRatios[1] <= 1024L) {
												hit = true;
												break;
											}
										}

										// j is still below half only when the inner loop broke on
										// a crossing, so this ends the outer search with
										// otherCount at the crossing segment.
										if (j < half) {
											break;
										}
									}

									if (!hit) {
										trimmed = false;
									} else {
										// The other stroke is cut at its crossing segment and this
										// stroke at j. The crossing point is then appended to the
										// other stroke as the shared joint before merging.
										if (!other.trimAt(otherCount, false) || !fitter.trimAt(j, true)) {
											break join;
										}

										if (!other.appendPoint(trimCrossing[0], trimCrossing[1])
												|| !CurveFitter.merge(fitter, other, true)) {
											break join;
										}

										fitter.removeAt(lastIndex);
										fitter.removeAt(otherSize);
										trimmed = true;
									}
								} else {
									/* Trim the other stroke where this one starts */
									PathNode head = fitter.nodes.get(0);
									// The other stroke is searched backwards from its last raw
									// segment for where this stroke's first segment crosses it.
									PathNode headNext = fitter.nodes.get(1);
									int from = otherCount - 2;
									int k;

									for (k = from * 2; k >= 0; k -= 2) {
										int[] otherCoords = otherPath.points;

										if (CurveFitter.intersect(trimRatios, trimCrossing,
												otherCoords[k], otherCoords[k + 1],
												otherCoords[k + 2], otherCoords[k + 3],
												head.x, head.y, headNext.x, headNext.y,
												false) && trimRatios[0] >= 0L
												&& trimRatios[0] <= 1024L) {
											break;
										}
									}

									// The search steps by 2 from an even start, so k ends below 0
									// when no crossing is found, and the fallback below then runs.
									if (k < 0) {
										trimmed = false;
									} else {
										if (!other.trimAt(k, false)) {
											break join;
										}

										int newSize = other.nodes.size();

										if (!other.appendPoint(trimCrossing[0], trimCrossing[1])
												|| !CurveFitter.merge(fitter, other, true)) {
											break join;
										}

										fitter.removeAt(newSize - 1);
										fitter.removeAt(newSize);
										trimmed = true;
									}
								}
							} else {
								/* Trim this stroke where the other one ends */
								PathNode tailPrev = other.nodes.get(prevIndex);
								// This stroke's raw path is searched forwards for where the other
								// stroke's last segment crosses it.
								PathNode tail = other.nodes.get(lastIndex);
								count--;
								int limit = count * 2;
								int k;

								for (k = 0; k < limit; k += 2) {
									int[] coords = path.points;

									if (CurveFitter.intersect(trimRatios, trimCrossing,
											tailPrev.x, tailPrev.y, tail.x, tail.y,
											coords[k], coords[k + 1],
											coords[k + 2], coords[k + 3],
											false) && trimRatios[1] >= 0L && trimRatios[1] <= 1024L) {
										break;
									}
								}

								// k steps in twos up to limit, which is twice count, so it
								// reaches limit only when no crossing is found.
								if (k >= limit) {
									trimmed = false;
								} else {
									if (!fitter.trimAt(k, true)
											|| !other.appendPoint(trimCrossing[0], trimCrossing[1])
											|| !CurveFitter.merge(fitter, other, true)) {
										break join;
									}

									fitter.removeAt(lastIndex);
									fitter.removeAt(otherSize);
									trimmed = true;
								}
							}
						} else {
							trimmed = false;
						}

						if (trimmed) {
							merged = true;
							break join;
						}

						// This is the fallback for ends that stop short or could not be trimmed:
						// the meeting point of the extended end segments is appended to the other
						// stroke and the strokes are merged.
						if (other.appendPoint(crossing[0], crossing[1]) &&
								CurveFitter.merge(fitter, other, true)) {
							fitter.removeAt(otherSize - 1);
							fitter.removeAt(otherSize);
							merged = true;
						}
					}
				}
			}

			if (merged) {
				/* Take over the ids of the absorbed stroke */
				for (int i = 0; i < other.hintCount; i++) {
					// The absorbed stroke's ids are appended newest first, up to 32 in total. For
					// example, other ids [3, 5] and fitter ids [7] become [7, 5, 3].
					int hintCount = fitter.hintCount;

					if (hintCount < 32) {
						fitter.sizes[hintCount] = other.sizes[other.hintCount - i - 1];
						hintCount++;
						fitter.hintCount = hintCount;
					}
				}

				pending.remove(index);
			}

			index--;
		}
	}

	/**
	 * Reads x,y pairs in which an x of -1 ends a stroke. It scales the array in place and returns
	 * null when the drawing spans fewer than 20 units, when there are no strokes, or when nothing
	 * could be written to the output.
	 */
	public int[] recognize(int[] coords) {
		int length = coords.length;
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;

		/* Bounding box of all points; an x of -1 separates strokes */
		for (int i = 0; i < length; i += 2) {
			if (coords[i] != -1) {
				if (coords[i] < minX) {
					minX = coords[i];
				}

				if (coords[i] > maxX) {
					maxX = coords[i];
				}

				int yIndex = i + 1;

				if (coords[yIndex] < minY) {
					minY = coords[yIndex];
				}

				if (coords[yIndex] > maxY) {
					maxY = coords[yIndex];
				}
			}
		}

		// The larger side of the bounding box sets the scale: 200 / range, held between 1 and 2. A
		// range of 80 gives 2, and a range of 150 or 300 gives 1.
		int range = Math.max(maxX - minX, maxY - minY);

		if (range < 20) {
			return null;
		}

		int scale = 200 / range;

		if (scale < 1) {
			scale = 1;
		}

		if (scale > 2) {
			scale = 2;
		}

		int start = 0;

		// A stroke ends at a -1 or after the last pair. At the last pair, i jumps to the array
		// length so that pair is counted. A -1 right after another -1, or at the very start, just
		// moves start forward without making an empty stroke.
		for (int i = 0; i < length; i += 2) {
			if (coords[i] == -1) {
				if (start == i) {
					start = i + 2;
					continue;
				}
			} else {
				coords[i] *= scale;
				coords[i + 1] *= scale;
				int next = i + 2;

				if (next < length) {
					continue;
				}

				i = next;
			}

			// pointCount is the number of pairs from start up to, but not including, i. For
			// example, start 0 and a -1 at index 6 give three points.
			int pointCount = (i - start) / 2;

			if (pointCount >= 1) {
				CurveFitter stroke = new CurveFitter();
				long shift = Geometry.ceilLog2(512L);
				StrokePath path = stroke.path = new StrokePath(pointCount, coords, start, shift);
				stroke.scale = 512L;
				int[] hints = stroke.sizes;
				int hintCount = stroke.hintCount;
				// The stroke's first id is the current nextId, stored at its hintCount slot, and
				// both counters then go up by one.
				int id = hints[hintCount] = this.nextId;
				stroke.hintCount = hintCount + 1;
				this.nextId = id + 1;
				// Every stroke gets the same settings object with enabled set to true and inverted
				// and closed set to false, which overwrites what any earlier stroke left there.
				Options options = this.settings;
				options.enabled = true;
				options.inverted = false;
				options.closed = false;
				stroke.options = options;

				// A stroke with more than 1024 path points is tagged 7, given a curve track and
				// sent straight to done without fitting.
				if (path.count > 1024) {
					stroke.tag = 7;
					addCurve(stroke);
					this.done.add(stroke);
					this.done.size();
				} else {
					int doneSize = this.done.size();
					stroke.chooseParams();
					boolean handled;

					// The order is: point check, fit, then a split on the fit error. A fit above
					// 14 gets a curve track and, if it closes, a template match; any shape other
					// than 0 ends the stroke there. Lower fits are tagged 6 and tried as arcs. The
					// stroke is then offered to fitArcs for merging and arrows, after which it
					// ends as an arrow, an ellipse, a primitive, a polygon, or a stroke left in
					// pending.
					decide: {
						if (!checkPoint(stroke)) {
							if (stroke.fit()) {
								stroke.computeError();
								boolean curved;

								if (stroke.fit > 14) {
									stroke.tag = 7;
									addCurve(stroke);

									// When tryClose fails for a high-error stroke, the curve track
									// stays as its result, and the stroke goes to done after the
									// pending strokes are flushed ahead of it.
									if (!stroke.tryClose()) {
										mergePending();
										addCandidate(stroke, true);
										handled = true;
										break decide;
									}

									stroke.checkEnds();
									int shape = fitBestPrimitive(stroke);

									if (shape == -1) {
										handled = false;
										break decide;
									}

									if (shape != 0) {
										mergePending();
										addCandidate(stroke, true);
										handled = true;
										break decide;
									}

									curved = true;
								} else {
									stroke.tag = 6;
									PathOps.tryFitArc(stroke);
									curved = false;
								}

								// The tag is read again because tryFitArc may have changed it.
								int tag = stroke.tag;

								// Strokes tagged 7 or 4, and strokes whose shared options say
								// closed, are never merged with pending strokes.
								if (tag != 7 && tag != 4 && !stroke.options.closed) {
									fitArcs(stroke, true);
								}

								if (commitArrow(stroke)) {
									handled = true;
								} else if (!stroke.tryClose()) {
									// An open stroke is tried as an ellipse first. If that fails,
									// pending is trimmed to fewer than four strokes, a polygon is
									// added for low-error strokes, and the stroke goes to done
									// only if options.closed is set; otherwise it goes to pending.
									stroke.checkEnds();

									if (fitEllipses(stroke) != 0) {
										mergePending();
										addCandidate(stroke, true);
									} else {
										promoteOverflow();

										if (!curved) {
											addPolygon(stroke, false);
										}

										addCandidate(stroke, stroke.options.closed);
									}

									handled = true;
								} else {
									stroke.checkEnds();
									int shape = fitBestPrimitive(stroke);

									if (shape != -1) {
										// A closed stroke that matched no template still gets a
										// polygon if it had a low error, and it always goes to
										// done.
										if (shape == 0 && !curved) {
											addPolygon(stroke, false);
										}

										mergePending();
										addCandidate(stroke, true);
										handled = true;
									} else {
										handled = false;
									}
								}
							} else {
								handled = false;
							}
						} else {
							handled = true;
						}
					}

					if (handled) {
						if (doneSize != this.done.size()) {
							boolean verbose = this.settings.inverted;
						}

						this.done.size();
					}
				}
			}

			start = i + 2;
		}

		// After this call pending is empty, so every stroke is read from done, and the pending
		// branch below never finds a stroke.
		int total = mergePending();

		if (total > 0) {
			// The output buffer reserves 20 ints for each stroke and is cut to its used length at
			// the end.
			int[] result = new int[total * 20];
			int pos = 0;

			for (int index = 0; index < total; index++) {
				int doneSize = this.done.size();
				int pendingSize = pending.size();
				CurveFitter stroke;

				if (index < doneSize) {
					stroke = this.done.get(index);
					stroke.snapped = true;
				} else if (index < pendingSize + doneSize) {
					stroke = pending.get(index - doneSize);
					stroke.snapped = false;
				} else {
					stroke = null;
				}

				if (stroke != null) {
					// Only the first track of each stroke is exported. It is copied, so the
					// scaling below does not touch the stroke, and the original is then marked not
					// visible.
					PointTracker source = stroke.tracks.get(0);
					PointTracker copy;

					if (source == null) {
						copy = null;
					} else {
						copy = new PointTracker();
						copy.mode = source.mode;
						copy.color = source.color;
						copy.name = source.name;
						copy.type = source.type;
						System.arraycopy(source.buffer, 0, copy.buffer, 0, source.type);
						copy.pointCount = source.pointCount;
						int coordCount = source.pointCount * 2;
						int[] points = copy.points = new int[coordCount];
						System.arraycopy(source.points, 0, points, 0, coordCount);

						if (source.rawPoints != null) {
							int controlCount = source.pointCount * 2;
							int[] controls = copy.rawPoints = new int[controlCount];
							System.arraycopy(source.rawPoints, 0, controls, 0, controlCount);
							int kindCount = source.pointCount;
							int[] kinds = copy.pointIds = new int[kindCount];
							System.arraycopy(source.pointIds, 0, kinds, 0, kindCount);
						}

						copy.paramCount = source.paramCount;
						int paramCount = source.paramCount;

						if (paramCount > 0) {
							int[] params = copy.shapeParams = new int[paramCount];
							System.arraycopy(source.shapeParams, 0, params, 0, paramCount);
						}

						copy.visible = source.visible;
						copy.selected = source.selected;
						copy.closed = source.closed;
						copy.clockwise = source.clockwise;
						copy.extent = stroke.path.maxExtent();

						long strokeScale = stroke.scale;

						if (strokeScale == 0L) {
							strokeScale = 1024L;
						}

						/* Convert from the stroke's fixed-point scale back to input units */
						long shift = Geometry.ceilLog2(strokeScale);

						// Values are multiplied by 1024 and shifted right by ceilLog2 of the
						// stroke's scale, with 1024 used when the scale is zero. For example, if
						// the shift is 9, a value of 100 becomes 102400 >> 9 = 200. For
						// six-parameter ellipses only the first four values are converted.
						if (copy.mode == 3) {
							int count = copy.paramCount;

							if (count == 3) {
								int[] params = copy.shapeParams;
								int firstParam = params[0] << 10;
								int bits = (int) shift;
								params[0] = firstParam >> bits;
								params[1] = params[1] << 10 >> bits;
								params[2] = params[2] << 10 >> bits;
							} else if (count == 6) {
								int[] params = copy.shapeParams;
								int firstParam = params[0] << 10;
								int bits = (int) shift;
								params[0] = firstParam >> bits;
								params[1] = params[1] << 10 >> bits;
								params[2] = params[2] << 10 >> bits;
								params[3] = params[3] << 10 >> bits;
							}
						} else {
							int count = copy.pointCount * 2;

							for (int k = 0; k < count; k++) {
								int[] pts = copy.points;
								pts[k] = pts[k] << 10 >> (int) shift;
							}
						}

						copy.extent = copy.extent << 10 >> (int) shift;
						source.visible = false;
					}

					if (copy != null) {
						int mode = copy.mode;

						// Output records are: mode, count, then the values divided by the input
						// scale factor. Ellipse records carry 3 or 6 parameters, and the last two
						// of a six-parameter record are written unscaled. Point-list records carry
						// 2n coordinates.
						if (mode != 6 || copy.pointCount <= 2) {
							if (mode == 3) {
								int paramCount = copy.paramCount;

								if (paramCount == 3 || paramCount == 6) {
									result[pos++] = mode;
									result[pos++] = paramCount;
									int[] params = copy.shapeParams;
									result[pos++] = params[0] / scale;
									result[pos++] = params[1] / scale;

									if (paramCount == 3) {
										result[pos++] = params[2] / scale;
										continue;
									}

									result[pos++] = params[2] / scale;
									result[pos++] = params[3] / scale;
									result[pos++] = params[4];
									result[pos++] = params[5];
									continue;
								}
							}

							if (mode == 2 || mode == 4 || mode == 6 || mode == 1) {
								result[pos++] = mode;
								result[pos++] = copy.pointCount * 2;

								for (int k = 0; k < copy.pointCount * 2; k++) {
									result[pos] = copy.points[k] / scale;
									pos++;
								}

								continue;
							}
						}

						// Any other mode, or a mode 6 track with more than two points, discards
						// everything written so far and stops, so the call returns null.
						pos = 0;
						break;
					}
				}
			}

			if (pos > 0) {
				int[] trimmed = new int[pos];

				for (int k = 0; k < pos; k++) {
					trimmed[k] = result[k];
				}

				return trimmed;
			}

			return null;
		}

		return null;
	}

	/**
	 * Empties both lists; nextId and settings keep their values.
	 */
	public void reset() {
		pending.clear();
		done.clear();
	}

	/**
	 * The track is labelled ARR1 for mode 4 and ARR2 otherwise, with the stroke's fit error stored
	 * as its color.
	 */
	boolean addArrow(CurveFitter fitter, int mode) {
		PointTracker track = createPrimitive(mode, mode == 4 ? "ARR1" : "ARR2", fitter.fit);
		track.setPoints(fitter.nodes, false);
		fitter.addCandidate(track);
		return true;
	}

	boolean addCurve(CurveFitter fitter) {
		int limit = this.settings.maxSize << 1;
		int error = fitter.fit;
		// The shift binds after the subtraction, so the score is (limit - error) × 8, or 0 once
		// the error exceeds twice maxSize. For example, maxSize 20 and error 30 give (40 - 30) × 8
		// = 80.
		PointTracker track = createPrimitive(7, "CURV", error > limit ? 0 : limit - error << 3);
		StrokePath path = fitter.path;
		track.pointCount = path.count;
		// The track uses the path's own points array, so later changes to either one show in both.
		track.points = path.points;
		fitter.addCandidate(track);
		return true;
	}

	/**
	 * Builds a mode 6 track named POLY_ followed by the node count, scored at eight times the fit.
	 * When settings.enabled is set, it snaps nearly horizontal and vertical edges and then makes a
	 * nearly mirror-symmetric outline exactly symmetric. The adjusted coordinates are written back
	 * into fitter's nodes.
	 */
	boolean addPolygon(CurveFitter fitter, boolean closed) {
		PointTracker track = createPrimitive(6,
				new StringBuilder("POLY_").append(fitter.nodes.size()).toString(),
				fitter.fit << 3);
		track.setPoints(fitter.nodes, closed);
		track.closed = fitter.closed;

		if (this.settings.enabled) {
			/* Snap nearly horizontal and vertical edges */
			int i = 0;
			// The first edge's snap direction is remembered so that the closing point of a closed
			// polygon can follow it. prevHorizontal stops two edges in a row from both being
			// flattened.
			boolean firstHorizontal = false;
			boolean prevHorizontal = false;
			boolean firstVertical = false;

			while (true) {
				int pointCount = track.pointCount;

				if (i >= (pointCount - 1) * 2) {
					if (track.closed && pointCount > 2) {
						int lastIndex = (pointCount - 1) * 2;

						// For a closed polygon, the first point follows the last point along the
						// first edge's snap direction, or is copied from the last point outright
						// if the first edge was not snapped.
						if (firstHorizontal) {
							int[] pts = track.points;
							pts[1] = pts[3] = pts[lastIndex + 1];
						} else if (firstVertical) {
							int[] pts = track.points;
							pts[0] = pts[2] = pts[lastIndex];
						} else {
							int[] pts = track.points;
							pts[0] = pts[lastIndex];
							pts[1] = pts[lastIndex + 1];
						}
					}

					break;
				}

				int[] pts = track.points;
				int x0 = pts[i];
				int y0Index = i + 1;
				int y0 = pts[y0Index];
				int x1Index = i + 2;
				int x1 = pts[x1Index];
				int y1Index = i + 3;
				int y1 = pts[y1Index];
				int midX = (x0 + x1) / 2;
				int midY = (y0 + y1) / 2;
				int dx = x0 - x1;
				int dy = y0 - y1;
				// The 0.5 added to the length means a zero-length edge divides by 0.5, not by
				// zero.
				double len = Math.sqrt(dy * dy + dx * dx) + 0.5;

				if (len == 0.0) {
					break;
				}

				double cos = dx / len;

				// An edge whose sine is under 0.18 gets the mean y of its two ends. For example,
				// (0,0) to (100,10) has a length of about 100.5 and a sine of about 0.0995, so
				// both y values become 5.
				if (Math.abs(dy / len) < 0.18 && !prevHorizontal) {
					int[] snapped = track.points;
					snapped[y1Index] = midY;
					snapped[y0Index] = midY;

					if (i == 0) {
						firstHorizontal = true;
					}

					prevHorizontal = true;
				} else {
					prevHorizontal = false;
				}

				// An edge whose cosine is under 0.18 gets the mean x of its two ends. This test
				// does not depend on the previous edge.
				if (Math.abs(cos) < 0.18) {
					int[] snapped = track.points;
					snapped[x1Index] = midX;
					snapped[i] = midX;

					if (i == 0) {
						firstVertical = true;
					}
				}

				i = x1Index;
			}

			/* Make the polygon mirror-symmetric when it nearly is */
			int[] shift = { 0, 0 };
			double[] axis = { 0.0, 0.0 };
			int pointCount = track.pointCount;
			long extent = track.extent;

			symmetry:
			if (extent != 0L && pointCount >= 3) {
				// work holds four blocks of 3 × pointCount ints: the current main side, the
				// current mirror side, the best mirror side and the best main side. Entries come
				// in triples, the third of which is a point index.
				int[] work = new int[pointCount * 12];
				int third = pointCount * 3;
				int sideBase = third + 0;
				int bestSideBase = sideBase + third;
				int bestMainBase = bestSideBase + third;
				int used;

				// A closed polygon repeats its first point at the end, so the last point is left
				// out of the centroid and of the symmetry search.
				if (track.closed) {
					used = pointCount - 1;
				} else {
					used = pointCount;
				}

				int half = pointCount >> 1;
				int pairs = half + 1;
				long sumX = 0L;
				long sumY = 0L;

				for (int k = 0; k < used * 2; k += 2) {
					int[] pts = track.points;
					sumX += (long) pts[k];
					sumY += (long) pts[k + 1];
				}

				long n = used;
				// The mirror axis passes through the centroid of the points used, which is also
				// the offset added back after each rotation.
				long centerX = sumX / n;
				long centerY = sumY / n;
				shift[0] = (int) centerX;
				shift[1] = (int) centerY;
				long bestErr = 99999999L;
				double axisY;
				double axisX;

				if (track.closed) {
					// For example, pointCount 6 closed gives used 5, half 3 and pairs 4; because
					// used is odd, 3 pairs are kept.
					int pairCount = (used & 1) != 0 ? pairs - 1 : pairs;
					bestErr = 99999999L;
					axisX = 0.0;
					axisY = 0.0;
					pairs = 0;

					for (int k = 0; k < used; k++) {
						int cx = (int) centerX;
						int cy = (int) centerY;
						// Each vertex k of a closed polygon is tried as a start point, with the
						// boolean flag both false and true. The lowest error wins, and its pair
						// data and axis are saved. A result of -1 abandons the symmetry step
						// entirely.
						long err = track.symmetryError(used, cx, cy, k, axis, work, 0, sideBase, false);

						if (err == -1L) {
							break symmetry;
						}

						if (bestErr > err) {
							for (int m = 0; m < pairCount * 3; m++) {
								work[bestMainBase + m] = work[m + 0];
								work[bestSideBase + m] = work[sideBase + m];
							}

							axisX = axis[0];
							axisY = axis[1];
							pairs = pairCount;
							bestErr = err;
						}

						long errShifted = track.symmetryError(used, cx, cy, k, axis, work, 0, sideBase, true);

						if (errShifted == -1L) {
							break symmetry;
						}

						if (bestErr > errShifted) {
							for (int m = 0; m < pairCount * 3; m++) {
								work[bestMainBase + m] = work[m + 0];
								work[bestSideBase + m] = work[sideBase + m];
							}

							axisX = axis[0];
							axisY = axis[1];
							pairs = pairCount;
							bestErr = errShifted;
						}
					}
				} else {
					boolean odd;

					// An open polyline is tested once around its middle. An even count reduces
					// half and pairs by one and passes true as the flag.
					if ((pointCount & 1) != 0) {
						odd = true;
					} else {
						odd = false;
					}

					if (!odd) {
						half--;
						pairs--;
					}

					long err = track.symmetryError(pointCount, (int) centerX, (int) centerY, half, axis, work, 0, sideBase, !odd);

					if (err == -1L) {
						break symmetry;
					}

					if (99999999L > err) {
						for (int m = 0; m < pairs * 3; m++) {
							work[bestMainBase + m] = work[m + 0];
							work[bestSideBase + m] = work[sideBase + m];
						}

						axisX = axis[0];
						axisY = axis[1];
						bestErr = err;
					} else {
						axisX = 0.0;
						axisY = 0.0;
					}
				}

				// Symmetry is applied only when the best error divided by the track's extent is
				// under 256.
				if ((long) ((double) bestErr / extent) < 256L) {
					double absX = Math.abs(axisX);
					double one = 1.0;

					/* Snap a nearly axis-aligned mirror line onto the axis */
					if (absX < 0.256) {
						// An axis whose x part is under 0.256 becomes exactly (0, ±1), and one
						// whose y part is under 0.256 becomes exactly (±1, 0).
						if (axisY > 0.0) {
							axisY = 1.0;
						} else {
							axisY = -1.0;
						}

						axisX = 0.0;
					}

					if (Math.abs(axisY) < 0.256) {
						axisY = 0.0;
						axisX = !(axisX > 0.0) ? -1.0 : one;
					}

					for (int k = 0; k < pairs; k++) {
						int offset = k * 3;
						int mainAt = bestMainBase + offset;
						int mainValue = work[mainAt];
						int sideAt = bestSideBase + offset;
						// Each pair's along values are averaged and its across values are
						// half-differenced. The point gets (along, across) and its mirror (along,
						// -across), both rotated by the axis and moved back by the centroid.
						int along = mainValue + work[sideAt] >> 1;
						int across = work[mainAt + 1] - work[sideAt + 1] >> 1;
						int pointIndex = work[mainAt + 2] * 2;
						int[] pts = track.points;
						pts[pointIndex] = along;
						pts[pointIndex + 1] = across;
						Geometry.complexMultiply(pts, pointIndex, axisY, axisX);
						int[] moved = track.points;
						moved[pointIndex] += shift[0];
						moved[pointIndex + 1] += shift[1];
						int mirrorIndex = work[sideAt + 2] * 2;
						moved[mirrorIndex] = along;
						moved[mirrorIndex + 1] = -across;
						Geometry.complexMultiply(moved, mirrorIndex, axisY, axisX);
						int[] mirrored = track.points;
						mirrored[mirrorIndex] += shift[0];
						mirrored[mirrorIndex + 1] += shift[1];
					}

					// For a closed polygon the repeated last point is set equal to the new first
					// point.
					if (track.closed) {
						int lastIndex = (track.pointCount - 1) * 2;
						int[] pts = track.points;
						pts[lastIndex] = pts[0];
						pts[lastIndex + 1] = pts[1];
					}
				}
			}

			// The snapped coordinates go back into fitter's nodes in order, two ints per node.
			int position = 0;
			int[] pts = track.points;

			for (PathNode node : fitter.nodes) {
				node.x = pts[position];
				node.y = pts[position + 1];
				position += 2;
			}
		}

		fitter.addCandidate(track);
		return true;
	}

	/**
	 * Puts the stroke in done when finished is true and in pending otherwise. It returns false
	 * without adding anything if the list already contains the stroke.
	 */
	boolean addCandidate(CurveFitter fitter, boolean finished) {
		ArrayList<CurveFitter> list;

		if (finished) {
			list = this.done;
		} else {
			list = pending;
		}

		if (list.contains(fitter)) {
			return false;
		}

		list.add(fitter);
		return true;
	}

	/**
	 * Returns true when the stroke was finished as an arrow, tag 4 for one head or tag 5 for two,
	 * and false for any other tag, leaving the stroke unchanged. Pending strokes are flushed to
	 * done before the arrow is stored.
	 */
	boolean commitArrow(CurveFitter fitter) {
		int tag = fitter.tag;

		if (tag == 4) {
			mergePending();
			addArrow(fitter, 4);

			// A one-headed arrow stays in pending unless the shared closed option is set, so a
			// later stroke can still add a second head through fitArcs.
			if (settings.closed) {
				addCandidate(fitter, true);
			} else {
				addCandidate(fitter, false);
			}

			return true;
		}

		// A two-headed arrow always goes to done.
		if (tag == 5) {
			mergePending();
			addArrow(fitter, 5);
			addCandidate(fitter, true);
			return true;
		}

		return false;
	}
}
