/*
 * Three join policies, each tied to a fixed int code; findByValue maps a code back to its constant
 * and returns null for any other code.
 */
package app.model;

public enum WorkspaceJoinPolicy {
	INVITE_ONLY(1), DISCOVERABLE(2), OPEN(3);

	private final int value;

	private WorkspaceJoinPolicy(int value) {
		this.value = value;
	}

	public static WorkspaceJoinPolicy findByValue(int value) {
		switch (value) {
		case 1:
			return INVITE_ONLY;
		case 2:
			return DISCOVERABLE;
		case 3:
			return OPEN;
		default:
			return null;
		}
	}

	public int getValue() {
		return this.value;
	}
}
