package base.core.event;

/**
 * Posted on EventBus to the remote screen; code 0 closes it.
 */
public class RemoteEvent {
	private final int code;

	public RemoteEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
