/* Stand-in for the host's shared resource API: what the factory hands back to the host. */
package com.tibco.bw.sharedresource.runtime;

public class ResourceDependencyHandler {
	private final ResourceReferenceDescriptor descriptor;

	public ResourceDependencyHandler(ResourceReferenceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ResourceReferenceDescriptor getDescriptor() {
		return descriptor;
	}
}
