package Internal;

import Exception.ClientLibraryException;

import Interface.GuiGlue;

import User.HdAgentBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * TCP client of the help desk server. Each action goes to the server as one line of
 * tab-separated fields, and each line from the server becomes a GuiGlue call on the Swing event
 * thread.
 */
public class ClientLibrary {

	private final Socket _socket;
	private final PrintWriter _out;
	private final GuiGlue _glue;
	/**
	 * Set by quit, on the event thread; lines already read are then no longer delivered.
	 */
	private boolean _closed;

	/**
	 * Connects to the help desk server.
	 * @param address
	 * @param port
	 * @param glue receives what the server sends
	 * @throws ClientLibraryException when no server answers at that address
	 */
	public ClientLibrary(String address, int port, GuiGlue glue) throws ClientLibraryException {
		_glue = glue;
		BufferedReader in;
		try {
			_socket = new Socket(address, port);
			_out = new PrintWriter(new OutputStreamWriter(_socket.getOutputStream(), StandardCharsets.UTF_8), true);
			in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException | IllegalArgumentException e) {
			throw new ClientLibraryException("No help desk server at " + address + ":" + port, e);
		}
		Thread reader = new Thread(() -> read(in), "ClientLibrary reader");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Joins the server as a customer; authenticationComplete follows.
	 * @param displayName
	 * @return the actions of this session
	 * @throws ClientLibraryException when the connection fails
	 */
	public ClientActions startAsCustomer(String displayName) throws ClientLibraryException {
		return start("CUSTOMER", displayName);
	}

	/**
	 * Logs in as a help desk agent; authenticationComplete or errorAlert follows.
	 * @param username
	 * @param password
	 * @return the actions of this session
	 * @throws ClientLibraryException when the connection fails
	 */
	public ClientActions startAsAgent(String username, String password) throws ClientLibraryException {
		return start("AGENT", username, password);
	}

	/**
	 * Closes the connection; the server takes it as a logout.
	 * @throws ClientLibraryException when closing fails
	 */
	public void quit() throws ClientLibraryException {
		_closed = true;
		try {
			_socket.close();
		} catch (IOException e) {
			throw new ClientLibraryException("Closing the connection failed", e);
		}
	}

	private ClientActions start(String... fields) throws ClientLibraryException {
		send(fields);
		if (_out.checkError()) {
			throw new ClientLibraryException("The connection to the server failed", null);
		}
		return new ClientActions();
	}

	private void send(String... fields) {
		_out.println(String.join("\t", fields));
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t", -1);
				SwingUtilities.invokeLater(() -> dispatch(fields));
			}
		} catch (IOException e) {
			// The connection is closed; nothing more arrives.
		}
	}

	private void dispatch(String[] f) {
		if (_closed) {
			return;
		}
		switch (f[0]) {
		case "AUTH":
			_glue.authenticationComplete(f[1], f[2]);
			break;
		case "ERROR":
			_glue.errorAlert(Integer.parseInt(f[1]), f[2]);
			break;
		case "CONVERSATION":
			_glue.newConversation(f[1], f[2], Boolean.parseBoolean(f[3]));
			break;
		case "MSG":
			_glue.incomingSms(f[1]);
			break;
		case "HDMSG":
			_glue.incomingSmsHD(f[3], f[1], f[2]);
			break;
		case "TRANSFERRED":
			_glue.customerTransfered(f[1], f[2]);
			break;
		case "TRANSFER_COMPLETE":
			_glue.transferComplete();
			break;
		case "END":
			_glue.endConversation();
			break;
		case "AGENTS":
			List<HdAgentBean> agents = new ArrayList<HdAgentBean>();
			for (int i = 1; i + 1 < f.length; i += 2) {
				agents.add(new HdAgentBean(f[i], f[i + 1]));
			}
			_glue.hdAgentList(agents);
			break;
		}
	}

	/**
	 * What a started session can ask of the server.
	 */
	public class ClientActions {

		/**
		 * Puts the customer in the queue of those waiting for an agent.
		 */
		public void readyToGetHelp() {
			send("READY_TO_GET_HELP");
		}

		/**
		 * Sends a chat line to the other party of the conversation.
		 * @param text
		 */
		public void sendMessage(String text) {
			send("MSG", text);
		}

		/**
		 * Sends a line to another help desk agent.
		 * @param id the agent's id
		 * @param text
		 */
		public void sendHdMessage(String id, String text) {
			send("HDMSG", id, text);
		}

		/**
		 * Tells the server this agent can take the next customer.
		 */
		public void readyToHelp() {
			send("READY_TO_HELP");
		}

		/**
		 * Hands this agent's customer to another agent.
		 * @param id the other agent's id
		 */
		public void transfer(String id) {
			send("TRANSFER", id);
		}

		/**
		 * Ends the session and closes the connection.
		 */
		public void logout() {
			send("LOGOUT");
			try {
				quit();
			} catch (ClientLibraryException e) {
			}
		}

		/**
		 * Ends the current conversation.
		 */
		public void endConversation() {
			send("END");
		}
	}
}
