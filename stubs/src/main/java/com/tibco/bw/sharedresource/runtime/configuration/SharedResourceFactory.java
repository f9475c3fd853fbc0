/* Stand-in for the host's shared resource API: the lifecycle the host drives. */
package com.tibco.bw.sharedresource.runtime.configuration;

import com.tibco.bw.sharedresource.runtime.ResourceDependencyHandler;

public interface SharedResourceFactory {

	String getName();

	ResourceDependencyHandler create(SharedResourceContext context) throws SharedResourceLifeCycleFault;

	ResourceDependencyHandler update(SharedResourceContext context) throws SharedResourceLifeCycleFault;

	void start(SharedResourceContext context) throws SharedResourceLifeCycleFault;

	void stop(SharedResourceContext context) throws SharedResourceLifeCycleFault;

	void delete(SharedResourceContext context) throws SharedResourceLifeCycleFault;
}
