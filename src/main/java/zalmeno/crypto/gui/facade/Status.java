package zalmeno.crypto.gui.facade;

/** Outcome of an operation or of one file: its level, an error code (0 when none) and a message. */
public class Status {
	private final StatusLevel level;
	private final int errorCode;
	private final String message;

	/**
	 * Immutable: all three fields are final and set only here.
	 */
	public Status(StatusLevel level, int errorCode, String message) {
		this.level = level;
		this.errorCode = errorCode;
		this.message = message;
	}

	public StatusLevel getLevel() {
		return level;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
