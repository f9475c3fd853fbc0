/* Stand-in for the host's shared resource API. */
package com.tibco.bw.sharedresource.runtime.configuration;

public class ConfigurationException extends Exception {
}
