/*
 * Stand-in for the host's shared resource context: name, configuration, module class loader,
 * logger, and the instance the host sets after create. Password decryption is the host's and is
 * not rebuilt: values come back as given.
 */
package com.tibco.bw.sharedresource.runtime.configuration;

import java.util.Map;

public class SharedResourceContext {
	private final String name;
	private final Map<String, ?> configuration;
	private final ClassLoader moduleClassLoader;
	private final SharedResourceLogger logger;
	private Object instance;

	public SharedResourceContext(String name, Map<String, ?> configuration, ClassLoader moduleClassLoader,
			SharedResourceLogger logger) {
		this.name = name;
		this.configuration = configuration;
		this.moduleClassLoader = moduleClassLoader;
		this.logger = logger;
	}

	public String getSharedResourceName() {
		return name;
	}

	public Map<String, ?> getSharedResourceConfiguration() {
		return configuration;
	}

	public ClassLoader getModuleClassLoader() {
		return moduleClassLoader;
	}

	public SharedResourceLogger getSharedResourceLogger() {
		return logger;
	}

	public String getDecryptedPasswordValue(String value) throws Exception {
		return value;
	}

	public Object getSharedResourceInstance() {
		return instance;
	}

	public void setSharedResourceInstance(Object instance) {
		this.instance = instance;
	}
}
