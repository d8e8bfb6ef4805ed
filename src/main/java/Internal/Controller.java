package Internal;

import Exception.ClientLibraryException;

import Interface.GuiGlue;

import Screens.Screen;
import Screens.SmsHdPopup;

import User.HdAgentBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.DefaultListModel;
import javax.swing.JTextArea;

/**
 * SWING Controller for the client gui
 *
 */
public class Controller implements GuiGlue {

	/**
	 * Singleton instance of this class
	 */
	private static final Controller _controller = new Controller();
	/**
	 * Each lock is the write side of its own ReentrantReadWriteLock. The read side is never used.
	 */
	private static final Lock smsLock = new ReentrantReadWriteLock().writeLock();
	private static final Lock hdListLock = new ReentrantReadWriteLock().writeLock();

	/**
	 * Gui for the app
	 */
	private ClientGui _gui;

	/**
	 * Fields to keep takes of users session data
	 */
	private CurrentUser _currentUser;
	/**
	 * Name of the other party, used to prefix incoming messages. It is null outside a
	 * conversation.
	 */
	private String _connectedDisplayName;

	/**
	 * Actions the client library can perform
	 */
	private ClientLibrary _library;
	private ClientLibrary.ClientActions _clientActions;

	/**
	 * Text Feild for displaying messages for conversations
	 */
	private JTextArea _commonTextFeild;

	/**
	 * List of available hd Agents
	 */
	private List<HdAgentBean> _agents;

	/**
	 * List of SMS popups
	 */
	private Map<String, SmsHdPopup> _popups = new HashMap<String, SmsHdPopup>();

	/**
	 * Server connection paramters
	 */
	private String _ipAddress = "localhost";
	private int _serverPort = 3000;

	/**
	 * Must run before any method that touches _gui.
	 */
	public void startGui() {
		_gui = new ClientGui();
	}

	public static Controller getInstance() {
		return _controller;
	}

	public String getIpAddress() {
		return _ipAddress;
	}

	/**
	 * Setter for the center text feild used for showing messages for both hd agent and customer
	 * @param jTextArea
	 */
	public void setCommonTextField(JTextArea jTextArea) {
		// Must be set before any send or incoming message. The area is read-only for the user and
		// wraps at word boundaries.
		_commonTextFeild = jTextArea;
		_commonTextFeild.setEditable(false);
		_commonTextFeild.setLineWrap(true);
		_commonTextFeild.setWrapStyleWord(true);
	}

	public void setIpAddress(String ipAddress) {
		_ipAddress = ipAddress;
	}

	public int getServerPort() {
		return _serverPort;
	}

	public void setServerPort(int serverPort) {
		_serverPort = serverPort;
	}

	/**
	 * Initiates connection with the server for a Customer
	 * @param displayName
	 */
	public void initiateConnection(String displayName) {
		try {
			// A customer moves to the wait screen right away. An agent only changes card once
			// authenticationComplete arrives. _currentUser is replaced even if connecting then
			// fails.
			_currentUser = new CurrentUser(CurrentUser.CUSTOMER);
			_library = new ClientLibrary(_ipAddress, _serverPort, this);
			_clientActions = _library.startAsCustomer(displayName);
			_gui.changeCard(Screen.ScreenType.CUSTOMER_WAIT_SCREEN);
			_clientActions.readyToGetHelp();
		} catch (ClientLibraryException e) {
			_gui.showPopUp("Server is offline, please try again later.");
		}
	}

	/**
	 * Initiates connection with the server for a HD Agent
	 * @param username
	 * @param password
	 */
	public void initiateConnection(String username, String password) {
		try {
			_currentUser = new CurrentUser(CurrentUser.HD_AGENT);
			_library = new ClientLibrary(_ipAddress, _serverPort, this);
			_clientActions = _library.startAsAgent(username, password);
		} catch (ClientLibraryException e) {
			_gui.showPopUp("Server is offline, please try again later.");
		}

	}

	public void changeCard(Screen.ScreenType type) {
		_gui.changeCard(type);
	}

	/**
	 * Sends a SMS message over to the server
	 * @param inputMessage
	 */
	public void sendMessage(String inputMessage) {
		// Own messages are echoed locally with a "me: " prefix. Incoming ones use the other
		// party's name.
		_commonTextFeild.append("\n" + "me: " + inputMessage);
		_clientActions.sendMessage(inputMessage);
	}

	/**
	 * Sends a SMS message over to a HD agent
	 * @param id
	 * @param inputMessage
	 */
	public void sendHdMessage(String id, String inputMessage) {
		_clientActions.sendHdMessage(id, inputMessage);
	}

	/**
	 * Starts a conversation with the HD agent identified by the index param
	 * @param index
	 */
	public void startHdConvo(int index) {

		// The index is a position in the last list received by hdAgentList.
		HdAgentBean agent = _agents.get(index);
		String id = agent.getId();
		String displayName = agent.getDisplayName();

		// There is at most one popup per agent id. Asking again brings the existing one to the
		// front.
		SmsHdPopup currentPopup = _popups.get(id);

		if (currentPopup == null) {
			SmsHdPopup smsHdPopup = new SmsHdPopup(id, displayName);
			smsHdPopup.generate();
			_popups.put(id, smsHdPopup);
		} else {
			currentPopup.toFront();
		}

	}

	/**
	 * Used by the HD agents to tell the Server that it is ready to help a new customer
	 */
	public void readyToHelp() {
		_clientActions.readyToHelp();
	}

	/**
	 * Transfers a customer to a available hd agent
	 * @param selectedIndex
	 */
	public void transferRequest(int selectedIndex) {
		// A negative index, such as -1 for no list selection, shows a prompt instead of
		// transferring.
		if (selectedIndex >= 0) {
			String transferToId = _agents.get(selectedIndex).getId();
			_clientActions.transfer(transferToId);
		} else {
			_gui.showPopUp("Please select a user to transfer to.");
		}
	}

	/**
	 * Remove a SMS popup
	 * @param id
	 */
	public void removeSmsHd(String id) {
		_popups.remove(id);
	}

	/**
	 * Resets the session and returns to the welcome screen
	 */
	public void reboot() {
		// Logout is sent only if a session was started.
		if (_clientActions != null) {
			_clientActions.logout();
		}

		_library = null;
		_connectedDisplayName = null;
		_currentUser = null;
		_clientActions = null;
		_gui.changeCard(Screen.ScreenType.WELCOME_SCREEN);

		Iterator<SmsHdPopup> it = _popups.values().iterator();

		while (it.hasNext()) {
			SmsHdPopup smsHd = it.next();
			smsHd.dispose();
		}

		// The old popups are disposed first, then the map is replaced, so no stale ids remain.
		_popups = new HashMap<String, SmsHdPopup>();

	}

	/**
	 * Used by the HD Agent to end a conversation
	 */
	public void sendEndConversation() {
		_clientActions.endConversation();
	}

	public void quit() {
		try {
			if (_library != null) {
				_library.quit();
			}
		} catch (ClientLibraryException e) {
		}
	}

	@Override
	public void transferComplete() {
		smsLock.lock();
		_commonTextFeild.append("\nThe client has been successfully transfered.");
		// endConversation runs while smsLock is still held. The lock is reentrant, so nested
		// locking from the same thread does not block.
		endConversation();
		smsLock.unlock();

	}

	@Override
	public void authenticationComplete(String id, String displayName) {

		_currentUser.setDisplayName(displayName);
		_currentUser.setId(id);

		_currentUser.setAuthenticated(true);

		if (_currentUser.getUserType() == CurrentUser.HD_AGENT) {
			_gui.changeCard(Screen.ScreenType.HELP_DESK_CHAT_SCREEN);
		} else if (_currentUser.getUserType() == CurrentUser.CUSTOMER) {
			_gui.changeCard(Screen.ScreenType.CUSTOMER_WAIT_SCREEN);
		}

	}

	@Override
	public void incomingSms(String incomingMessage) {

		smsLock.lock();
		_commonTextFeild.append("\n" + _connectedDisplayName + ": " + incomingMessage);
		_gui.scrollToBottom();
		smsLock.unlock();
	}

	@Override
	public void incomingSmsHD(String incomingMessage, String fromAgentId, String displayName) {

		// A message from an agent with no open popup opens one.
		SmsHdPopup popup = _popups.get(fromAgentId);

		if (popup == null) {
			popup = new SmsHdPopup(fromAgentId, displayName);
			popup.generate();
			_popups.put(fromAgentId, popup);
		}

		popup.handleIncomingMessage(incomingMessage);

	}

	@Override
	public void newConversation(String id, String displayName, boolean transfer) {

		// Set first so messages after this point carry the new party's name.
		_connectedDisplayName = displayName;

		if (_currentUser.getUserType() == CurrentUser.CUSTOMER) {
			_gui.changeCard(Screen.ScreenType.CUSTOMER_CHAT_SCREEN);
			_currentUser.setInConversation(true);
		}

		if (_currentUser.getUserType() == CurrentUser.HD_AGENT) {
			_gui.getHelpDeskChatScreen().startConversation();
			_commonTextFeild.setText("");
			_commonTextFeild.setEnabled(true);

			// Only a new customer gets the greeting. A transferred customer is already
			// mid-conversation.
			if (!transfer) {
				_commonTextFeild.append("NEW INCOMING CUSTOMER: " + displayName);
				sendMessage("Hello, my name is " + _currentUser.getDisplayName() + ". How can I help you today?");
			} else {
				_commonTextFeild.append("NEW TRANSFERRED CUSTOMER: " + displayName);
			}
		}

	}

	@Override
	public void errorAlert(int id, String errorMessage) {

		_gui.showPopUp("Error " + id + ": " + errorMessage);
	}

	@Override
	public void hdAgentList(List<HdAgentBean> agents) {

		DefaultListModel<String> displayNames = new DefaultListModel<>();

		// Popups for agents still in the list are re-enabled. Popups for agents no longer listed
		// are disabled below.
		for (HdAgentBean agent : agents) {

			displayNames.addElement(agent.getDisplayName());

			SmsHdPopup popup = _popups.get(agent.getId());
			if (popup != null) {
				if (!popup.isEnabled()) {
					popup.enable();
				}
			}
		}

		try {
			Iterator<SmsHdPopup> it = _popups.values().iterator();

			while (it.hasNext()) {
				boolean exists = false;
				SmsHdPopup currentSmsHd = it.next();

				for (HdAgentBean agent : agents) {
					if (currentSmsHd.getId().equals(agent.getId())) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					currentSmsHd.disable();
				}
			}
		} catch (NullPointerException e) {
		}

		hdListLock.lock();
		// Replacing the list keeps indices used by startHdConvo and transferRequest in the same
		// order as the displayed names.
		_agents = agents;
		_gui.refreshAgentList(displayNames);
		hdListLock.unlock();

	}

	@Override
	public void customerTransfered(String id, String displayName) {
		_connectedDisplayName = displayName;

		_commonTextFeild.append("\nYou have been transferred to " + displayName);

	}

	@Override
	public void endConversation() {

		// A customer ending a conversation resets the whole session to the welcome screen. An
		// agent stays logged in with the message area disabled.
		if (_currentUser.getUserType() == CurrentUser.CUSTOMER) {
			reboot();
		} else {
			_commonTextFeild.append("\nThe conversation has ended.");
			_commonTextFeild.setEnabled(false);
			_connectedDisplayName = null;
			_currentUser.setInConversation(false);
			_gui.getHelpDeskChatScreen().setDefaultValues();
		}

	}
}
