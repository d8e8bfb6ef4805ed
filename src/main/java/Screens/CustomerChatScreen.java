/*
 * Builds the customer's chat card: a logo when it loads, a scrolling transcript, an input line, a
 * Send button and an Exit Session button. The transcript area is registered with the shared
 * Controller when the panel is built and again each time the panel is shown. Showing the panel
 * also resets the transcript to a greeting line. Enter in the input field and the Send button
 * share one listener, which passes non-empty text to the controller. Exit Session only calls the
 * controller's reboot.
 */
package Screens;

import Internal.Controller;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class CustomerChatScreen implements Screen 
{
	private JTextField _inputField;
	private JTextArea _commonTextArea;
	private Controller _controller = Controller.getInstance();
	private JScrollPane _scrollText;
	
	public JPanel generate() 
	{
		
		JPanel customerChatScreen = new JPanel(new GridBagLayout());
		
		// ancestorAdded fires when the panel or one of its ancestors becomes visible, so the
		// greeting is set again on every showing of this card.
		customerChatScreen.addAncestorListener(_refresher);
		
		_commonTextArea = new JTextArea(5, 20);
		_controller.setCommonTextField(_commonTextArea);
		_scrollText = new JScrollPane (_commonTextArea);
		_scrollText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_scrollText.setPreferredSize(new Dimension(460, 200));
	
		_inputField = new JTextField();
		_inputField.setPreferredSize(new Dimension(450, 30));
		_inputField.addActionListener( _sendMessageListener );
		
		JLabel fillPic = null;

		// The logo is optional: an IOException while reading leaves fillPic null, and the null
		// check below then skips adding it.
		try (InputStream input = getClass().getResourceAsStream("logo.PNG"))
		{
			ImageIcon picture = new ImageIcon(ImageIO.read(input));
			// The image is scaled to 90 by 60 pixels, whatever its source size.
			Image newimg = picture.getImage().getScaledInstance(90, 60, java.awt.Image.SCALE_SMOOTH ) ;
			ImageIcon newIcon = new ImageIcon( newimg );
			fillPic = new JLabel(newIcon);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		JButton sendButton = new JButton("Send");
		sendButton.setPreferredSize(new Dimension(150,40));
		sendButton.addActionListener(_sendMessageListener);
		
		JButton endChatButton = new JButton("Exit Session");
		endChatButton.setPreferredSize(new Dimension(150,40));
		endChatButton.addActionListener(_endConversation);
		
		GridBagConstraints gridBag = new GridBagConstraints();
		
		//logo image placed on the screen
		gridBag.gridx = 0;
		gridBag.gridy = 0;
		gridBag.anchor = GridBagConstraints.LINE_START;
		if (fillPic != null)
			customerChatScreen.add(fillPic, gridBag);
		
		// Insets are set only after the logo is added, so the logo has none and every later
		// component gets 5 above and 20 on the right.
		gridBag.insets = new Insets(5, 0, 0, 20);
		
		gridBag.gridx = 0;
		gridBag.gridy = 1;
		gridBag.gridwidth = 2;
		// The reused constraints keep fill HORIZONTAL for the input field and both buttons added
		// after this, while gridwidth 2 lets the transcript span both columns.
		gridBag.fill = GridBagConstraints.HORIZONTAL;
		customerChatScreen.add(_scrollText, gridBag);
		
		gridBag.gridx = 0;
		gridBag.gridy = 2;
		gridBag.gridwidth = 1;
		gridBag.anchor = GridBagConstraints.CENTER;
		customerChatScreen.add(_inputField, gridBag);
		
		gridBag.gridx = 1;
		gridBag.gridy = 2;
		customerChatScreen.add(sendButton, gridBag);
		
		gridBag.gridx = 1;
		gridBag.gridy = 3;
		customerChatScreen.add(endChatButton, gridBag);
		
		return customerChatScreen;
	}

	
	private ActionListener _sendMessageListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			String outgoingText = _inputField.getText();
			
			// Only truly empty text is skipped; a lone space has length 1 and is still sent.
			if ( outgoingText.length() != 0)
			{
				_controller.sendMessage( outgoingText );
				_inputField.setText("");
				scrollToBottom();
			}

		}
	};
	
	private ActionListener _endConversation = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			_controller.reboot();
		}
	};
	
	private AncestorListener _refresher = new AncestorListener()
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
		}
	};
		
		
	/**
	 * Re-registering the area on each showing keeps the controller writing into this screen's
	 * transcript.
	 */
	private void refresh()
	{
		_controller.setCommonTextField(_commonTextArea);
		_commonTextArea.setText("You are now chatting with a Help Desk agent.");
	}
	
	public void scrollToBottom() 
	{
		JScrollBar vertical = _scrollText.getVerticalScrollBar();
		// Setting the value to the maximum leaves it at maximum minus the visible extent, which is
		// the bottom of the transcript.
		vertical.setValue( vertical.getMaximum() );
	}
	
	@Override
	public ScreenType getType() 
	{
		return Screen.ScreenType.CUSTOMER_CHAT_SCREEN;
	}

}
