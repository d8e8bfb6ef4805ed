package Screens;

/**
 * Each screen type carries a distinct int code, which its getType() returns.
 */
public interface Screen {
	//all screens implementing this interface must return nongeneratable enum ScreenType
	public ScreenType getType();
	
	//enum for indicating type of screen 
	enum ScreenType {
		CONNECTION_SCREEN (0),
		WELCOME_SCREEN(1),
		CUSTOMER_WAIT_SCREEN(2),
		CUSTOMER_CHAT_SCREEN(3),
		HELP_DESK_LOGIN_SCREEN(4),
		HELP_DESK_CHAT_SCREEN(5);
		
		private final int _type;
		
		private ScreenType(int type) {
			_type = type;
		}
		
		public int getType() {
			return _type;
		}
	}
}
