/*
 * Shows one Swing chat window for a help desk conversation keyed by an id: typed text goes out
 * through the shared Controller, and text the Controller delivers arrives through
 * handleIncomingMessage. generate must run before any other instance method except getId, because
 * it creates the frame, button and scroll pane those methods use. Closing the window tells the
 * Controller to drop this id, while enable and disable switch input together and log the agent's
 * status.
 */
package Screens;

import Internal.Controller;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class SmsHdPopup {
	private JTextArea _commonArea = new JTextArea();
	private JTextField HDUserName = new JTextField();
	private JTextField _inputMessage = new JTextField();
	/**
	 * Identifies the conversation in the title and in every Controller call.
	 */
	private final String _id;
	private final Controller _controller = Controller.getInstance();
	private final String _displayName;
	private JFrame _jframe;
	private JButton _sendButton;
	private JScrollPane _HDTextHDScroll;
	
	
	public SmsHdPopup(String id, String displayName) {
		_id = id;
		_displayName = displayName;
	}
	
	public void generate() {
		_jframe = new JFrame("HD Chat: " + _id + ". " + _displayName);
		_jframe.setSize(350, 300);
		_jframe.setResizable(false);
		// Only closing through the window control unregisters the id; dispose() alone does not
		// call removeSmsHd.
		_jframe.addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) {
				Controller.getInstance().removeSmsHd(_id);
				_jframe.dispose();
			}
		});
		JPanel HDPanel = new JPanel(new GridBagLayout());
		
		// set up header text
		_commonArea.setText("Talking to help desk agent: " + _displayName);
		_commonArea.setEditable(false);
		_commonArea.setLineWrap(true);
		_commonArea.setWrapStyleWord(true);
		_HDTextHDScroll = new JScrollPane(_commonArea);
		_HDTextHDScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		_HDTextHDScroll.setPreferredSize(new Dimension(344, 235));
		HDUserName.setVisible(false);
		HDUserName.setEditable(false);
		HDUserName.setPreferredSize(new Dimension(80, 30));

		// set up Send button
		_sendButton = new JButton("Send");
		_sendButton.setPreferredSize(new Dimension(70, 30));
		_sendButton.addActionListener(_sendMessageListener);

		// set up customer text area
		_inputMessage.setPreferredSize(new Dimension(270, 30));
		_inputMessage.addActionListener(_sendMessageListener);
		GridBagConstraints gridBag = new GridBagConstraints();

		// HD Chat Screen Header
		gridBag.insets = new Insets(3, 0, 0, 0);
		// Row 0 holds the transcript across both columns; gridwidth drops to 1 for row 1 so the
		// input sits left and the button right.
		gridBag.gridx = 0;
		gridBag.gridy = 0;
		gridBag.gridwidth = 2;
		HDPanel.add(_HDTextHDScroll, gridBag);

		gridBag.gridx = 0;
		gridBag.gridy = 1;
		gridBag.gridwidth = 1;
		gridBag.anchor = GridBagConstraints.LINE_START;
		HDPanel.add(_inputMessage, gridBag);

		gridBag.gridx = 1;
		gridBag.gridy = 1;
		gridBag.anchor = GridBagConstraints.LINE_END;
		HDPanel.add(_sendButton, gridBag);

		_jframe.add(HDPanel);
		_jframe.setVisible(true);
		_jframe.toFront();
	}
	
	/**
	 * Shared by the button and the text field, so clicking Send and pressing Enter do the same
	 * thing; as a field initializer it is set during construction, before generate attaches it.
	 */
	private ActionListener _sendMessageListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			// Echoes locally with a "me:" prefix, sends the text unchanged under this id, then
			// clears the field.
			String tempMsg = _inputMessage.getText();
			_commonArea.append("\nme: " + tempMsg);
			_controller.sendHdMessage(_id, tempMsg);
			_inputMessage.setText("");
			scrollToBottom();
		}
	};
	
	public void handleIncomingMessage(String message) {
		_commonArea.append("\n" + _displayName + ": " + message);
		scrollToBottom();
		_jframe.toFront();
	}
	
	public void disable() {
		_inputMessage.setEnabled(false);
		_HDTextHDScroll.setEnabled(false);
		_commonArea.setEnabled(false);
		_sendButton.setEnabled(false);
		_commonArea.append("\n" + _displayName + " is offline");
	}
	
	public void enable() {
		_inputMessage.setEnabled(true);
		_HDTextHDScroll.setEnabled(true);
		_commonArea.setEnabled(true);
		_sendButton.setEnabled(true);
		_commonArea.append("\n" + _displayName + " is online");
	}
	
	/**
	 * The input field stands in for the whole popup, since enable and disable always switch all
	 * four components together.
	 */
	public boolean isEnabled() {
		return _inputMessage.isEnabled();
	}
	
	public void toFront() {
		_jframe.toFront();
	}
	
	public String getId() {
		return _id;
	}
	
	public void dispose() {
		_jframe.dispose();
	}
	
	/**
	 * Raises the maximum by 10 and sets the value to it, so the view lands at the end even before
	 * the model grows for appended text; the model keeps the value within range.
	 */
	private void scrollToBottom() {
		JScrollBar vertical = _HDTextHDScroll.getVerticalScrollBar();
		vertical.setMaximum(vertical.getMaximum() + 10);
		vertical.setValue(vertical.getMaximum());
	}
}
