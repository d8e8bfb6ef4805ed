/*
 * Builds the opening panel where a customer types a name and asks for help, handing each choice to
 * the Controller singleton: the name starts a connection, the settings button switches to the
 * connection screen, and Ctrl+Shift+H in the name field switches to help desk login. An ancestor
 * listener clears and focuses the name field whenever the panel is shown, so a returning customer
 * starts blank. generate creates the field, so it must run before the panel is displayed.
 */
package Screens;

import Internal.Common;
import Internal.Controller;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class WelcomeScreen implements Screen {
	private static final String TITLE_LABEL = "WELCOME TO LIVE CHAT";
	private static final String DISPLAY_NAME_LABEL = "Please Enter Your Name to Get Help";
	private static final String GET_HELP_LABEL = "Get Help!";
	private static final String ADVANCED_SETTINGS_LABEL = "Advanced Settings";
	
	private JTextField _displayNameTextField;
	
	public JPanel generate() {
		// Set up container
		JPanel welcomeScreen = new JPanel(new GridBagLayout());
		welcomeScreen.setFocusable(true);
		
		// Set up title
		JLabel welcome = new JLabel(TITLE_LABEL);
		welcome.setFont(new Font(Common.FONT, Font.BOLD, 44));
		welcome.setHorizontalAlignment(JLabel.CENTER);

		// Set up ask user for name
		JLabel displayNameLabel = new JLabel(DISPLAY_NAME_LABEL);
		displayNameLabel.setFont(new Font(Common.FONT, Font.PLAIN, 18));
		
		
		_displayNameTextField = new JTextField();
		// Enter in the field and the Get Help button share _submit, so both start the connection
		// the same way.
		_displayNameTextField.addActionListener(_submit);
		_displayNameTextField.addKeyListener(_helpDeskListener);
		// ancestorAdded fires when the panel or an ancestor becomes visible or joins a hierarchy,
		// so refresh runs on each return to this screen rather than once at build time.
		welcomeScreen.addAncestorListener(_refresher);
		_displayNameTextField.setHorizontalAlignment(JTextField.CENTER);
		_displayNameTextField.setPreferredSize(new Dimension(260, 35));
		
		JButton getHelpButton = new JButton(GET_HELP_LABEL);
		getHelpButton.setPreferredSize(new Dimension(150, 40));
		getHelpButton.addActionListener(_submit);
		
		//Set up advanced settings button
		JButton advancedSettingsButton = new JButton(ADVANCED_SETTINGS_LABEL);
		advancedSettingsButton.addActionListener(_advancedSettings);
		advancedSettingsButton.setPreferredSize(new Dimension(150, 40));
		
		//Set up GridBagLayout
		GridBagConstraints gridBag = new GridBagConstraints();
		
		gridBag.insets = new Insets(0, 0, 0, 0);
		// For title
		gridBag.gridx = 0;
		gridBag.gridy = 0;
		welcomeScreen.add(welcome, gridBag);
		
		// Rows 1, 4 and 6 are handed to Common.addJGap, leaving content in rows 0, 2, 3, 5 and 7.
		Common.addJGap(welcomeScreen, gridBag, 1);

		gridBag.gridx = 0;
		gridBag.gridy = 2;
		gridBag.anchor = GridBagConstraints.CENTER;
		welcomeScreen.add(displayNameLabel, gridBag);
		
		gridBag.gridx = 0;
		gridBag.gridy = 3;
		gridBag.anchor = GridBagConstraints.CENTER;
		welcomeScreen.add(_displayNameTextField, gridBag);
		
		Common.addJGap(welcomeScreen, gridBag, 4);

		gridBag.gridx = 0;
		gridBag.gridy = 5;
		gridBag.anchor = GridBagConstraints.CENTER;
		welcomeScreen.add(getHelpButton, gridBag);

		Common.addJGap(welcomeScreen, gridBag, 6);
		
		gridBag.gridx = 0;
		gridBag.gridy = 7;
		// LINE_END places the settings button at the right edge of its column-0 cell.
		gridBag.anchor = GridBagConstraints.LINE_END;
		welcomeScreen.add(advancedSettingsButton, gridBag);
		
		return welcomeScreen;
	}
	
	private ActionListener _submit = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Controller controller = Controller.getInstance();
			String displayName = _displayNameTextField.getText();
			// Blank names become "Anonymous": "   " trims to length 0. A name like " Bob " is
			// passed with its spaces, since only the check uses the trimmed form.
			if (displayName.trim().length() == 0) {
				displayName = "Anonymous";
			}
			controller.initiateConnection(displayName);
		}
	};
	
	private ActionListener _advancedSettings = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Controller controller = Controller.getInstance();
			controller.changeCard(Screen.ScreenType.CONNECTION_SCREEN);
		}
	};
	
	private KeyListener _helpDeskListener = new KeyListener() {
		// Ctrl+Shift+H opens the help desk login screen
		public void keyPressed(KeyEvent e) {
			int keyCode = e.getKeyCode();
			int extraKey = e.getModifiersEx();
			// Modifiers must equal exactly Ctrl plus Shift, so Ctrl+Shift+H matches but
			// Ctrl+Alt+Shift+H does not; the listener sits only on the name field, so the shortcut
			// works only while it has focus.
			if (keyCode == KeyEvent.VK_H && extraKey == (KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
				Controller controller = Controller.getInstance();
				controller.changeCard(Screen.ScreenType.HELP_DESK_LOGIN_SCREEN);
			}
		}
		public void keyReleased(KeyEvent e) {}
		public void keyTyped(KeyEvent e) {}
	};
	
	private AncestorListener _refresher = new AncestorListener() {

		public void ancestorAdded(AncestorEvent event) {
			refresh();
		}

		@Override
		public void ancestorMoved(AncestorEvent event) {
		}

		@Override
		public void ancestorRemoved(AncestorEvent event) {
		}
	};
	
	/**
	 * Runs only from ancestorAdded, after generate has created the field.
	 */
	private void refresh() {
		_displayNameTextField.setText("");
		_displayNameTextField.requestFocus();
	}

	@Override
	public ScreenType getType() {
		return Screen.ScreenType.WELCOME_SCREEN;
	}
}
