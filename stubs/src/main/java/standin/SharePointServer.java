/*
 * Stand-in for a SharePoint server: answers the Lists web service's GetList at
 * /_vti_bin/Lists.asmx for the lists named at its start, for one user and password. NTLM checks
 * the LMv2 response to a random challenge made per connection; with --kerberos DIR an embedded
 * KDC holds the user and HTTP/localhost, DIR gets krb5.conf and login.conf for clients, and
 * Negotiate tokens are accepted with the HTTP/localhost key. An unknown list gets a SOAP fault,
 * wrong credentials a 401.
 * Usage: SharePointServer [--kerberos DIR] <port> <user> <password> <list> [list ...]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tibco.palette.bw6.sharepoint.ws.auth.kerberos.KerberosScheme;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

public class SharePointServer {

	public static final String REALM = "EXAMPLE.COM";

	private static final Pattern LIST_NAME = Pattern.compile("<listName>(.*?)</listName>");

	private final String user;
	private final String password;
	private final List<String> lists;
	private final Map<InetSocketAddress, Type2Message> challenges = new ConcurrentHashMap<InetSocketAddress, Type2Message>();
	private final HttpServer http;
	private SimpleKdcServer kdc;
	private Subject service;

	public SharePointServer(int port, String user, String password, File kerberosDir, List<String> lists) throws Exception {
		this.user = user;
		this.password = password;
		this.lists = lists;
		if (kerberosDir != null) {
			startKdc(kerberosDir);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Only the Lists web service is answered here; any other SharePoint path gets the HTTP
		// server's own 404, unlike a real SharePoint site.
		http.createContext("/_vti_bin/Lists.asmx", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() throws Exception {
		http.stop(0);
		if (kdc != null) {
			kdc.stop();
		}
	}

	private void startKdc(File dir) throws Exception {
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("localhost");
		kdc.setKdcRealm(REALM);
		kdc.setAllowUdp(false);
		try (ServerSocket free = new ServerSocket(0)) {
			kdc.setKdcTcpPort(free.getLocalPort());
		}
		kdc.init();
		kdc.start();
		kdc.createPrincipal(user, password);
		File keytab = new File(dir, "http.keytab");
		kdc.createAndExportPrincipals(keytab, "HTTP/localhost");
		Files.writeString(new File(dir, "login.conf").toPath(), KerberosScheme.LOGIN_ENTRY
				+ " {\n  com.sun.security.auth.module.Krb5LoginModule required useTicketCache=false refreshKrb5Config=true;\n};\n");
		AppConfigurationEntry acceptor = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
				Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", "HTTP/localhost@" + REALM,
						"storeKey", "true", "isInitiator", "false", "doNotPrompt", "true", "refreshKrb5Config", "true"));
		LoginContext login = new LoginContext("", new Subject(), null, new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] {acceptor};
			}
		});
		login.login();
		service = login.getSubject();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		boolean authenticated = false;
		if (authorization != null) {
			byte[] token = Base64.getDecoder().decode(authorization.substring(authorization.indexOf(' ') + 1));
			if (authorization.startsWith("NTLM ") && token[8] == 1) {
				byte[] challenge = new byte[8];
				new SecureRandom().nextBytes(challenge);
				Type2Message type2 = new Type2Message(Type2Message.getDefaultFlags(new Type1Message(token)), challenge, null);
				challenges.put(exchange.getRemoteAddress(), type2);
				exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(type2.toByteArray()));
				reply(exchange, 401, "Unauthorized");
				return;
			} else if (authorization.startsWith("NTLM ")) {
				Type2Message type2 = challenges.remove(exchange.getRemoteAddress());
				Type3Message type3 = new Type3Message(token);
				byte[] lm = type3.getLMResponse();
				// Only the 24-byte LMv2 response is checked against the password, with its last 8
				// bytes taken as the client challenge, and the NT response is ignored; a real
				// SharePoint server leaves this to Windows authentication, which also accepts
				// NTLMv2 NT responses.
				authenticated = type2 != null && user.equalsIgnoreCase(type3.getUser()) && lm != null && lm.length == 24
						&& Arrays.equals(lm, Type3Message.getLMv2Response(type2, type3.getDomain(), type3.getUser(),
								password, Arrays.copyOfRange(lm, 16, 24)));
			} else if (authorization.startsWith("Negotiate ") && service != null) {
				authenticated = acceptKerberos(token);
			}
		}
		if (!authenticated) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			if (service != null) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
			}
			reply(exchange, 401, "Unauthorized");
			return;
		}
		Matcher listName = LIST_NAME.matcher(request);
		if (listName.find() && lists.contains(listName.group(1))) {
			// The reply carries only Title and a Name made from the list name's hash in braces; a
			// real SharePoint GetList returns the list's GUID as ID and Name, along with its full
			// field schema.
			reply(exchange, 200, "<GetListResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetListResult>"
					+ "<List Title=\"" + listName.group(1) + "\" Name=\"{" + Math.abs(listName.group(1).hashCode()) + "}\"/>"
					+ "</GetListResult></GetListResponse>");
		} else {
			// Every unmatched list name, and a request with no listName element, gets this bare
			// fault; a real SharePoint fault also has a detail element with an error string and
			// code.
			reply(exchange, 500, "<soap:Fault><faultcode>soap:Server</faultcode>"
					+ "<faultstring>List does not exist on this site.</faultstring></soap:Fault>");
		}
	}

	private boolean acceptKerberos(byte[] token) {
		try {
			return Subject.doAs(service, (PrivilegedExceptionAction<Boolean>) () -> {
				GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
				context.acceptSecContext(token, 0, token.length);
				return context.isEstablished() && context.getSrcName().toString().equals(user + "@" + REALM);
			});
		} catch (Exception e) {
			return false;
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = (status == 401 ? body : "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		File kerberosDir = null;
		int first = 0;
		if (args[0].equals("--kerberos")) {
			kerberosDir = new File(args[1]).getAbsoluteFile();
			kerberosDir.mkdirs();
			first = 2;
		}
		SharePointServer server = new SharePointServer(Integer.parseInt(args[first]), args[first + 1], args[first + 2],
				kerberosDir, Arrays.asList(args).subList(first + 3, args.length));
		System.out.println("SharePoint stand-in on http://localhost:" + server.getPort() + "/ for " + args[first + 1]
				+ (kerberosDir == null ? "" : "; Kerberos files in " + kerberosDir));
	}
}
