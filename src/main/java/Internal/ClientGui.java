/*
 * Builds the single application window, which holds six screens. Each screen produces a panel, and
 * the panels are stacked in one CardLayout panel under string keys. changeCard maps a screen type
 * to one of those keys. The two chat screens are kept as fields so that later calls, such as
 * refreshing the agent list or scrolling, reach the same instances that are on display. Closing
 * the window asks the Controller singleton to quit before the process exits.
 */
package Internal;

import Screens.ConnectionScreen;
import Screens.CustomerChatScreen;
import Screens.CustomerWaitScreen;
import Screens.HelpDeskChatScreen;
import Screens.HelpDeskLoginScreen;
import Screens.Screen;
import Screens.WelcomeScreen;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

/**
 * 
 * GUI for the application
 *
 */
public class ClientGui extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Help Desk";
	private static final int MAIN_WINDOW_LENGTH = 400;
	private static final int MAIN_WINDOW_WIDTH = 700;
	private static final String CONNECTION_CARD = "Connection Card";
	private static final String WELCOME_CARD = "Welcome Card";
	private static final String CUSTOMER_WAIT_CARD = "Customer Wait Card";
	private static final String CUSTOMER_CHAT_CARD = "Customer Chat Card";
	private static final String HELP_DESK_LOGIN_CARD = "Help Desk Login Card";
	private static final String HELP_DESK_CHAT_CARD = "Help Desk Chat Card";
	private HelpDeskChatScreen _helpDeskChatScreen = new HelpDeskChatScreen();
	private CustomerChatScreen _customerChatScreen = new CustomerChatScreen();
	/**
	 * Static, so the card stack is shared by every instance of this window rather than owned by
	 * one.
	 */
	static JPanel _cards = new JPanel(new CardLayout());
	static JTextField textField = new JTextField();
	static JTextArea textArea = new JTextArea(5, 20);

	public HelpDeskChatScreen getHelpDeskChatScreen() {
		return _helpDeskChatScreen;
	}

	public ClientGui() {
		super(TITLE);

		super.setSize(MAIN_WINDOW_WIDTH, MAIN_WINDOW_LENGTH);
		super.setResizable(false);
		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Each generate call builds a panel. Only the customer and help desk chat screens are
		// kept, because later calls need them.
		JPanel connectionCard = new ConnectionScreen().generate();
		JPanel welcomeCard = new WelcomeScreen().generate();
		JPanel customerChatCard = _customerChatScreen.generate();
		JPanel customerWaitCard = new CustomerWaitScreen().generate();
		JPanel helpDeskLoginCard = new HelpDeskLoginScreen().generate();
		JPanel helpDeskChatCard = _helpDeskChatScreen.generate();

		// These keys must match the names that changeCard passes to CardLayout.show, or that card
		// can never be shown.
		_cards.add(connectionCard, CONNECTION_CARD);
		_cards.add(welcomeCard, WELCOME_CARD);
		_cards.add(customerWaitCard, CUSTOMER_WAIT_CARD);
		_cards.add(customerChatCard, CUSTOMER_CHAT_CARD);
		_cards.add(helpDeskLoginCard, HELP_DESK_LOGIN_CARD);
		_cards.add(helpDeskChatCard, HELP_DESK_CHAT_CARD);

		super.add(_cards);

		// Showing the welcome card here also sets the window back to 700 by 400 before it becomes
		// visible.
		changeCard(Screen.ScreenType.WELCOME_SCREEN);

		super.setVisible(true);

		// Controller quit runs before dispose and exit, so the client library can close its
		// connection before the JVM stops.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent winEvt) {
				Controller.getInstance().quit();
				dispose();
				System.exit(0);
			}
		});
	}

	public void changeCard(Screen.ScreenType type) {
		CardLayout cardLayout = (CardLayout) _cards.getLayout();

		switch (type) {
		case CONNECTION_SCREEN:
			cardLayout.show(_cards, CONNECTION_CARD);
			// The connection card shrinks the window to 400 by 220. Only the welcome case restores
			// 700 by 400, so every other card keeps the last size that was set.
			super.setSize(400, 220);
			break;
		case WELCOME_SCREEN:
			super.setSize(MAIN_WINDOW_WIDTH, MAIN_WINDOW_LENGTH);
			cardLayout.show(_cards, WELCOME_CARD);
			break;
		case CUSTOMER_WAIT_SCREEN:
			cardLayout.show(_cards, CUSTOMER_WAIT_CARD);
			break;
		case CUSTOMER_CHAT_SCREEN:
			cardLayout.show(_cards, CUSTOMER_CHAT_CARD);
			break;
		case HELP_DESK_LOGIN_SCREEN:
			cardLayout.show(_cards, HELP_DESK_LOGIN_CARD);
			break;
		case HELP_DESK_CHAT_SCREEN:
			cardLayout.show(_cards, HELP_DESK_CHAT_CARD);
			break;
		}

		// CardLayout leaves only the shown card visible, so just that card is laid out again and
		// repainted.
		for (Component comp : _cards.getComponents()) {
			if (comp.isVisible()) {
				comp.revalidate();
				comp.repaint();
			}
		}
	}

	/**
	 * Shows a error pop up message
	 * 
	 * @param error
	 */
	public void showPopUp(String error) {
		// The dialog title is always the same, whatever message is passed in.
		JOptionPane.showMessageDialog(this, error, "Invalid User Info", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Refreshes the List of available Agents
	 * 
	 * @param list
	 */
	public void refreshAgentList(ListModel<String> list) {
		_helpDeskChatScreen.refreshAgentList(list);
	}

	/**
	 * Scrolls to the bottom of the chat screen
	 */
	public void scrollToBottom() {
		// Both chat screens are scrolled because the caller does not say which one is active.
		_customerChatScreen.scrollToBottom();
		_helpDeskChatScreen.scrollToBottom();
	}

}
