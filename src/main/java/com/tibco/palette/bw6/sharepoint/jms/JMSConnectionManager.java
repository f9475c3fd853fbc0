/*
 * Opens a JMS connection from a JMSConnectionParameter. getConnection takes the connection factory
 * from a JNDI lookup or builds an ActiveMQ factory on the provider URL, then creates a topic or
 * queue connection. When SSL is on, createSslContext builds ActiveMQ's SslContext from the trusted
 * certificate files and an optional PKCS12 identity. getConnection installs that context as
 * current only while the connection is created, and puts the previous one back afterwards.
 * TargetHostTrustManager matches a configured host name against the server certificate instead of
 * the host dialled.
 */
package com.tibco.palette.bw6.sharepoint.jms;

import com.tibco.palette.bw6.sharepoint.ws.utils.SPStringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.SslContext;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Opens the JMS connection described by a JMSConnectionParameter.
 */
public class JMSConnectionManager {

	/**
	 * JNDI environment key of the password of the JNDI lookup's SSL identity.
	 */
	public static final String JNDI_SSL_PASSWORD = "java.naming.security.ssl.password";

	/**
	 * Read on every getConnection call and never changed here, so setters called on it later
	 * affect the next connection.
	 */
	private final JMSConnectionParameter parameter;

	public JMSConnectionManager(JMSConnectionParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * Looks the topic or queue connection factory up through JNDI, or uses ActiveMQ's on the
	 * provider URL, and opens the connection with the JMS user and client ID when they are given.
	 */
	public Connection getConnection() throws Exception {
		// A null isUsedTopic counts as false, so a queue factory and a queue connection are used.
		boolean topic = Boolean.TRUE.equals(parameter.getIsUsedTopic());
		ConnectionFactory factory;
		if (parameter.isUseJndi()) {
			Hashtable<String, String> environment = new Hashtable<String, String>();
			// Hashtable rejects null values, so every entry goes through put, which leaves unset
			// settings out of the environment.
			put(environment, Context.INITIAL_CONTEXT_FACTORY, parameter.getJndiFactory());
			put(environment, Context.PROVIDER_URL, parameter.getProviderUrl());
			put(environment, Context.SECURITY_PRINCIPAL, parameter.getJndiUserName());
			put(environment, Context.SECURITY_CREDENTIALS, parameter.getJndiPassword());
			if (parameter.isUsedJmsSSL()) {
				// Added only when the SSL flag is on, even if a password is set.
				put(environment, JNDI_SSL_PASSWORD, parameter.getJndiFactorySSLPwd());
			}
			InitialContext context = new InitialContext(environment);
			try {
				// The same flag later picks the connection type, so the object found must be a
				// factory of that kind or the cast below fails.
				factory = (ConnectionFactory) context.lookup(
						topic ? parameter.getTopicConnectionFactory() : parameter.getQueueConnectionFactory());
			} finally {
				context.close();
			}
		} else {
			// The provider URL serves as the broker URL; this factory is both a queue and a topic
			// factory, so either cast below holds.
			factory = new ActiveMQConnectionFactory(parameter.getProviderUrl());
		}
		// The SSL transport takes its key and trust managers from the current SslContext when the
		// connection is created.
		SslContext previous = SslContext.getCurrentSslContext();
		// The previous context was saved above so that the finally block can put it back.
		if (parameter.isUsedJmsSSL()) {
			SslContext.setCurrentSslContext(createSslContext());
		}
		try {
			String user = parameter.getJmsUserName();
			Connection connection;
			if (topic) {
				TopicConnectionFactory topicFactory = (TopicConnectionFactory) factory;
				// Only a null user name selects the call without credentials; an empty name is
				// passed on with the password.
				connection = user == null ? topicFactory.createTopicConnection()
						: topicFactory.createTopicConnection(user, parameter.getJmsPassword());
			} else {
				QueueConnectionFactory queueFactory = (QueueConnectionFactory) factory;
				connection = user == null ? queueFactory.createQueueConnection()
						: queueFactory.createQueueConnection(user, parameter.getJmsPassword());
			}
			// Set right after creation, before the connection is used, and skipped when null or
			// empty.
			if (!SPStringUtils.IsNullOrEmpty(parameter.getClientId())) {
				connection.setClientID(parameter.getClientId());
			}
			return connection;
		} finally {
			// Restored even when creation fails, so later connections made on this thread do not
			// pick up this connection's key and trust managers.
			SslContext.setCurrentSslContext(previous);
		}
	}

	private static void put(Hashtable<String, String> environment, String key, String value) {
		if (value != null) {
			environment.put(key, value);
		}
	}

	/**
	 * Trusts the certificates of the trusted files and presents the PKCS12 identity file when
	 * one is given.
	 */
	private SslContext createSslContext() throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream gives an empty store, so only the listed files are trusted,
		// not the JVM's default authorities.
		trusted.load(null, null);
		CertificateFactory certificates = CertificateFactory.getInstance("X.509");
		for (String file : parameter.getSsl_trusted_files()) {
			try (InputStream in = new FileInputStream(file)) {
				for (Certificate certificate : certificates.generateCertificates(in)) {
					// Aliases follow the store's size, so they stay unique: the first certificate
					// becomes trusted0 and the next trusted1. A file holding three certificates
					// adds three entries.
					trusted.setCertificateEntry("trusted" + trusted.size(), certificate);
				}
			}
		}
		TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustFactory.init(trusted);
		TrustManager[] trustManagers = trustFactory.getTrustManagers();
		// With a target host name set, only the first trust manager is kept, wrapped so that the
		// name is checked against the certificate.
		if (!SPStringUtils.IsNullOrEmpty(parameter.getSslTargetHostName())) {
			trustManagers = new TrustManager[] {
					new TargetHostTrustManager((X509TrustManager) trustManagers[0], parameter.getSslTargetHostName()) };
		}
		// With no identity file the key managers stay empty and no client certificate is offered.
		KeyManager[] keyManagers = new KeyManager[0];
		if (!SPStringUtils.IsNullOrEmpty(parameter.getSslIdentityFile())) {
			char[] password = parameter.getSslIdentityPassword().toCharArray();
			KeyStore identity = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(parameter.getSslIdentityFile())) {
				identity.load(in, password);
			}
			KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyFactory.init(identity, password);
			keyManagers = keyFactory.getKeyManagers();
		}
		return new SslContext(keyManagers, trustManagers, null);
	}

	/**
	 * Accepts a trusted server certificate by the target host name instead of the host connected to.
	 */
	private static class TargetHostTrustManager extends X509ExtendedTrustManager {
		private final X509TrustManager trust;
		private final String targetHostName;

		TargetHostTrustManager(X509TrustManager trust, String targetHostName) {
			this.trust = trust;
			this.targetHostName = targetHostName;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			trust.checkServerTrusted(chain, authType);
			try {
				// chain[0] is the server's own certificate, and its names must match
				// targetHostName; the verifier's SSLException is rethrown as the
				// CertificateException this method may throw.
				new DefaultHostnameVerifier().verify(targetHostName, chain[0]);
			} catch (SSLException e) {
				throw new CertificateException(e.getMessage(), e);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
			// The socket and engine variants ignore the connection and run the same checks, so the
			// host actually connected to never takes part.
			checkServerTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
			checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			trust.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
			checkClientTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
			checkClientTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return trust.getAcceptedIssuers();
		}
	}
}
