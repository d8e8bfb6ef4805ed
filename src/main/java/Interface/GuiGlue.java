package Interface;

import User.HdAgentBean;

import java.util.List;

/**
 * Callbacks through which the client library reports what the help desk server sends. They are
 * called on the Swing event thread.
 */
public interface GuiGlue {

	/**
	 * The agent's customer has been handed to another agent.
	 */
	public void transferComplete();

	/**
	 * The server accepted this client.
	 * @param id the id the server gave this client
	 * @param displayName the name shown to the other party
	 */
	public void authenticationComplete(String id, String displayName);

	/**
	 * A chat line from the other party of the conversation.
	 * @param message
	 */
	public void incomingSms(String message);

	/**
	 * A line from another help desk agent.
	 * @param message
	 * @param fromAgentId
	 * @param displayName the sending agent's name
	 */
	public void incomingSmsHD(String message, String fromAgentId, String displayName);

	/**
	 * A conversation has started with the other party.
	 * @param id the other party's id
	 * @param displayName the other party's name
	 * @param transfer true when another agent handed the customer over
	 */
	public void newConversation(String id, String displayName, boolean transfer);

	/**
	 * The server refused a request.
	 * @param id the error number
	 * @param message the reason
	 */
	public void errorAlert(int id, String message);

	/**
	 * The other help desk agents now logged in.
	 * @param agents
	 */
	public void hdAgentList(List<HdAgentBean> agents);

	/**
	 * The customer has been handed to another agent.
	 * @param id the new agent's id
	 * @param displayName the new agent's name
	 */
	public void customerTransfered(String id, String displayName);

	/**
	 * The other party ended the conversation.
	 */
	public void endConversation();
}
