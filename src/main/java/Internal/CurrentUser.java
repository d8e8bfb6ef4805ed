/*
 * Holds one client's session state. The user type is fixed at construction: CUSTOMER 0 or HD_AGENT
 * 1. The display name, id and the authentication and conversation flags are set as the session
 * goes on. The id and name stay null until set.
 */
package Internal;

/**
 * Holds session information for the current client
 *
 */
public class CurrentUser {

	public final static int CUSTOMER = 0;
	public final static int HD_AGENT = 1;

	private final int _userType;
	private String _displayName;
	/**
	 * The boxed flags are set to false by the constructor, so their getters never return null
	 * unless null is passed in later.
	 */
	private Boolean _authenticated;
	private Boolean _inConversation;
	private String _id;


	public CurrentUser(int userType) {
		_userType = userType;
		setAuthenticated(false);
		setInConversation(false);
	}

	public int getUserType() {
		return _userType;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public Boolean isAuthenticated() {
		return _authenticated;
	}

	public void setAuthenticated(Boolean authenticated) {
		this._authenticated = authenticated;
	}

	public Boolean IsInConversation() {
		return _inConversation;
	}

	public void setInConversation(Boolean _inConversation) {
		this._inConversation = _inConversation;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

}
