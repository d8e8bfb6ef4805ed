package User;

/**
 * A logged-in help desk agent as the server lists it.
 */
public class HdAgentBean {

	private final String _id;
	private final String _displayName;

	/**
	 * @param id the agent's id on the server
	 * @param displayName the name shown to others
	 */
	public HdAgentBean(String id, String displayName) {
		_id = id;
		_displayName = displayName;
	}

	/**
	 * @return the agent's id on the server
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @return the name shown to others
	 */
	public String getDisplayName() {
		return _displayName;
	}
}
