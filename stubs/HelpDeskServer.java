// Stand-in for the help desk server, which this machine lacks: a small working replacement that
// the client's tests and tries run against. It speaks the client library's line protocol (fields
// split by tabs) and keeps everything in memory.
// Start: java stubs/HelpDeskServer.java [port, 3000] [accounts file, stubs/agents.txt]
// Accounts file: one agent a line, "user name:password:display name"; the agent's id is its line
// number.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpDeskServer {

	/** One connection: a customer, or an agent once logged in. */
	static class Client {
		final Socket _socket;
		final PrintWriter _out;
		String _id;
		String _name;
		Client _partner;

		Client(Socket socket) throws IOException {
			_socket = socket;
			_out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}
	}

	/** user name -> password, display name, id */
	private final Map<String, String[]> _accounts = new HashMap<>();
	private final List<Client> _agents = new ArrayList<>();
	private final Deque<Client> _waiting = new ArrayDeque<>();
	private final Deque<Client> _ready = new ArrayDeque<>();
	private int _customers;

	public static void main(String[] args) throws IOException {
		HelpDeskServer server = new HelpDeskServer();
		List<String> lines = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/agents.txt"));
		for (int i = 0; i < lines.size(); i++) {
			String[] account = lines.get(i).split(":", 3);
			server._accounts.put(account[0], new String[] { account[1], account[2], "" + (i + 1) });
		}
		try (ServerSocket listener = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 3000)) {
			System.out.println("Help desk server stand-in on port " + listener.getLocalPort());
			while (true) {
				Socket socket = listener.accept();
				new Thread(() -> server.serve(socket)).start();
			}
		}
	}

	private void serve(Socket socket) {
		Client client = null;
		try (socket) {
			client = new Client(socket);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				synchronized (this) {
					handle(client, line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			// a closed connection is a logout
		} finally {
			synchronized (this) {
				if (client != null) {
					logout(client);
				}
			}
		}
	}

	private void handle(Client c, String[] f) throws IOException {
		switch (f[0]) {
		case "CUSTOMER":
			c._id = "C" + ++_customers;
			c._name = f[1];
			send(c, "AUTH", c._id, c._name);
			break;
		case "AGENT":
			String[] account = _accounts.get(f[1]);
			if (account == null || !account[0].equals(f[2])) {
				send(c, "ERROR", "1", "Wrong user name or password");
				c._socket.close();
			} else if (agent(account[2]) != null) {
				send(c, "ERROR", "2", "This agent is already logged in");
				c._socket.close();
			} else {
				c._id = account[2];
				c._name = account[1];
				_agents.add(c);
				send(c, "AUTH", c._id, c._name);
				sendAgentLists();
			}
			break;
		case "READY_TO_GET_HELP":
			_waiting.add(c);
			match();
			break;
		case "READY_TO_HELP":
			_ready.add(c);
			match();
			break;
		case "MSG":
			if (c._partner != null) {
				send(c._partner, "MSG", f[1]);
			}
			break;
		case "HDMSG":
			Client to = agent(f[1]);
			if (to == null) {
				send(c, "ERROR", "3", "That agent is not logged in");
			} else {
				send(to, "HDMSG", c._id, c._name, f[2]);
			}
			break;
		case "TRANSFER":
			transfer(c, agent(f[1]));
			break;
		case "END":
			end(c);
			break;
		case "LOGOUT":
			logout(c);
			break;
		}
	}

	/** Joins ready agents with the longest-waiting customers. */
	private void match() {
		while (!_waiting.isEmpty() && !_ready.isEmpty()) {
			Client customer = _waiting.poll();
			Client agent = _ready.poll();
			customer._partner = agent;
			agent._partner = customer;
			send(agent, "CONVERSATION", customer._id, customer._name, "false");
			send(customer, "CONVERSATION", agent._id, agent._name, "false");
		}
	}

	private void transfer(Client from, Client to) {
		if (to == null) {
			send(from, "ERROR", "3", "That agent is not logged in");
		} else if (to._partner != null) {
			send(from, "ERROR", "4", to._name + " is already in a conversation");
		} else if (from._partner != null) {
			Client customer = from._partner;
			from._partner = null;
			_ready.remove(to);
			to._partner = customer;
			customer._partner = to;
			send(to, "CONVERSATION", customer._id, customer._name, "true");
			send(customer, "TRANSFERRED", to._id, to._name);
			send(from, "TRANSFER_COMPLETE");
		}
	}

	private void end(Client c) {
		if (c._partner != null) {
			send(c._partner, "END");
			c._partner._partner = null;
			c._partner = null;
		}
	}

	private void logout(Client c) {
		_waiting.remove(c);
		_ready.remove(c);
		end(c);
		if (_agents.remove(c)) {
			sendAgentLists();
		}
	}

	private Client agent(String id) {
		for (Client a : _agents) {
			if (a._id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** Sends each logged-in agent the others. */
	private void sendAgentLists() {
		for (Client a : _agents) {
			List<String> fields = new ArrayList<>(List.of("AGENTS"));
			for (Client other : _agents) {
				if (other != a) {
					fields.add(other._id);
					fields.add(other._name);
				}
			}
			send(a, fields.toArray(new String[0]));
		}
	}

	private static void send(Client c, String... fields) {
		c._out.println(String.join("\t", fields));
	}
}
