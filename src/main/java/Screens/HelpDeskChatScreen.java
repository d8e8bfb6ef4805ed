/*
 * Builds the agent's chat card. It has a top row of Ready to Accept, Transfer User, End Session
 * and Log Out buttons, a transcript, a list of other agents, and an input line with a Send button.
 * setDefaultValues sets the idle state and startConversation the in-session state. The card
 * returns to idle each time it is shown and after End Session. Ready to Accept notifies the
 * controller and disables itself. Other code calls startConversation and refreshAgentList. A
 * double-click on the agent list, or the Transfer button, passes a list index to the controller.
 */
package Screens;

import Internal.Controller;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HelpDeskChatScreen implements Screen 
{
	private JTextField _inputField;
	private Controller _controller = Controller.getInstance();
	private JScrollPane _hdAgentScrollList;
	private JTextArea _commonTextArea;
	private JButton _sendButton;
	private JButton _transferButton;
	private JButton _endSessionButton;
	private JButton _readyToAcceptButton;
	private JScrollPane _scrollText;
	private JList<String> _hdAgentJList;
	
	public JPanel generate() 
	{
		JPanel helpDeskChatScreen = new JPanel(new GridBagLayout());
		
		helpDeskChatScreen.addAncestorListener(_refresher);
		
		/** GUI COMPONENTS */
		
		// Handles the scrolling text view as well as internalized display of the text
		_commonTextArea = new JTextArea(5, 20);
		// The controller gets this area so it can write conversation text into it; refresh
		// registers it again on each showing.
		_controller.setCommonTextField(_commonTextArea);
		_scrollText = new JScrollPane (_commonTextArea);
		_scrollText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_scrollText.setPreferredSize(new Dimension(460, 250));
		
		// Input Field
		_inputField = new JTextField();
		_inputField.setPreferredSize(new Dimension(460, 30));
		_inputField.addActionListener( _sendMessageListener );
		
		// List and its scroll window for the list of attached Help Desk Agents
		ListModel<String> hdUserJList = new DefaultListModel<String>();
		// The list starts with an empty model; refreshAgentList later swaps in a whole new model.
		_hdAgentJList = new JList<>(hdUserJList);
		_hdAgentScrollList = new JScrollPane(_hdAgentJList);
		_hdAgentScrollList.setPreferredSize(new Dimension(150, 250));
		_hdAgentScrollList.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_hdAgentJList.addMouseListener(_doubleClick);
		
		// Button to send a message
		_sendButton = new JButton("Send");
		_sendButton.setPreferredSize(new Dimension(150,29));
		_sendButton.addActionListener(_sendMessageListener);
		
		// Button to establish readiness to help on the Help Desk level
		_readyToAcceptButton = new JButton("Ready to Accept");
		_readyToAcceptButton.setPreferredSize(new Dimension(150,40));
		// Ready to Accept is the only control enabled in the idle state.
		_readyToAcceptButton.addActionListener(_readyToHelpListner);
		
		// Button to send a transfer request to the highlighted Help Desk Agent
		_transferButton = new JButton("Transfer User");
		_transferButton.setPreferredSize(new Dimension(150,40));
		_transferButton.addActionListener(_transferListener);
		
		// Button to end the current session
		_endSessionButton = new JButton("End Session");
		_endSessionButton.setPreferredSize(new Dimension(150,40));
		_endSessionButton.addActionListener(_endConversation);
		
		// Button to log out the Help Desk Agent
		JButton logoutButton = new JButton("Log Out");
		logoutButton.setPreferredSize(new Dimension(150,40));
		logoutButton.addActionListener(_reboot);
		
		/** GUI LAYOUT */
		
        GridBagConstraints gridBag = new GridBagConstraints();
        // Each cell gets 5 pixels of space on its left and bottom.
        gridBag.insets = new Insets(0, 5, 5, 0);

        gridBag.gridx = 0;
        gridBag.gridy = 0;
        helpDeskChatScreen.add(_readyToAcceptButton, gridBag);

        gridBag.gridx = 1;
        gridBag.gridy = 0;
        helpDeskChatScreen.add(_transferButton, gridBag);

        gridBag.gridx = 2;
        gridBag.gridy = 0;
        helpDeskChatScreen.add(_endSessionButton, gridBag);

        gridBag.gridx = 3;
        gridBag.gridy = 0;
        helpDeskChatScreen.add(logoutButton, gridBag);

        gridBag.gridx = 0;
        gridBag.gridy = 1;
        gridBag.anchor = GridBagConstraints.LINE_START;
        gridBag.gridwidth = 4;
        // gridwidth 4 is never reset after this, so the input field, Send button and agent list
        // are also added with a span of four columns.
        helpDeskChatScreen.add(_scrollText, gridBag);

        gridBag.gridx = 0;
        gridBag.gridy = 2;
        // The input field keeps the LINE_START anchor from above. The Send button is then added to
        // the same cell with LINE_END, so the two sit at opposite ends of one span.
        helpDeskChatScreen.add(_inputField, gridBag);
        
        gridBag.gridx = 0;
        gridBag.gridy = 2;
        gridBag.anchor = GridBagConstraints.LINE_END;
        helpDeskChatScreen.add(_sendButton, gridBag);

        gridBag.gridx = 3;
        gridBag.gridy = 1;
        gridBag.anchor = GridBagConstraints.FIRST_LINE_END;
        helpDeskChatScreen.add(_hdAgentScrollList, gridBag);
		
        return helpDeskChatScreen;
        
	}
	
	private ActionListener _sendMessageListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Sending is done only while the input field is enabled, so neither the button nor
			// Enter sends anything in the idle state.
			if (_inputField.isEnabled())
			{
				String outgoingText = _inputField.getText();
				
				if ( outgoingText.length() != 0)
				{
					_controller.sendMessage( outgoingText );
					_inputField.setText("");
					scrollToBottom();
				}
			}
		}
	};
	
	private ActionListener _endConversation = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			endConversation();
		}
	};
	
    private ActionListener _reboot = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	_controller.reboot();
        }
    };
	
	private ActionListener _readyToHelpListner = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			_controller.readyToHelp();
			// The button disables itself so readyToHelp is not sent again until setDefaultValues
			// re-enables it.
			_readyToAcceptButton.setEnabled(false);
		}
	};
	
	private ActionListener _transferListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// getSelectedIndex gives -1 when nothing is selected, and that -1 is passed on
			// unchanged.
			_controller.transferRequest(_hdAgentJList.getSelectedIndex());
		}
	};
	
	private AncestorListener _refresher = new AncestorListener()
	{
		public void ancestorAdded(AncestorEvent event)
		{
			refresh();
			// Showing the card clears the transcript and puts the buttons in the idle state, even
			// if a session was active before the card was hidden.
			setDefaultValues();
		}
		public void ancestorMoved(AncestorEvent event)
		{
		}
		public void ancestorRemoved(AncestorEvent event)
		{
		}
	};
	
	private MouseListener _doubleClick = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
	         JList<String> list = (JList<String>)evt.getSource();
	         if (evt.getClickCount() == 2) {
	            // locationToIndex gives the nearest cell, so a double-click below the last entry
	            // picks the last index; on an empty list it gives -1, which is passed on.
	            int index = list.locationToIndex(evt.getPoint());
	            _controller.startHdConvo(index);
	         } 
		}
	};
		
	private void refresh()
	{
		_controller.setCommonTextField(_commonTextArea);
		_commonTextArea.setText("");
	}
	
	private void endConversation()
	{
		// The end message goes to the controller first; then the controls drop back to the idle
		// state.
		_controller.sendEndConversation();
		
		setDefaultValues();
		
	}
	
	/**
	 * Idle state: only Ready to Accept is usable.
	 */
	public void setDefaultValues()
	{
		_sendButton.setEnabled(false);
		_endSessionButton.setEnabled(false);
		_transferButton.setEnabled(false);
		_inputField.setEnabled(false);
		_readyToAcceptButton.setEnabled(true);
	}
	
	/**
	 * In-session state, the exact inverse of setDefaultValues: everything is enabled except Ready
	 * to Accept.
	 */
	public void startConversation()
	{
		_sendButton.setEnabled(true);
		_endSessionButton.setEnabled(true);
		_transferButton.setEnabled(true);
		_inputField.setEnabled(true);
		_readyToAcceptButton.setEnabled(false);
	}
	
	
	@Override
	public ScreenType getType() 
	{
		return Screen.ScreenType.HELP_DESK_CHAT_SCREEN;
	}
	
	public void refreshAgentList(ListModel<String> listModel)
	{
		// The new model replaces the old one, so indexes sent by transfer and double-click refer
		// to this model's entries.
		_hdAgentJList.setModel(listModel);
	}
	
	public void scrollToBottom() 
	{
		JScrollBar vertical = _scrollText.getVerticalScrollBar();
		// The maximum is raised by 10 before the value is set. For example, a maximum of 300
		// becomes 310, and the value then settles at 310 minus the visible extent.
		vertical.setMaximum( vertical.getMaximum() + 10 );
		vertical.setValue( vertical.getMaximum() );
	}

}
