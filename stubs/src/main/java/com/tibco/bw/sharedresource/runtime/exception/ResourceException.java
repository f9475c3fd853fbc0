/* Stand-in for the host's shared resource API. */
package com.tibco.bw.sharedresource.runtime.exception;

public class ResourceException extends Exception {
}
