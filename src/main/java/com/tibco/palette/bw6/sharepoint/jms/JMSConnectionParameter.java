/*
 * Mutable holder of one JMS connection's settings, with plain setters and, except for
 * sslTrustedCertsPath, getters. Nothing is checked or defaulted here, so each field stays null or
 * false until it is set. JMSConnectionManager reads the holder at connection time, and toString
 * prints every field for logging with the passwords masked.
 */
package com.tibco.palette.bw6.sharepoint.jms;

import java.util.Vector;

/**
 * Settings of one JMS connection, built by the SharePoint connection resource for JMSConnectionManager.
 */
public class JMSConnectionParameter {

	/**
	 * Null selects the connection call without credentials; an empty string does not.
	 */
	private String jmsUserName;
	private String jmsPassword;
	/**
	 * Applied to the connection only when neither null nor empty.
	 */
	private String clientId;
	/**
	 * True takes the connection factory from JNDI; false builds an ActiveMQ factory on
	 * providerUrl.
	 */
	private boolean useJndi;
	private String jndiFactory;
	/**
	 * JNDI names of the two factories; isUsedTopic decides which one is looked up.
	 */
	private String topicConnectionFactory;
	private String queueConnectionFactory;
	/**
	 * The JNDI provider URL, or the broker URL when JNDI is off.
	 */
	private String providerUrl;
	private String jndiUserName;
	private String jndiPassword;
	/**
	 * Put into the JNDI environment only when usedJmsSSL is true.
	 */
	private String jndiFactorySSLPwd;
	private boolean usedJmsSSL;
	/**
	 * Only set here and printed by toString; the certificates are read from ssl_trusted_files.
	 */
	private String sslTrustedCertsPath;
	/**
	 * Paths of files that are parsed as X.509 certificates and trusted when SSL is on.
	 */
	private Vector<String> ssl_trusted_files;
	/**
	 * When set, the server certificate must name this host rather than the host connected to.
	 */
	private String sslTargetHostName;
	/**
	 * A PKCS12 file, opened with sslIdentityPassword.
	 */
	private String sslIdentityFile;
	private String sslIdentityPassword;
	/**
	 * Boxed, so it may be null, which counts as a queue connection.
	 */
	private Boolean isUsedTopic;

	public String getJmsUserName() {
		return jmsUserName;
	}

	public void setJmsUserName(String jmsUserName) {
		this.jmsUserName = jmsUserName;
	}

	public String getJmsPassword() {
		return jmsPassword;
	}

	public void setJmsPassword(String jmsPassword) {
		this.jmsPassword = jmsPassword;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public boolean isUseJndi() {
		return useJndi;
	}

	public void setUseJndi(boolean useJndi) {
		this.useJndi = useJndi;
	}

	public String getJndiFactory() {
		return jndiFactory;
	}

	public void setJndiFactory(String jndiFactory) {
		this.jndiFactory = jndiFactory;
	}

	public String getTopicConnectionFactory() {
		return topicConnectionFactory;
	}

	public void setTopicConnectionFactory(String topicConnectionFactory) {
		this.topicConnectionFactory = topicConnectionFactory;
	}

	public String getQueueConnectionFactory() {
		return queueConnectionFactory;
	}

	public void setQueueConnectionFactory(String queueConnectionFactory) {
		this.queueConnectionFactory = queueConnectionFactory;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getJndiUserName() {
		return jndiUserName;
	}

	public void setJndiUserName(String jndiUserName) {
		this.jndiUserName = jndiUserName;
	}

	public String getJndiPassword() {
		return jndiPassword;
	}

	public void setJndiPassword(String jndiPassword) {
		this.jndiPassword = jndiPassword;
	}

	public String getJndiFactorySSLPwd() {
		return jndiFactorySSLPwd;
	}

	public void setJndiFactorySSLPwd(String jndiFactorySSLPwd) {
		this.jndiFactorySSLPwd = jndiFactorySSLPwd;
	}

	public boolean isUsedJmsSSL() {
		return usedJmsSSL;
	}

	public void setUsedJmsSSL(boolean usedJmsSSL) {
		this.usedJmsSSL = usedJmsSSL;
	}

	public void setSslTrustedCertsPath(String sslTrustedCertsPath) {
		this.sslTrustedCertsPath = sslTrustedCertsPath;
	}

	public Vector<String> getSsl_trusted_files() {
		return ssl_trusted_files;
	}

	public void setSsl_trusted_files(Vector<String> ssl_trusted_files) {
		this.ssl_trusted_files = ssl_trusted_files;
	}

	public String getSslTargetHostName() {
		return sslTargetHostName;
	}

	public void setSslTargetHostName(String sslTargetHostName) {
		this.sslTargetHostName = sslTargetHostName;
	}

	public String getSslIdentityFile() {
		return sslIdentityFile;
	}

	public void setSslIdentityFile(String sslIdentityFile) {
		this.sslIdentityFile = sslIdentityFile;
	}

	public String getSslIdentityPassword() {
		return sslIdentityPassword;
	}

	public void setSslIdentityPassword(String sslIdentityPassword) {
		this.sslIdentityPassword = sslIdentityPassword;
	}

	public Boolean getIsUsedTopic() {
		return isUsedTopic;
	}

	public void setIsUsedTopic(Boolean isUsedTopic) {
		this.isUsedTopic = isUsedTopic;
	}

	/**
	 * For the debug log: the passwords are masked.
	 */
	@Override
	public String toString() {
		return "providerUrl=" + providerUrl + ", useJndi=" + useJndi + ", jndiFactory=" + jndiFactory
				+ ", topicConnectionFactory=" + topicConnectionFactory + ", queueConnectionFactory=" + queueConnectionFactory
				+ ", jndiUserName=" + jndiUserName + ", jndiPassword=" + mask(jndiPassword) + ", jndiFactorySSLPwd=" + mask(jndiFactorySSLPwd)
				+ ", jmsUserName=" + jmsUserName + ", jmsPassword=" + mask(jmsPassword) + ", clientId=" + clientId
				+ ", isUsedTopic=" + isUsedTopic + ", usedJmsSSL=" + usedJmsSSL + ", sslTrustedCertsPath=" + sslTrustedCertsPath
				+ ", ssl_trusted_files=" + ssl_trusted_files + ", sslTargetHostName=" + sslTargetHostName
				+ ", sslIdentityFile=" + sslIdentityFile + ", sslIdentityPassword=" + mask(sslIdentityPassword);
	}

	/**
	 * Null and empty passwords are returned as they are, so the log still shows whether one was
	 * set; any other value becomes six asterisks.
	 */
	private static String mask(String password) {
		return password == null || password.isEmpty() ? password : "******";
	}
}
