/*
 * Stamp pack that lists the five built-in stamps and holds the name constants each stamp model
 * sets on itself. Every call to getStampsInPack builds new model instances.
 */
package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.util.LinkedList;
import java.util.List;

public class ElbeTix extends elbetix.ElbeTixBase {
	
	
	/**
	 * Identifier strings set through setStampName by the matching StampModel subclasses.
	 */
	public static final String DEFAULT_PERFECT_STAMP = "com.evernote.daltetro.perfect";
	public static final String DEFAULT_ACCEPT_STAMP = "com.evernote.daltetro.approved";
	public static final String DEFAULT_REJECT_STAMP = "com.evernote.daltetro.rejected";
	public static final String DEFAULT_EXCLAMATION_STAMP = "com.evernote.daltetro.exclaim";
	public static final String DEFAULT_QUESTION_STAMP = "com.evernote.daltetro.question";
	
	/**
	 * Returns a new list in a fixed order: approved, exclaim, question, rejected, perfect. Each
	 * instance gets a new random GUID from the StampModel constructor, so two calls never share
	 * stamp objects.
	 */
	@Override
	public List<DaltetroDomStamp> getStampsInPack() {
		List<DaltetroDomStamp> stamps = new LinkedList<DaltetroDomStamp>();
		stamps.add(new ApprovedStamp());
		stamps.add(new ExclaimStamp());
		stamps.add(new QuestionStamp());
		stamps.add(new RejectedStamp());
		stamps.add(new PerfectStamp());
		return stamps;
	}
}
