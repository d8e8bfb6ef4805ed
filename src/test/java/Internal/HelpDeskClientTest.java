/*
 * End-to-end tests of the Swing client. A help desk server process is started once on a free port,
 * Main opens the real window, and the client is pointed at that port through Advanced Settings.
 * Each test drives the GUI through helpers that run on the event thread (edt) and poll with
 * eventually. Every other participant is an extra ClientLibrary connection (Party), whose
 * callbacks become strings in a queue that await matches by regex. After each test, all Party
 * connections are closed, leftover dialogs are disposed and Controller.reboot runs on the event
 * thread.
 */
package Internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Interface.GuiGlue;

import Screens.Screen;

import User.HdAgentBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real window, started by Main, against the server stand-in in stubs/. The other party
 * of a conversation is a second ClientLibrary. The GUI agent is alice (id 1, Alice).
 */
public class HelpDeskClientTest {

	/**
	 * The exact popup text for a failed connection; it is compared in two tests.
	 */
	private static final String OFFLINE = "Server is offline, please try again later.";
	private static Process _server;
	private static int _port;
	private static JFrame _frame;
	/**
	 * Each Party a test opens is recorded here so backToWelcome can quit it. JUnit makes a new
	 * instance for every test method, so this list starts empty each time.
	 */
	private final List<Party> _parties = new ArrayList<Party>();

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		_port = freePort();
		// Runs the server's source file directly with this JVM's java launcher, merging its stderr
		// into stdout.
		_server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HelpDeskServer.java",
				"" + _port, "stubs/agents.txt").redirectErrorStream(true).start();
		// Blocks until the server prints its first line, which it does once its listening socket
		// exists, so the client never connects too early.
		new BufferedReader(new InputStreamReader(_server.getInputStream())).readLine();
		Main.main(new String[0]);
		// The first showing frame is taken as the main window; Frame.getFrames is read on the
		// event thread.
		_frame = (JFrame) edt(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing()) {
					return f;
				}
			}
			return null;
		});
		// the tests' server is not on the default port: point the client at it as a user would
		click("Advanced Settings");
		// Field 1 of the connection card is the port and field 0 the host, as
		// advancedSettingsStoreWhereTheNextConnectionGoes shows.
		setText(find(card(), JTextField.class, 1), "" + _port);
		click("Apply");
	}

	@AfterClass
	public static void stopServer() {
		_server.destroy();
	}

	@After
	public void backToWelcome() throws Exception {
		// Closing a connection makes the server log that party out, which frees agent accounts for
		// later tests. A second login of the same agent is refused with error 2.
		for (Party party : _parties) {
			party._library.quit();
		}
		closePopUps();
		edt(() -> {
			Controller.getInstance().reboot();
			return null;
		});
		// Gives the server's connection threads time to handle those closes before the next test
		// logs the same agents in again.
		Thread.sleep(100);
	}

	@Test
	public void startOpensTheWelcomeCard() throws Exception {
		assertEquals("Help Desk", _frame.getTitle());
		assertTrue(_frame.isShowing());
		assertEquals("WELCOME TO LIVE CHAT", find(card(), JLabel.class, 0).getText());
	}

	/**
	 * Cancel keeps the stored port, Apply stores the new one for the next connection, and a
	 * port that is no number stores nothing.
	 */
	@Test
	public void advancedSettingsStoreWhereTheNextConnectionGoes() throws Exception {
		// A port that was free a moment ago, so most likely no server answers there.
		int deadPort = freePort();
		click("Advanced Settings");
		assertEquals("localhost", find(card(), JTextField.class, 0).getText());
		assertEquals("" + _port, find(card(), JTextField.class, 1).getText());
		setText(find(card(), JTextField.class, 1), "" + deadPort);
		// Cancel discards deadPort, so asking for help still reaches the test server and the wait
		// card appears.
		click("Cancel");
		askForHelp("Kim");
		assertCard(Screen.ScreenType.CUSTOMER_WAIT_SCREEN);
		click("CANCEL");

		click("Advanced Settings");
		setText(find(card(), JTextField.class, 0), "elsewhere");
		// Both fields change, but the refused Apply must store neither: getIpAddress below is
		// still localhost.
		setText(find(card(), JTextField.class, 1), "port");
		click("Apply");
		assertEquals("The server port must be a number.", popUp());
		assertCard(Screen.ScreenType.CONNECTION_SCREEN);
		assertEquals("localhost", Controller.getInstance().getIpAddress());
		setText(find(card(), JTextField.class, 0), "localhost");
		// 70000 parses as a number but is above 65535. The Socket constructor then throws
		// IllegalArgumentException, which ClientLibrary wraps like an I/O failure, so the offline
		// popup appears.
		setText(find(card(), JTextField.class, 1), "70000");
		click("Apply");
		try {
			askForHelp("Kim");
			assertEquals(OFFLINE, popUp());
			click("Advanced Settings");
			// A padded port must be accepted: a parse failure would show the "must be a number"
			// popup and the OFFLINE assertion would fail.
			setText(find(card(), JTextField.class, 1), " " + deadPort + " ");
			click("Apply");
			askForHelp("Kim");
			assertEquals(OFFLINE, popUp());
			assertCard(Screen.ScreenType.WELCOME_SCREEN);
		} finally {
			// Restores the test port even when an assertion failed, since every later test needs
			// the server.
			click("Advanced Settings");
			setText(find(card(), JTextField.class, 1), "" + _port);
			click("Apply");
		}
	}

	@Test
	public void customerAsksForHelp() throws Exception {
		askForHelp("Zoe");
		assertCard(Screen.ScreenType.CUSTOMER_WAIT_SCREEN);
		assertTrue(find(card(), JLabel.class, 0).getText().contains("All Representitives are Busy"));
		// Bob logs in after Zoe is queued; readyToHelp makes the server match them. Customer ids
		// are "C" plus a counter, hence C\d+.
		Party bob = agent("bob", "bob1");
		bob._actions.readyToHelp();
		bob.await("conversation C\\d+ Zoe false");
	}

	@Test
	public void blankNameAsksAsAnonymous() throws Exception {
		// A name made only of spaces reaches the server as Anonymous.
		setText(find(card(), JTextField.class, 0), "   ");
		click("Get Help!");
		Party bob = agent("bob", "bob1");
		bob._actions.readyToHelp();
		bob.await("conversation C\\d+ Anonymous false");
	}

	@Test
	public void noServerShowsTheOfflinePopUp() throws Exception {
		// Sets the port directly, not through the dialog; finally puts it back.
		Controller.getInstance().setServerPort(freePort());
		try {
			openLogin();
			setText(find(card(), JTextField.class, 0), "alice");
			setText(find(card(), JPasswordField.class, 0), "alice1");
			click("LOGIN");
			assertEquals(OFFLINE, popUp());
		} finally {
			Controller.getInstance().setServerPort(_port);
		}
	}

	/** A cancelled customer is no longer waiting, so the agent gets the next one. */
	@Test
	public void customerCancelsWaiting() throws Exception {
		askForHelp("Yan");
		assertCard(Screen.ScreenType.CUSTOMER_WAIT_SCREEN);
		click("CANCEL");
		assertCard(Screen.ScreenType.WELCOME_SCREEN);
		Party bob = agent("bob", "bob1");
		customer("Xia");
		// Await skips non-matching events. If Yan were still queued, the server would give Bob the
		// oldest customer (Yan), and the Xia event would never come, so the test would fail after
		// 5 s.
		bob._actions.readyToHelp();
		bob.await("conversation C\\d+ Xia false");
	}

	/** Messages pass both ways; an empty field sends nothing. */
	@Test
	public void customerChats() throws Exception {
		Party bob = customerInChatWithBob("Wu");
		bob._actions.sendMessage("Hello Wu");
		eventually(() -> area().equals("You are now chatting with a Help Desk agent.\nBob: Hello Wu"));
		// Send with an empty field comes first. Bob's first sms event must be "sms Need help"; an
		// empty send would have arrived earlier as "sms ".
		click("Send");
		setText(find(card(), JTextField.class, 0), "Need help");
		click("Send");
		assertTrue(area().endsWith("\nme: Need help"));
		assertEquals("sms Need help", bob.await("sms.*"));
	}

	@Test
	public void customerLeaves() throws Exception {
		Party bob = customerInChatWithBob("Vic");
		click("Exit Session");
		assertCard(Screen.ScreenType.WELCOME_SCREEN);
		// Exit Session makes the server relay END to Bob's connection.
		bob.await("end");
	}

	/** The agent's side of a customer leaving. */
	@Test
	public void customerLeavingFreesTheAgent() throws Exception {
		Party ivy = agentInChatWith("Ivy");
		// logout sends LOGOUT and closes the socket; the GUI agent then receives END.
		ivy._actions.logout();
		eventually(() -> area().endsWith("\nThe conversation has ended."));
		assertTrue(button("Ready to Accept").isEnabled());
	}

	@Test
	public void agentLogsIn() throws Exception {
		openLogin();
		click("BACK");
		assertCard(Screen.ScreenType.WELCOME_SCREEN);
		openLogin();
		setText(find(card(), JTextField.class, 0), "alice");
		// moving the window keeps what was typed
		edt(() -> {
			_frame.setLocation(_frame.getX() + 10, _frame.getY());
			return null;
		});
		// Enter in the password field submits the login just as the LOGIN button does.
		enter(find(card(), JPasswordField.class, 0), "alice1");
		assertCard(Screen.ScreenType.HELP_DESK_CHAT_SCREEN);
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		openLogin();
		setText(find(card(), JTextField.class, 0), "alice");
		setText(find(card(), JPasswordField.class, 0), "wrong");
		click("LOGIN");
		// The client formats server error 1 as "Error <id>: <message>" and keeps the login card.
		assertEquals("Error 1: Wrong user name or password", popUp());
		assertCard(Screen.ScreenType.HELP_DESK_LOGIN_SCREEN);
	}

	/** The customer waiting longest is taken and greeted. */
	@Test
	public void agentTakesACustomer() throws Exception {
		// Ann queues before alice logs in and Ben after. On Ready the server takes the
		// longest-waiting customer, so Ann gets alice (id 1, the first account line).
		Party ann = customer("Ann");
		loginAgent();
		customer("Ben");
		click("Ready to Accept");
		// The button is disabled right after the click, before any match arrives.
		assertFalse(button("Ready to Accept").isEnabled());
		// The GUI sends the greeting by itself; Ann receives it as an sms.
		eventually(() -> area().equals("NEW INCOMING CUSTOMER: Ann\nme: Hello, my name is Alice. How can I help you today?"));
		ann.await("conversation 1 Alice false");
		ann.await("sms Hello, my name is Alice\\. How can I help you today\\?");
		assertTrue(button("Send").isEnabled() && button("Transfer User").isEnabled() && button("End Session").isEnabled());
	}

	/** The customer arrives after the agent is ready. */
	@Test
	public void agentChatsWithTheCustomer() throws Exception {
		Party cy = agentInChatWith("Cy");
		cy._actions.sendMessage("hi");
		eventually(() -> area().endsWith("\nCy: hi"));
		// Enter in the message field sends the line, like the Send button.
		enter(find(card(), JTextField.class, 0), "hello");
		assertTrue(area().endsWith("\nme: hello"));
		cy.await("sms hello");
	}

	@Test
	public void agentEndsTheSession() throws Exception {
		Party dan = agentInChatWith("Dan");
		click("End Session");
		dan.await("end");
		assertTrue(button("Ready to Accept").isEnabled());
		assertFalse(button("Send").isEnabled());
	}

	@Test
	public void agentListFollowsLogInsAndOuts() throws Exception {
		loginAgent();
		Party bob = agent("bob", "bob1");
		// Each agent's list leaves out the agent itself, so Bob sees only Alice.
		bob.await("agents Alice");
		Party carol = agent("carol", "carol1");
		// The GUI list keeps the server's login order: Bob, then Carol.
		eventually(() -> agentNames().equals("Bob,Carol"));
		bob._library.quit();
		eventually(() -> agentNames().equals("Carol"));
		// After Bob quits, Carol's list holds Alice alone.
		carol.await("agents Alice");
	}

	@Test
	public void transferMovesTheCustomer() throws Exception {
		// Bob is the second account, id 2; the transferred event below carries that id.
		Party bob = agent("bob", "bob1");
		Party dee = agentInChatWith("Dee");
		select("Bob");
		click("Transfer User");
		bob.await("conversation C\\d+ Dee true");
		dee.await("transferred 2 Bob");
		eventually(() -> area().contains("\nThe client has been successfully transfered."));
		assertTrue(button("Ready to Accept").isEnabled());
		// After the transfer, the customer's messages reach Bob and no longer reach alice.
		dee._actions.sendMessage("still there?");
		bob.await("sms still there\\?");
	}

	/** The customer's side of a transfer. */
	@Test
	public void transferredCustomerChatsWithTheTarget() throws Exception {
		Party carol = agent("carol", "carol1");
		Party bob = customerInChatWithBob("Hal");
		// 3 is Carol's id, the third account line.
		bob._actions.transfer("3");
		carol.await("conversation C\\d+ Hal true");
		eventually(() -> area().endsWith("\nYou have been transferred to Carol"));
		carol._actions.sendMessage("hi Hal");
		eventually(() -> area().endsWith("\nCarol: hi Hal"));
	}

	/** The target's side of a transfer: no greeting. */
	@Test
	public void transferredCustomerReachesTheTarget() throws Exception {
		loginAgent();
		Party bob = agent("bob", "bob1");
		Party jo = customerOf(bob, "Jo");
		bob._actions.transfer("1");
		jo.await("transferred 1 Alice");
		// The exact equality proves the target sends no greeting, unlike agentTakesACustomer.
		eventually(() -> area().equals("NEW TRANSFERRED CUSTOMER: Jo"));
		assertTrue(button("Transfer User").isEnabled());
	}

	@Test
	public void transferNeedsAFreeSelectedAgent() throws Exception {
		Party carol = agent("carol", "carol1");
		customerOf(carol, "Fay");
		Party gus = agentInChatWith("Gus");
		// Without a selection the client refuses by itself. With Carol busy with Fay, the server
		// refuses with error 4.
		click("Transfer User");
		assertEquals("Please select a user to transfer to.", popUp());
		select("Carol");
		click("Transfer User");
		assertEquals("Error 4: Carol is already in a conversation", popUp());
		// After the refused transfer, Gus is still connected to alice.
		gus._actions.sendMessage("still with Alice");
		eventually(() -> area().endsWith("\nGus: still with Alice"));
	}

	@Test
	public void agentsMessageEachOther() throws Exception {
		loginAgent();
		Party bob = agent("bob", "bob1");
		Party carol = agent("carol", "carol1");
		JFrame popUp = openHdChat("Bob");
		// The popup title is "HD Chat: <id>. <display name>".
		assertEquals("HD Chat: 2. Bob", popUp.getTitle());
		enter(find(popUp, JTextField.class, 0), "hi bob");
		bob.await("hd 1 Alice: hi bob");
		bob._actions.sendHdMessage("1", "hi alice");
		eventually(() -> find(popUp, JTextArea.class, 0).getText().endsWith("\nme: hi bob\nBob: hi alice"));
		carol._actions.sendHdMessage("1", "yo");
		// A message from Carol opens her popup without any click.
		JFrame carolsPopUp = hdChat("HD Chat: 3. Carol");
		eventually(() -> find(carolsPopUp, JTextArea.class, 0).getText().endsWith("\nCarol: yo"));
		// A second double-click reuses the open popup; once WINDOW_CLOSING is handled, a new one
		// is made.
		assertSame(popUp, openHdChat("Bob"));
		edt(() -> {
			popUp.dispatchEvent(new WindowEvent(popUp, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertNotSame(popUp, openHdChat("Bob"));
	}

	@Test
	public void messageToALoggedOutAgentIsRefused() throws Exception {
		Party bob = agent("bob", "bob1");
		agent("carol", "carol1")._library.quit();
		// Carol's login and then her quit each send Bob a list: first "Carol", then an empty one,
		// giving "agents " with nothing after the space.
		bob.await("agents Carol");
		bob.await("agents ");
		bob._actions.sendHdMessage("3", "are you there?");
		bob.await("error 3: That agent is not logged in");
	}

	@Test
	public void popUpShowsPresence() throws Exception {
		loginAgent();
		Party bob = agent("bob", "bob1");
		JFrame popUp = openHdChat("Bob");
		JTextField input = find(popUp, JTextField.class, 0);
		bob._library.quit();
		// When Bob logs out, the open popup reports it and disables its input; when he logs in
		// again, it re-enables the input and is still reused.
		eventually(() -> find(popUp, JTextArea.class, 0).getText().endsWith("\nBob is offline") && !input.isEnabled());
		agent("bob", "bob1");
		eventually(() -> find(popUp, JTextArea.class, 0).getText().endsWith("\nBob is online") && input.isEnabled());
		assertSame(popUp, openHdChat("Bob"));
	}

	@Test
	public void agentLogsOut() throws Exception {
		Party bob = agent("bob", "bob1");
		Party eve = agentInChatWith("Eve");
		// Waits for the list first, so the empty list awaited after Log Out is really the one that
		// follows the logout.
		bob.await("agents Alice");
		click("Log Out");
		assertCard(Screen.ScreenType.WELCOME_SCREEN);
		bob.await("agents ");
		eve.await("end");
	}

	// ---- the other party: a second ClientLibrary that records what the server sends

	private static class Party implements GuiGlue {
		/**
		 * Callbacks run on the event thread while the test thread reads them; the blocking queue
		 * carries the events between the two threads.
		 */
		private final BlockingQueue<String> _events = new LinkedBlockingQueue<String>();
		private ClientLibrary _library;
		private ClientLibrary.ClientActions _actions;

		/** Waits for an event that matches the pattern, skipping others; returns it. */
		String await(String pattern) throws InterruptedException {
			// One 5 s deadline covers the whole wait, not each event. Events that don't match are
			// thrown away, so a later await can't see them.
			long end = System.currentTimeMillis() + 5000;
			String event;
			while ((event = _events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				if (event.matches(pattern)) {
					return event;
				}
			}
			// fail throws, so the return below is only there for the compiler.
			fail("no event " + pattern);
			return null;
		}

		public void transferComplete() {
			_events.add("transferComplete");
		}

		public void authenticationComplete(String id, String displayName) {
			_events.add("auth " + id + " " + displayName);
		}

		public void incomingSms(String message) {
			_events.add("sms " + message);
		}

		public void incomingSmsHD(String message, String fromAgentId, String displayName) {
			_events.add("hd " + fromAgentId + " " + displayName + ": " + message);
		}

		public void newConversation(String id, String displayName, boolean transfer) {
			_events.add("conversation " + id + " " + displayName + " " + transfer);
		}

		public void errorAlert(int id, String message) {
			_events.add("error " + id + ": " + message);
		}

		public void hdAgentList(List<HdAgentBean> agents) {
			// Display names are joined by commas; an empty list gives "agents ".
			_events.add("agents " + agents.stream().map(HdAgentBean::getDisplayName).collect(Collectors.joining(",")));
		}

		public void customerTransfered(String id, String displayName) {
			_events.add("transferred " + id + " " + displayName);
		}

		public void endConversation() {
			_events.add("end");
		}
	}

	private Party agent(String user, String password) throws Exception {
		Party party = party();
		party._actions = party._library.startAsAgent(user, password);
		// A refused login sends ERROR and never AUTH, so this fails after 5 s.
		party.await("auth .*");
		return party;
	}

	private Party customer(String name) throws Exception {
		Party party = party();
		party._actions = party._library.startAsCustomer(name);
		party.await("auth .*");
		// The customer joins the queue only after the server has accepted the connection.
		party._actions.readyToGetHelp();
		return party;
	}

	/** A customer who has joined the ready party agent. */
	private Party customerOf(Party agent, String name) throws Exception {
		// The agent is ready first, so the customer is matched as soon as it queues.
		agent._actions.readyToHelp();
		Party customer = customer(name);
		agent.await("conversation C\\d+ " + name + " false");
		return customer;
	}

	private Party party() throws Exception {
		Party party = new Party();
		party._library = new ClientLibrary("localhost", _port, party);
		// Registered right away, so cleanup closes the connection even if the login that follows
		// fails.
		_parties.add(party);
		return party;
	}

	// ---- the GUI side

	private Party customerInChatWithBob(String name) throws Exception {
		Party bob = agent("bob", "bob1");
		bob._actions.readyToHelp();
		askForHelp(name);
		bob.await("conversation C\\d+ " + name + " false");
		eventually(() -> area().startsWith("You are now chatting with a Help Desk agent."));
		return bob;
	}

	private Party agentInChatWith(String name) throws Exception {
		loginAgent();
		click("Ready to Accept");
		Party customer = customer(name);
		// alice has id 1, so the customer sees her as the other party.
		customer.await("conversation 1 Alice false");
		eventually(() -> area().startsWith("NEW INCOMING CUSTOMER: " + name));
		return customer;
	}

	private void askForHelp(String name) throws Exception {
		// Types into the welcome card's name field and presses Enter, which asks for help.
		enter(find(card(), JTextField.class, 0), name);
	}

	private void openLogin() throws Exception {
		JTextField name = find(card(), JTextField.class, 0);
		edt(() -> {
			// Ctrl+Shift+H on the welcome name field opens the agent login card.
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_H, 'H'));
			return null;
		});
		assertCard(Screen.ScreenType.HELP_DESK_LOGIN_SCREEN);
	}

	private void loginAgent() throws Exception {
		openLogin();
		setText(find(card(), JTextField.class, 0), "alice");
		setText(find(card(), JPasswordField.class, 0), "alice1");
		click("LOGIN");
		assertCard(Screen.ScreenType.HELP_DESK_CHAT_SCREEN);
	}

	@SuppressWarnings("unchecked")
	private JList<String> agentList() throws Exception {
		// The agent list is the first JList on the agent chat card.
		return find(card(), JList.class, 0);
	}

	private String agentNames() throws Exception {
		return edt(() -> {
			ListModel<String> model = agentList().getModel();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < model.getSize(); i++) {
				names.add(model.getElementAt(i));
			}
			// An empty list model gives the empty string.
			return String.join(",", names);
		});
	}

	private int indexOf(String name) throws Exception {
		// Commas on both sides make only whole names match, so "Bob" can't match inside a longer
		// name. The index is then read from a fresh copy of the list.
		eventually(() -> ("," + agentNames() + ",").contains("," + name + ","));
		return List.of(agentNames().split(",")).indexOf(name);
	}

	private void select(String name) throws Exception {
		int index = indexOf(name);
		edt(() -> {
			agentList().setSelectedIndex(index);
			return null;
		});
	}

	private JFrame openHdChat(String name) throws Exception {
		int index = indexOf(name);
		JList<String> list = agentList();
		edt(() -> {
			Point p = list.indexToLocation(index);
			// A double-click (click count 2), 2 px inside the top-left corner of the row.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x + 2, p.y + 2, 2, false));
			return null;
		});
		return hdChat(". " + name);
	}

	/** The showing popup whose title ends with the text. */
	private JFrame hdChat(String title) throws Exception {
		AtomicReference<JFrame> found = new AtomicReference<JFrame>();
		eventually(() -> {
			for (Frame f : Frame.getFrames()) {
				// If several showing frames match, the last one found wins.
				if (f.isShowing() && f.getTitle().endsWith(title)) {
					found.set((JFrame) f);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	private static Container card() throws Exception {
		return edt(() -> {
			// The content pane's first component holds the cards, and the current card is its only
			// visible child.
			for (Component c : ((Container) _frame.getContentPane().getComponent(0)).getComponents()) {
				if (c.isVisible()) {
					return (Container) c;
				}
			}
			return null;
		});
	}

	private static void assertCard(Screen.ScreenType type) throws Exception {
		// This order must match the order in which the cards were added; the check compares the
		// card itself, not a copy.
		int index = List.of(Screen.ScreenType.CONNECTION_SCREEN, Screen.ScreenType.WELCOME_SCREEN,
				Screen.ScreenType.CUSTOMER_WAIT_SCREEN, Screen.ScreenType.CUSTOMER_CHAT_SCREEN,
				Screen.ScreenType.HELP_DESK_LOGIN_SCREEN, Screen.ScreenType.HELP_DESK_CHAT_SCREEN).indexOf(type);
		eventually(() -> card() == ((Container) _frame.getContentPane().getComponent(0)).getComponent(index));
	}

	private String area() throws Exception {
		return edt(() -> find(card(), JTextArea.class, 0).getText());
	}

	private static AbstractButton button(String text) throws Exception {
		return edt(() -> {
			List<AbstractButton> buttons = new ArrayList<AbstractButton>();
			collect(card(), AbstractButton.class, buttons);
			for (AbstractButton b : buttons) {
				// Only buttons of the current card are searched, by exact text; none matching
				// throws AssertionError.
				if (b.getText().equals(text)) {
					return b;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}

	/** Clicks later, since a click may open a modal popup, then waits for the click to be handled. */
	private static void click(String text) throws Exception {
		AbstractButton button = button(text);
		// invokeLater keeps a modal dialog opened by doClick from blocking the test thread. The
		// empty edt call then waits until the click has run, because a modal dialog keeps handling
		// queued events while it is open.
		SwingUtilities.invokeLater(button::doClick);
		edt(() -> null);
	}

	private static void setText(JTextField field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			return null;
		});
	}

	/** Types the text and presses Enter. */
	private static void enter(JTextField field, String text) throws Exception {
		setText(field, text);
		// postActionEvent fires the field's action listeners, just as Enter would.
		SwingUtilities.invokeLater(field::postActionEvent);
		edt(() -> null);
	}

	/** The message of the showing popup, which is then closed. */
	private static String popUp() throws Exception {
		AtomicReference<String> message = new AtomicReference<String>();
		eventually(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The message of the JOptionPane inside any showing dialog; with several
					// dialogs, the last one read wins. Each is disposed once read.
					message.set("" + find((Container) w, JOptionPane.class, 0).getMessage());
					w.dispose();
				}
			}
			return message.get() != null;
		});
		return message.get();
	}

	private static void closePopUps() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}
			return null;
		});
	}

	private static <T> T find(Container root, Class<T> type, int index) throws Exception {
		return edt(() -> {
			List<T> found = new ArrayList<T>();
			collect(root, type, found);
			return found.get(index);
		});
	}

	private static <T> void collect(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			// For JTextField only the exact class counts, so subclasses such as JPasswordField are
			// left out and index 0 means the plain text field.
			if (type.isInstance(c) && (type != JTextField.class || c.getClass() == JTextField.class)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		// Runs the task directly when already on the event thread, as inside eventually
		// conditions, because invokeAndWait throws when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				// Checked exceptions are carried back and rethrown on the test thread. An Error
				// such as AssertionError comes out of invokeAndWait wrapped in
				// InvocationTargetException.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	private static void eventually(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The condition is checked on the event thread every 20 ms, for at most about 5 s.
		while (!edt(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 5 s");
			}
			Thread.sleep(20);
		}
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free port. The socket closes on return, so the port is
		// free again but could be taken before it is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
