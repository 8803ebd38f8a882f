/*
 * Runs as a daemon that logs into an XMPP server (Google Talk by default) with credentials from a
 * properties file in the user's home directory, then blocks forever reading chat messages from one
 * fixed sender and opens each message body as a web page. main loads settings, connects, sets
 * presence and loops; openPage checks the URL's scheme and picks how to launch the browser.
 */
package org.fenlator.jptp;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class JPushThePage {
	public static void main(String[] args) throws IOException, URISyntaxException, ClassNotFoundException, FileNotFoundException  {
		// load the username and password
		boolean sys_windows = System.getProperty("os.name").matches(".*Windows.*");
		String dotfile_prefix;
		if(sys_windows) {
			dotfile_prefix = "_";
		} else {
			dotfile_prefix = ".";
		}
		
		// On Windows this gives home\_jpushthepage.properties, elsewhere
		// home/.jpushthepage.properties; if it is absent, load throws and main exits with that
		// exception.
		String path = System.getProperty("user.home") + File.separator + dotfile_prefix + "jpushthepage.properties";
		
		Properties properties = new Properties();
		properties.load(new FileInputStream(path));
		
		String username = properties.getProperty("username");
		if(username.matches("^[a-zA-Z0-9\\.]+$")) {
			username = username + "@gmail.com";
		}
		
		String password = properties.getProperty("password");
		
		// connect to google talk
		ConnectionConfiguration conn_conf = new ConnectionConfiguration(properties.getProperty("host", "talk.google.com"), 5222, "gmail.com");
		
		SmackConfiguration.addSaslMech("PLAIN");
		conn_conf.setSASLAuthenticationEnabled(true);
		
		XMPPConnection connection = new XMPPConnection(conn_conf);
		
		try {
			connection.connect();
			// The class name is used as the XMPP resource of this session.
			connection.login(username, password, JPushThePage.class.getName());
		} catch (XMPPException e) {
			System.out.println("Can't login to Google Talk.");
			System.exit(1);
		}
		
		// if the account is offline, announce it as extended away ('xa') with a daemon status
		Presence status = connection.getRoster().getPresence(connection.getUser());
		// Sends an extended-away presence with a status line when the presence string is
		// "unavailable" or the presence came from this session's own full address.
		if(status.toString().equals("unavailable") || status.getFrom().equals(connection.getUser())) {
			Presence onlineButNot = new Presence(Presence.Type.available);
			onlineButNot.setMode(Presence.Mode.xa);
			onlineButNot.setStatus("Daemon: Will not respond to chat.");
			connection.sendPacket(onlineButNot);
		}
		
		// listen for messages from browsertophone@appspot.com
		// and open each message body as a page
		
		String sender = "browsertophone@appspot.com";
		FromContainsFilter filter = new FromContainsFilter(sender);
		PacketCollector collector = connection.createPacketCollector(filter);
		
		while(true) {
			// nextResult blocks until the next matching packet arrives.
			Packet packet = collector.nextResult();
			// The filter only checks that the sender is contained in the from-address, so the
			// resource after "/" is stripped and the bare address must match exactly.
			if(packet instanceof Message && ((Message)packet).getBody() != null && packet.getFrom().split("/")[0].equals(sender)) {
				try {
					// Any failure is printed and the loop continues with the next message.
					openPage(((Message)packet).getBody().trim());
				} catch(Exception e) {
					System.out.println(e);
				}
			}
		}
	}
	
	public static void openPage(String url) throws IOException, URISyntaxException {
		System.out.println(url);
		URI uri = new URI(url);
		String scheme = uri.getScheme();
		// Only http and https are opened; a body with no scheme gives null and is skipped, as is
		// "mailto:x".
		if(scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			System.out.println("Not a web page, ignoring: " + url);
			return;
		}
		// macOS hands the URL to the open command; other systems use Desktop, and if that is
		// unsupported nothing is opened.
		if(System.getProperty("os.name").equals("Mac OS X")) {
			Runtime.getRuntime().exec(new String[] { "open", uri.toString() });
		} else {
			if(Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				desktop.browse(uri);
			}
		}
	}
}
