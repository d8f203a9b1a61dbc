package app.model;

/**
 * Whether a notebook may be moved into a container (a space), as the service reports it.
 */
public enum ContainerPrivilege {
	CAN_BE_MOVED(1), INSUFFICIENT_CONTAINER_PRIVILEGE(2);

	private final int value;

	private ContainerPrivilege(int value) {
		this.value = value;
	}

	/**
	 * Any other value returns null.
	 */
	public static ContainerPrivilege findByValue(int value) {
		switch (value) {
		case 1:
			return CAN_BE_MOVED;
		case 2:
			return INSUFFICIENT_CONTAINER_PRIVILEGE;
		default:
			return null;
		}
	}

	public int getValue() {
		return this.value;
	}
}
