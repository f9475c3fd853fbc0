/* Stand-in for the host's shared resource API: a built resource with its name, type and configuration. */
package com.tibco.bw.sharedresource.runtime;

import java.util.Map;

public class ResourceReferenceDescriptor {
	private final String name;
	private final String type;
	private final Object resource;
	private final Map<String, ?> configuration;
	private final String businessInterface;

	public ResourceReferenceDescriptor(String name, String type, Object resource, Map<String, ?> configuration,
			String businessInterface) {
		this.name = name;
		this.type = type;
		this.resource = resource;
		this.configuration = configuration;
		this.businessInterface = businessInterface;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getResource() {
		return resource;
	}

	public Map<String, ?> getConfiguration() {
		return configuration;
	}

	public String getBusinessInterface() {
		return businessInterface;
	}
}
