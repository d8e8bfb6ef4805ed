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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings card for the server address and port. Both fields are filled from the controller when
 * generate runs, so they show the values current at that moment.
 */
public class ConnectionScreen implements Screen
{
	private static final String ADVANCED_SETTINGS_LABEL = "Advanced Settings";
	private static final String SERVER_ADDRESS_LABEL = "Server Address: ";
	private static final String SERVER_PORT_LABEL = "Server Port: ";
	private static final String APPLY_LABEL = "Apply";
	private static final String CANCEL_LABEL = "Cancel";
	
	private Controller _controller = Controller.getInstance();
    private JTextField _ipAddressTextField;
    private JTextField _portTextField;
    
    
	
	// basic screen creation
	public JPanel generate() 
	{
		// set up the component to work with the card layout
		JPanel connectionCard = new JPanel(new GridBagLayout());
		connectionCard.setName("Test");
		
		// set up labels and text fields
		JLabel titleLabel = new JLabel(ADVANCED_SETTINGS_LABEL);
		titleLabel.setFont(new Font(Common.FONT, Font.BOLD, 24));
		
		JLabel addressLabel = new JLabel(SERVER_ADDRESS_LABEL);
		addressLabel.setFont(new Font(Common.FONT, Font.PLAIN, 18));
		_ipAddressTextField = new JTextField();
		_ipAddressTextField.setText(_controller.getIpAddress());
		_ipAddressTextField.setPreferredSize(new Dimension(260, 35));
		
		JLabel portLabel = new JLabel(SERVER_PORT_LABEL);
		portLabel.setFont(new Font(Common.FONT, Font.PLAIN, 18));
		_portTextField = new JTextField();
		// Concatenation turns the int port into text, e.g. 8080 becomes "8080".
		_portTextField.setText("" + _controller.getServerPort());
		_portTextField.setPreferredSize(new Dimension(120, 35));
		
		// button control and editing
		JButton applyChanges = new JButton(APPLY_LABEL);
		applyChanges.setPreferredSize(new Dimension(150, 30));
		applyChanges.addActionListener(_applyChanges);
		
		JButton cancel = new JButton(CANCEL_LABEL);
		cancel.setPreferredSize(new Dimension(150, 30));
		cancel.addActionListener(_discardChanges);
		
		// set up layout details
		GridBagConstraints gridBag = new GridBagConstraints();
		// Zero insets everywhere, so spacing comes only from the preferred sizes set above.
		gridBag.insets = new Insets(0, 0, 0, 0);

		// actually add components to the card and format each element
		gridBag.gridx = 0;
		gridBag.gridy = 0;
		gridBag.gridwidth = 3;
		connectionCard.add(titleLabel, gridBag);

		gridBag.gridx = 0;
		gridBag.gridy = 1;
		gridBag.gridwidth = 1;
		gridBag.anchor = GridBagConstraints.LINE_END;
		connectionCard.add(addressLabel, gridBag);

		gridBag.gridx = 1;
		gridBag.gridy = 1;
		gridBag.gridwidth = 2;
		gridBag.anchor = GridBagConstraints.LINE_START;
		connectionCard.add(_ipAddressTextField, gridBag);

		// gridwidth goes back to 1 here and carries over, so the port field and both buttons each
		// take one column. The address field above spans columns 1 and 2.
		gridBag.gridx = 0;
		gridBag.gridy = 2;
		gridBag.gridwidth = 1;
		gridBag.anchor = GridBagConstraints.LINE_END;
		connectionCard.add(portLabel, gridBag);

		gridBag.gridx = 1;
		gridBag.gridy = 2;
		gridBag.anchor = GridBagConstraints.LINE_START;
		connectionCard.add(_portTextField, gridBag);

		// Apply and Cancel share column 2 on separate rows, which stacks them under the right side
		// of the fields.
		gridBag.gridx = 2;
		gridBag.gridy = 3;
		gridBag.anchor = GridBagConstraints.PAGE_START;
		connectionCard.add(applyChanges, gridBag);

		gridBag.gridx = 2;
		gridBag.gridy = 4;
		gridBag.anchor = GridBagConstraints.PAGE_START;
		connectionCard.add(cancel, gridBag);
		
		return connectionCard;
	}
	
	// the definition of what the apply button will do (store the new server address and port in the
	//	controller and return to the welcome screen)
	private ActionListener _applyChanges = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The port text must be a decimal integer, e.g. " 8080" gives 8080. Otherwise nothing is
			// stored and the card stays.
			int serverPort;
			try {
				serverPort = Integer.parseInt(_portTextField.getText().trim());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(_portTextField, "The server port must be a number.", "Invalid Port", JOptionPane.ERROR_MESSAGE);
				return;
			}
			_controller.setIpAddress(_ipAddressTextField.getText());
			_controller.setServerPort(serverPort);
			_controller.changeCard(Screen.ScreenType.WELCOME_SCREEN);
		}
	};
	
	// the definition of what the cancel button will do (return to the welcome screen without saving)
	private ActionListener _discardChanges = new ActionListener() {
		// Edits left in the fields are not reset here. They are replaced only when generate builds
		// a new card.
		public void actionPerformed(ActionEvent e) {
			_controller.changeCard(Screen.ScreenType.WELCOME_SCREEN);
		}
	};
	
	@Override
	public ScreenType getType() {
		return Screen.ScreenType.CONNECTION_SCREEN;
	}
}
