/*
 * Builds the agent login card with a title, username and password fields, and BACK and LOGIN
 * buttons. Enter in the password field and the LOGIN button share one listener. It passes the
 * username and password to the Controller's initiateConnection, then clears the password field.
 * Both fields are emptied, and focus is requested for the username field, whenever the card is
 * shown and again when it is hidden. BACK calls the controller's reboot.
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HelpDeskLoginScreen
{
	private static final String HELP_DESK_LOGIN_LABEL = "Help Desk Agent Login";
	private static final String PASSWORD_LABEL = "Password: ";
	private static final String USERNAME_LABEL = "User Name: ";
	private static final String LOGIN_LABEL = "LOGIN";
	private static final String BACK_LABEL = "BACK";
	
    private JTextField _usernameTextField;
    private JPasswordField _passwordTextField;
	
    private Controller _controller = Controller.getInstance();
    
    
	public JPanel generate() 
	{
		JPanel loginCard = new JPanel(new GridBagLayout());
		
		// set up the title
		JLabel titleLabel = new JLabel(HELP_DESK_LOGIN_LABEL);
		titleLabel.setFont(new Font(Common.FONT, Font.PLAIN, 44));
	
	    // set up labels
	    JLabel usernameLabel = new JLabel(USERNAME_LABEL);
	    usernameLabel.setFont(new Font(Common.FONT, Font.PLAIN, 24));
	    
	    _usernameTextField = new JTextField();
	    _usernameTextField.setPreferredSize(new Dimension(200, 40));
	    
	    JLabel passwordLabel = new JLabel(PASSWORD_LABEL);
	    passwordLabel.setFont(new Font(Common.FONT, Font.PLAIN, 24));
	    
	    _passwordTextField = new JPasswordField();
	    _passwordTextField.setPreferredSize(new Dimension(200, 40));
	    // Enter in the password field submits the login; the username field has no listener of its
	    // own.
	    _passwordTextField.addActionListener(_submit);
	    
	    // buttons
	    JButton HDLogin = new JButton(LOGIN_LABEL);
	    HDLogin.setPreferredSize(new Dimension(150, 40));
	    HDLogin.addActionListener(_submit);
	    
	    JButton backButon = new JButton(BACK_LABEL);
	    backButon.setPreferredSize(new Dimension(120, 40));
	    backButon.addActionListener(_reboot);
	
	    // set up the card
	    loginCard.addAncestorListener(new AncestorListener()
	    {
	        public void ancestorAdded(AncestorEvent event)
	        {
	            refresh();
	        }
	
	        public void ancestorMoved(AncestorEvent event)
	        {
	        }
	
	        public void ancestorRemoved(AncestorEvent event)
	        {
	            refresh();
	        }
	    });
	
	    // sort out layout
	    GridBagConstraints gridBag = new GridBagConstraints();
	    gridBag.insets = new Insets(0, 0, 0, 0);
	
	    // actually add them and format them
	    gridBag.gridx = 0;
	    gridBag.gridy = 0;
	    gridBag.gridwidth = 3;
	    gridBag.anchor = GridBagConstraints.PAGE_START;
	    loginCard.add(titleLabel, gridBag);
	
	    // Rows 1 and 4 hold nothing but what Common.addJGap adds: row 1 separates the title from
	    // the fields, and row 4 separates the fields from the buttons.
	    Common.addJGap(loginCard, gridBag, 1);
	
	    gridBag.gridx = 1;
	    gridBag.gridy = 2;
	    gridBag.gridwidth = 2;
	    // Both text fields span columns 1 and 2 and stretch horizontally across that span.
	    gridBag.fill = GridBagConstraints.HORIZONTAL;
	    gridBag.anchor = GridBagConstraints.CENTER;
	    loginCard.add(_usernameTextField, gridBag);
	
	    gridBag.gridx = 1;
	    gridBag.gridy = 3;
	    gridBag.anchor = GridBagConstraints.CENTER;
	    loginCard.add(_passwordTextField, gridBag);
	
	    gridBag.gridx = 0;
	    gridBag.gridy = 3;
	    gridBag.gridwidth = 1;
	    // fill and gridwidth are reset here so the labels and buttons added after this keep their
	    // natural size in a single column.
	    gridBag.fill = GridBagConstraints.NONE;
	    gridBag.anchor = GridBagConstraints.LINE_END;
	    loginCard.add(passwordLabel, gridBag);
	
	    gridBag.gridx = 0;
	    gridBag.gridy = 2;
	    gridBag.anchor = GridBagConstraints.LINE_END;
	    loginCard.add(usernameLabel, gridBag);
	
	    Common.addJGap(loginCard, gridBag, 4);
	
	    gridBag.gridx = 0;
	    gridBag.gridy = 5;
	    gridBag.anchor = GridBagConstraints.CENTER;
	    loginCard.add(backButon, gridBag);
	
	    gridBag.gridx = 2;
	    gridBag.gridy = 5;
	    gridBag.anchor = GridBagConstraints.LINE_END;
	    // LOGIN sits in the right-hand column and BACK in the left one, on the same row.
	    loginCard.add(HDLogin, gridBag);
	   
	    return loginCard;
	}
	
	private ActionListener _reboot = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
	    	_controller.reboot();
	    }
	};
	
	// the definition of what the login button will do (hand the entered credentials to the controller
	//  to start the connection)
	private ActionListener _submit = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
	    	// getPassword returns a char array, which is turned into a String for the controller.
	    	// Only the password field is cleared afterwards, so the username stays for another
	    	// try.
	    	_controller.initiateConnection(_usernameTextField.getText(), new String(_passwordTextField.getPassword()));
	        _passwordTextField.setText("");
	    }
	};

	
	private void refresh()
	{
		_usernameTextField.setText("");
		_passwordTextField.setText("");
		// Focus moves to the username field so the agent can type at once when the card appears.
		_usernameTextField.requestFocus();
	    
	}
}
