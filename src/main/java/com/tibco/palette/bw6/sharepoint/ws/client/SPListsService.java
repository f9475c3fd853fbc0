/*
 * Sends SOAP 1.1 GetList requests to a site's Lists service over one httpclient per instance. The
 * constructor picks NTLM or Kerberos from the connection; for Kerberos it logs in and binds a
 * Negotiate scheme to the Subject. getList turns a 401 into that scheme's auth failure, raises
 * SOAP faults and returns the List element without an XML declaration.
 */
package com.tibco.palette.bw6.sharepoint.ws.client;

import com.tibco.palette.bw6.sharepoint.ws.JcifsNtlmScheme;
import com.tibco.palette.bw6.sharepoint.ws.auth.kerberos.KerberosScheme;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.KerberosCredentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Client of the SharePoint Lists web service (SOAP 1.1 at _vti_bin/Lists.asmx), authenticating
 * with NTLM or Kerberos as the connection says.
 */
public class SPListsService {

	public static final String SOAP_NS = "http://schemas.microsoft.com/sharepoint/soap/";

	private final SPConnection connection;
	private final boolean kerberos;
	private final CloseableHttpClient client;

	SPListsService(SPConnection connection) throws KerberosScheme.KeberosAuthFailedException {
		this.connection = connection;
		// Any other method value, null included, falls back to NTLM.
		kerberos = "Kerberos".equalsIgnoreCase(connection.getAuthenticationMethod());
		RegistryBuilder<AuthSchemeProvider> schemes = RegistryBuilder.create();
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		if (kerberos) {
			// The login runs here, so a bad password makes construction fail rather than the first
			// request.
			Subject subject = KerberosScheme.login(connection);
			schemes.register(AuthSchemes.SPNEGO, context -> new KerberosScheme(subject));
			// Credentials must exist for the scheme to run; a null GSS credential leaves the
			// ticket to come from the Subject.
			credentials.setCredentials(AuthScope.ANY, new KerberosCredentials(null));
		} else {
			String user = connection.getUserName();
			// For CONTOSO\alice, slash is 7, giving user alice and domain CONTOSO; with no
			// backslash, slash is -1, so the whole name is the user and the domain is null.
			int slash = user.indexOf('\\');
			schemes.register(AuthSchemes.NTLM, context -> new JcifsNtlmScheme());
			credentials.setCredentials(AuthScope.ANY, new NTCredentials(user.substring(slash + 1),
					connection.getPassword(), null, slash < 0 ? null : user.substring(0, slash)));
		}
		client = HttpClients.custom().setDefaultAuthSchemeRegistry(schemes.build())
				.setDefaultCredentialsProvider(credentials).build();
	}

	/**
	 * Fetches a list's schema: the XML of the List element that GetList returns.
	 */
	public String getList(String listName) throws Exception {
		// Trailing slashes are stripped first, so exactly one slash comes before _vti_bin however
		// the site URL ends.
		HttpPost post = new HttpPost(connection.getSiteUrl().replaceAll("/+$", "") + "/_vti_bin/Lists.asmx");
		post.setHeader("SOAPAction", "\"" + SOAP_NS + "GetList\"");
		post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GetList xmlns=\"" + SOAP_NS + "\"><listName>"
				+ listName.replace("&", "&amp;").replace("<", "&lt;")
				+ "</listName></GetList></soap:Body></soap:Envelope>", ContentType.create("text/xml", "UTF-8")));
		try (CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read in full before the status checks, while the response is still open.
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			if (status == 401) {
				String message = "The server refused the credentials of " + connection.getUserName();
				throw kerberos ? new KerberosScheme.KeberosAuthFailedException(message)
						: new JcifsNtlmScheme.NtlmAuthFailedException(message);
			}
			// 500 is accepted because SOAP faults come back with that status; their faultstring is
			// raised below.
			if (status != 200 && status != 500) {
				throw new IOException(response.getStatusLine().toString());
			}
			DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
			builders.setNamespaceAware(true);
			Document document = builders.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			// Matched by tag name as written, so it finds an unprefixed faultstring element.
			NodeList fault = document.getElementsByTagName("faultstring");
			if (fault.getLength() > 0) {
				throw new Exception(fault.item(0).getTextContent());
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter list = new StringWriter();
			// The first List element in the SharePoint SOAP namespace is the result.
			transformer.transform(new DOMSource(document.getElementsByTagNameNS(SOAP_NS, "List").item(0)),
					new StreamResult(list));
			return list.toString();
		}
	}
}
