/*
 * Tests the JPushThePage program end to end by running it as a separate JVM and talking to it
 * through an XMPP server on localhost port 5222. start writes a properties file into a temporary
 * home directory, launches the program and probes it until it is ready. send logs in as a given
 * user, sends message bodies and polls the program's redirected output file. The process stored by
 * start is destroyed after each test.
 */
package org.fenlator.jptp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;

public class JPushThePageTest {
	private Process program;
	private File output;
	
	@After
	public void stop() {
		program.destroy();
	}
	
	// starts the program, and sends it a page until it prints it or exits
	private void start(String password) throws Exception {
		File home = Files.createTempDirectory("jptp").toFile();
		Files.write(new File(home, ".jpushthepage.properties").toPath(), ("username=jptp\npassword=" + password + "\nhost=localhost").getBytes());
		output = new File(home, "output");
		// The child reuses this test's classpath and gets the temporary directory as user.home;
		// its standard output goes to the file that send polls.
		program = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, JPushThePage.class.getName()).redirectOutput(output).start();
		// Up to 20 probes, each waiting up to 2 s, ending once "no.scheme" is printed or the
		// process exits, as with a wrong password; the probe's output is asserted on later.
		for(int i = 0; i < 20 && !send("browsertophone@appspot.com", "no.scheme").contains("no.scheme") && program.isAlive(); i++);
	}
	
	// returns the output once it holds the last body, or after 2 s
	private String send(String user, String... bodies) throws Exception {
		// The service name is the part of user after '@'.
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("localhost", 5222, user.split("@")[1]));
		connection.connect();
		connection.login(user, "secret", "browsertophone@appspot.com");
		for(String body : bodies) {
			Message message = new Message("jptp@gmail.com");
			message.setBody(body);
			connection.sendPacket(message);
		}
		connection.disconnect();
		String printed = "";
		// Polls every 100 ms, at most 20 times; only the last body is checked.
		for(int i = 0; i < 20 && !printed.contains(bodies[bodies.length - 1]); i++) {
			Thread.sleep(100);
			printed = new String(Files.readAllBytes(output.toPath()));
		}
		return printed;
	}
	
	@Test(timeout = 30000)
	public void exitsWhenTheLoginFails() throws Exception {
		start("wrong");
		assertEquals(1, program.waitFor());
		assertEquals("Can't login to Google Talk.", new String(Files.readAllBytes(output.toPath())).trim());
	}
	
	@Test
	public void announcesItselfAsADaemon() throws Exception {
		start("secret");
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("localhost", 5222, "gmail.com"));
		connection.connect();
		// The collector is created before login so the program's presence, sent from a resource
		// named after its class, is not missed.
		PacketCollector collector = connection.createPacketCollector(new FromContainsFilter("/" + JPushThePage.class.getName()));
		connection.login("jptp@gmail.com", "secret", "test");
		assertEquals("available: xa (Daemon: Will not respond to chat.)", collector.nextResult(5000).toString());
		connection.disconnect();
	}
	
	@Test
	public void printsWebPagesFromBrowserToPhoneOnly() throws Exception {
		start("secret");
		send("jptp@gmail.com", "http://other.sender");
		String printed = send("browsertophone@appspot.com", "not a uri", "http://a.page", "https://a.page", "ftp://a.file");
		// The ftp URI is printed, then reported as not a web page.
		assertTrue(printed.contains("http://a.page\nhttps://a.page\nftp://a.file\nNot a web page, ignoring: ftp://a.file"));
		assertTrue(printed.contains("no.scheme\nNot a web page, ignoring: no.scheme"));
		assertFalse(printed.contains("other.sender"));
	}
}
