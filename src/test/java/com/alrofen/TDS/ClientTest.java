/*
 * Drives the whole client end to end: startClient runs MAIN on a daemon thread and waits for its
 * windows, then ordered tests type commands into the Terminal and File Manager fields and poll
 * their text areas for the expected output. A loopback ServerSocket plays the server; once test 4
 * accepts the client, readFrames strips each fixed-width header on its own thread and queues the
 * payload in sent, while send writes framed messages back through toClient. The tests share the
 * running client, the workspace folder and that one connection, so each relies on state left by
 * earlier ones and the @Order values must stay in sequence.
 */
package com.alrofen.TDS;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alrofen.TDS.main.MAIN;

import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Starts the client once, as MAIN does, and uses it as a person would: commands typed into the
 * Terminal and File Manager fields, answers read from their text areas. The server is this test's
 * own socket on 127.0.0.1, which checks the framing of every message the client sends.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ClientTest {
	
	/**
	 * Fixed width of every frame header in both directions; send pads to it and readFrames reads
	 * exactly this many bytes before each payload.
	 */
	private static final int HEADER_LENGTH = 17;
	/**
	 * Relative path, so it resolves against the working directory the tests run in; test 1 expects
	 * the client to create this same folder.
	 */
	private static final File workspace = new File("Wkspace");
	
	/**
	 * Bound once in startClient and accepted once in test 4; every later test talks over that
	 * single connection.
	 */
	private static ServerSocket server;
	/**
	 * Set in test 4 after accept; test 15 closes it to end the connection from the server side.
	 */
	private static DataOutputStream toClient;
	/**
	 * Filled on the reader thread and drained by awaitSent on the test thread, so it needs a
	 * thread-safe queue.
	 */
	private static final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the reader thread writes it while awaitSent reads it on the test thread.
	 */
	private static volatile String framingError;
	
	@BeforeAll
	static void startClient() throws Exception {
		// Removes a workspace left by an earlier run so test 1 sees the client make it; reverse
		// order deletes children before their folders, since File.delete fails on a non-empty
		// folder.
		if(workspace.exists()) try(Stream<Path> files = Files.walk(workspace.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		// Port 0 lets the system pick any free port, read back later with getLocalPort.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		
		// Running MAIN on its own thread keeps the test thread free whatever main does after
		// starting; as a daemon it does not keep the JVM alive after the tests.
		Thread main = new Thread(() -> MAIN.main(new String[0]));
		main.setDaemon(true);
		main.start();
		// Every helper reaches the windows through the GUI manager, so nothing may run before it
		// exists.
		await(() -> MAIN.getGUIManager() != null, "the windows");
	}
	
	@Test @Order(1)
	void startShowsTheTerminalAndMakesTheWorkspace() throws Exception {
		awaitLog("SYSTEM: Team Development Client has been successfully started.");
		assertTrue(MAIN.getGUIManager().getTerminal().isShowing());
		assertTrue(workspace.isDirectory());
	}
	
	@Test @Order(2)
	void helpListsTheCommandsAndRefusesExcessArguments() throws Exception {
		terminal("/help");
		awaitLog("SYSTEM: Commands - /help or /h, /connect, /command, /to");
		terminal("/h connect extra");
		awaitLog("ERR: Excess arguments; max of two.");
	}
	
	@Test @Order(3)
	void chatAndServerCommandsNeedAConnection() throws Exception {
		terminal("hello");
		awaitLog("ERR: Not connected to server, must be connected to server to communicate.");
		terminal("/to bob hi");
		awaitLog("ERR: Not connected to server, must be connected to server to use server-side commands.");
	}
	
	@Test @Order(4)
	void connectChecksItsArgumentsThenJoinsTheServer() throws Exception {
		terminal("/connect 127.0.0.1");
		awaitLog("ERR: Usage is: </connect> <IP> <port>");
		terminal("/connect 127.0.0.1 port");
		awaitLog("ERR: Port must be a number. Port port is not applicable.");
		int closedPort;
		// Binding and then closing a socket yields a port with nothing listening, so the connect
		// attempt below is refused.
		try(ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = closed.getLocalPort();
		}
		terminal("/connect 127.0.0.1 " + closedPort);
		awaitLog("ERR: Could not connect through port " + closedPort + " over IP 127.0.0.1");
		
		terminal("/connect 127.0.0.1 " + server.getLocalPort());
		// Blocks until the client connects, so the /connect line must be typed first.
		Socket client = server.accept();
		toClient = new DataOutputStream(client.getOutputStream());
		// The reader runs for all later tests, filling sent and setting framingError.
		Thread reader = new Thread(() -> readFrames(client));
		reader.setDaemon(true);
		reader.start();
		awaitLog("SYSTEM: Successfully joined server through port " + server.getLocalPort() + " over IP 127.0.0.1");
	}
	
	@Test @Order(5)
	void chatIsSentAndShown() throws Exception {
		terminal("hello all");
		// Text without a leading slash goes out behind '/M '.
		assertEquals("/M hello all", awaitSent("/M "));
		send("/M hi from bob");
		awaitLog("\nhi from bob \n");
		
		//Empty, one-character and space-led messages are passed over, and reading goes on.
		send("");
		send("x");
		send(" hi");
		send("/M still reading");
		// Seeing this text proves the reader kept going after the three odd frames above.
		awaitLog("\nstill reading \n");
	}
	
	@Test @Order(6)
	void serverCommandsAreSentWholeAndNoticesShown() throws Exception {
		terminal("/to bob hi");
		// The whole typed line is forwarded unchanged behind '/C '.
		assertEquals("/C /to bob hi", awaitSent("/C "));
		send("/N bob is away");
		awaitLog("SERVER: bob is away");
	}
	
	@Test @Order(7)
	void clsEmptiesTheLog() throws Exception {
		terminal("/cls");
		// The log must become exactly empty, not just lose its old lines.
		await(() -> log().isEmpty(), "an empty log");
	}
	
	@Test @Order(8)
	void fileManagerListsClientAndServerFiles() throws Exception {
		// Written before the toggle so the first client listing already includes it.
		Files.writeString(new File(workspace, "listed.txt").toPath(), "x");
		terminal("/togglefilemanager");
		awaitLog("SYSTEM: FileManager toggled.");
		assertTrue(fileManager().isShowing());
		// Showing the File Manager asks the server for the Wkspace listing.
		assertEquals("/FL Wkspace", awaitSent("/FL "));
		awaitPane(0, "\nlisted.txt\n");
		// Each '/FL' frame from the server adds one name to pane 1.
		send("/FL remote.txt");
		awaitPane(1, "\nremote.txt\n");
	}
	
	@Test @Order(9)
	void openShowsATextFileAndRereadsIt() throws Exception {
		File notes = new File(workspace, "notes.txt");
		Files.writeString(notes.toPath(), "first line\nsecond line\n");
		fileManager("/open notes.txt");
		// An exact match shows the whole file is shown; the second wait shows the client reads it
		// from disk again after a change.
		await(() -> pane(1).equals("first line\nsecond line\n"), "the file in the right pane");
		Files.writeString(notes.toPath(), "changed\n");
		await(() -> pane(1).equals("changed\n"), "the changed file in the right pane");
		
		fileManager("/open");
		awaitLog("ERR: [FILEMANAGER]Invalid use of command. Usage is: /open <FILEPATH>");
		fileManager("/open missing.txt");
		awaitLog("ERR: [FILEMANAGER]File 'missing.txt' does not exist");
		new File(workspace, "folder").mkdir();
		fileManager("/open folder");
		// Opening a folder changes the client pane's directory instead of showing a file.
		awaitPane(0, "Current Directory: Wkspace/folder\n");
		// Steps back up so later tests start in Wkspace.
		fileManager("/cd c ..");
		awaitPane(0, "Current Directory: Wkspace\n");
	}
	
	@Test @Order(10)
	void closeBringsBackTheServerList() throws Exception {
		fileManager("/close now");
		awaitLog("ERR: [FILEMANAGER]Invalid use of command. Usage is: /close");
		fileManager("/close");
		send("/FL remote.txt");
		// With the file closed, pane 1 is the server list again, so a new '/FL' name lands under
		// its heading.
		await(() -> pane(1).contains("Server Files:") && pane(1).contains("\nremote.txt\n"), "the server list");
	}
	
	@Test @Order(11)
	void uploadSendsEachFileOfAFolder() throws Exception {
		new File(workspace, "up/inner").mkdirs();
		Files.writeString(new File(workspace, "up/one.txt").toPath(), "one");
		Files.writeString(new File(workspace, "up/inner/two.txt").toPath(), "two\n");
		fileManager("/upload up");
		Map<String, String> uploads = new HashMap<>();
		// The two files may be sent in either order, so each '/FP' path is paired with the '/FU'
		// contents that follow it, e.g. "/FP Wkspace/up/one.txt" with "/FU one".
		for(int i = 0; i < 2; i++) uploads.put(awaitSent("/FP "), awaitSent("/FU "));
		assertEquals(Map.of("/FP Wkspace/up/one.txt", "/FU one", "/FP Wkspace/up/inner/two.txt", "/FU two\n"), uploads);
		
		fileManager("/upload gone.txt");
		awaitLog("ERR: [FILEMANAGER]File 'gone.txt' does not exist, terminating upload process...");
	}
	
	@Test @Order(12)
	void downloadWritesALargeFileWholeAndKeepsReading() throws Exception {
		fileManager("/download Wkspace/big.txt");
		assertEquals("/FD Wkspace/big.txt", awaitSent("/FD "));
		
		StringBuilder text = new StringBuilder();
		// About 42 bytes a line times 15000 lines gives roughly 630 KB, so one frame body far
		// larger than the other messages.
		for(int i = 0; i < 15000; i++) text.append("line ").append(i).append(" of a file bigger than one read\n");
		// The '/FP' frame names the target before the '/FD' data arrives.
		send("/FP Wkspace/big.txt");
		send("/FD " + text);
		send("/M after the download");
		// Once the next message shows, the large frame has been consumed in full and the stream is
		// still aligned, so the file can be compared.
		awaitLog("after the download");
		assertEquals(text.toString(), Files.readString(new File(workspace, "big.txt").toPath()));
	}
	
	@Test @Order(13)
	void serverPathsThatLeaveTheClientFolderAreRefused() throws Exception {
		// Two '..' steps lead from Wkspace to one folder above the working directory, where
		// nothing may be written.
		send("/FP Wkspace/../../escaped.txt");
		send("/FD escaped");
		send("/M after the refusal");
		awaitLog("after the refusal");
		assertFalse(new File("../escaped.txt").exists());
	}
	
	@Test @Order(14)
	void cdChangesFoldersAndRefusesBadOnes() throws Exception {
		new File(workspace, "sub").mkdir();
		fileManager("/cd client sub");
		awaitPane(0, "Current Directory: Wkspace/sub\n");
		fileManager("/cd c ..");
		awaitPane(0, "Current Directory: Wkspace\n");
		fileManager("/cd s sub");
		// On the server side, /cd only sends a new '/FL' request for the joined path.
		assertEquals("/FL Wkspace/sub", awaitSent("/FL Wkspace/"));
		
		fileManager("/cd c");
		awaitLog("ERR: [FILEMANAGER]Invalid use of command. Usage is: /cd <client/server> <directory>");
		fileManager("/cd c nowhere");
		awaitLog("ERR: [FILEMANAGER]Directory 'nowhere' does not exist, terminating directory change.");
		fileManager("/cd c listed.txt");
		awaitLog("ERR: [FILEMANAGER]Directory 'listed.txt' is a file, not a directory, terminating directory change.");
		// 'up' names a folder, not a side, so it is refused.
		fileManager("/cd up sub");
		awaitLog("ERR: [FILEMANAGER]Invalid argument 'up' ... Valid arguments are: client, server, c, s");
		
		//A client folder deleted while shown lists nothing, and the server list still comes in.
		File gone = new File(workspace, "gone");
		File inside = new File(gone, "inside.txt");
		gone.mkdir();
		Files.writeString(inside.toPath(), "x");
		fileManager("/cd c gone");
		awaitPane(0, "\ninside.txt\n");
		inside.delete();
		gone.delete();
		// The client's repeated listing drops the deleted folder's entry without any command.
		await(() -> !pane(0).contains("inside.txt"), "the deleted folder's list");
		send("/FL late.txt");
		awaitPane(1, "\nlate.txt\n");
		fileManager("/cd c ..");
		awaitPane(0, "Current Directory: Wkspace\n");
	}
	
	@Test @Order(15)
	void aConnectionClosedByTheServerEndsIt() throws Exception {
		// Closing the socket's output stream closes the socket, so the client's reads reach end of
		// stream.
		toClient.close();
		// Nothing marks when the client notices, so a fixed pause is given.
		Thread.sleep(1000);
		// Clearing first means the awaited error can only come from the new attempt.
		terminal("/cls");
		terminal("hello");
		awaitLog("ERR: Not connected to server, must be connected to server to communicate.");
	}
	
	@Test
	void splitCommandKeepsEmptyParts() {
		// Unlike String.split, leading, inner and trailing empty parts are all kept; without
		// @Order it runs after the ordered tests.
		assertArrayEquals(new String[] {"", "to", "", "bob", ""}, MAIN.getGUIManager().splitCommand("/to//bob/", "/"));
		// Empty input gives a one-element array holding null, not an empty string.
		assertArrayEquals(new String[] {null}, MAIN.getGUIManager().splitCommand("", " "));
	}
	
	// --- The user's side: the windows' fields and text areas. ---
	
	private static void terminal(String command) throws Exception {
		type(MAIN.getGUIManager().getTerminal(), command);
	}
	
	private static void fileManager(String command) throws Exception {
		type(fileManager(), command);
	}
	
	private static JFrame fileManager() {
		return MAIN.getGUIManager().getFileManager();
	}
	
	private static void type(JFrame window, String text) throws Exception {
		// invokeAndWait runs on the Swing event thread and returns only after postActionEvent has
		// run the field's listeners.
		SwingUtilities.invokeAndWait(() -> {
			// The first text field found is taken as the window's command line.
			JTextField field = find(window, JTextField.class).get(0);
			field.setText(text);
			field.postActionEvent();
		});
	}
	
	private static String log() {
		// The Terminal's first text area is its log.
		return find(MAIN.getGUIManager().getTerminal(), JTextArea.class).get(0).getText();
	}
	
	// 0: the client list, 1: the server list or the open file.
	private static String pane(int index) {
		return find(fileManager(), JTextArea.class).get(index).getText();
	}
	
	/**
	 * Depth-first, so matches come in Swing's child order; the pane indexes 0 and 1 depend on that
	 * order.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for(Component component : container.getComponents()) {
			if(type.isInstance(component)) found.add(type.cast(component));
			// Every Swing component is a Container, so even matched components are searched
			// further.
			if(component instanceof Container) found.addAll(find((Container)component, type));
		}
		return found;
	}
	
	private static void awaitLog(String text) throws Exception {
		await(() -> log().contains(text), "'" + text + "' in the Terminal");
	}
	
	private static void awaitPane(int index, String text) throws Exception {
		await(() -> pane(index).contains(text), "'" + text + "' in the File Manager");
	}
	
	private static void await(BooleanSupplier condition, String what) throws Exception {
		// Polls every 50 ms for up to 10 seconds; fail throws, which ends the loop.
		for(long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			if(System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
		}
	}
	
	// --- The server's side: every message behind a 17-byte '/ML n' header padded with zero bytes. ---
	
	private static void send(String msg) throws Exception {
		// The length counts UTF-8 bytes, not characters, so multi-byte text is framed correctly.
		byte data[] = msg.getBytes(StandardCharsets.UTF_8);
		// Arrays.copyOf pads with zero bytes; "/ML 5" is 5 bytes followed by 12 zeros.
		toClient.write(Arrays.copyOf(("/ML " + data.length).getBytes(), HEADER_LENGTH));
		toClient.write(data);
		toClient.flush();
	}
	
	private static void readFrames(Socket client) {
		try {
			DataInputStream input = new DataInputStream(client.getInputStream());
			while(true) {
				byte header[] = new byte[HEADER_LENGTH];
				input.readFully(header);
				String text = new String(header, StandardCharsets.UTF_8);
				// Only trailing zero padding is stripped; any other stray character leaves the
				// header unmatched.
				String length = text.replaceAll("\0+$", "");
				// A bad header is only recorded here; awaitSent fails on it at its next poll.
				if(!length.matches("/ML \\d+")) framingError = "Bad header: " + text;
				// substring(4) skips '/ML ' to leave the decimal length.
				byte data[] = new byte[Integer.parseInt(length.substring(4))];
				input.readFully(data);
				sent.add(new String(data, StandardCharsets.UTF_8));
			}
		} catch(Exception e) {
			// Keeps the first error, so a recorded bad header is not replaced by the exception it
			// later causes.
			if(framingError == null) framingError = e.toString();
		}
	}
	
	// The next message the client sent that starts with {prefix}; others, such as the File Manager's
	// twice-a-second '/FL' requests, are passed over.
	private static String awaitSent(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end) {
			// Short polls let framingError be checked even while nothing arrives.
			String msg = sent.poll(100, TimeUnit.MILLISECONDS);
			assertNull(framingError);
			if(msg != null && msg.startsWith(prefix)) return msg;
		}
		// fail always throws; its generic return type only lets it stand as the return value.
		return fail("The client sent no message starting with '" + prefix + "'");
	}
}
