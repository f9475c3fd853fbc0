/*
 * Turns a connection shared resource's configuration into a live resource object and handles its
 * lifecycle. create reads the configuration map from the context and fills a new
 * SharePointConnectionResource through setProperties, which decrypts the password entries and
 * turns Kerberos files packaged in the module into temporary files. It then wraps the resource in
 * a reference descriptor inside a dependency handler. update simply reruns create, and start only
 * logs. stop and delete both take the instance held by the context and call destroy on it.
 */
package com.tibco.bw.sharedresource.sharepoint.runtime;

import com.tibco.bw.sharedresource.runtime.ResourceDependencyHandler;
import com.tibco.bw.sharedresource.runtime.ResourceReferenceDescriptor;
import com.tibco.bw.sharedresource.runtime.builder.ResourceReferenceDescriptorBuilder;
import com.tibco.bw.sharedresource.runtime.configuration.ConfigurationException;
import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceContext;
import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceFactory;
import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceLifeCycleFault;
import com.tibco.bw.sharedresource.runtime.exception.ResourceException;
import com.tibco.bw.sharedresource.sharepoint.model.helper.SharePointConstants;
import com.tibco.bw.sharedresource.sharepoint.runtime.exception.SharePointPluginSRException;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.palette.bw6.sharepoint.resources.SharedMessageBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Factory class responsible for the creation and lifecycle of BusinessWorks Resources
 */
public class SharePointConnectionResourceFactory implements SharedResourceFactory{
	/**
	 * Label passed only as the argument of the debug lifecycle messages below.
	 */
	private static final String RESOURCE_NAME = "SharePointConnection";
	
	public SharePointConnectionResourceFactory() {
		super();
	}

	@Override
	public String getName() {
		// Fixed display name reported to the framework; it is the same for every configured
		// resource.
		return "ManagedServiceFactory for SharePoint ResourceManager";
	}
	
	/**
	 * Copies each configuration entry onto the resource by exact, case-sensitive key. Values are
	 * cast directly, so an entry of the wrong type raises ClassCastException, which create wraps.
	 * If decrypting a password fails, the error is logged and the value as stored in the map is
	 * kept. Only I/O errors while materializing Kerberos files abort the method.
	 */
	private void setProperties(Map<String, ?> toSet, SharePointConnectionResource resource, SharedResourceContext context) throws SharePointPluginSRException{
		resource.setTopicConnectionFactory((String)toSet.get("topicConnectionFactory"));
	    resource.setDeploymentType((String)toSet.get("deploymentType"));
	    resource.setAuthenticationMethod((String)toSet.get("authenticationMethod"));
	    resource.setDesigntimeUsername((String)toSet.get("designtimeUsername"));
        String identityPwd = (String)toSet.get("identityPassword");
        try {
        	identityPwd = context.getDecryptedPasswordValue(identityPwd);
        } catch (Exception e) {
        	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"IdentityPassword", e.toString()});
        }
	    resource.setIdentityPassword(identityPwd);
	    resource.setClientID((String)toSet.get("clientID"));
	    resource.setSharePointSiteCollection((String)toSet.get("SharePointSiteCollection"));
	    resource.setJNDIContextFactory((String)toSet.get("JNDIContextFactory"));
	    resource.setGetJMSConfiguration((String)toSet.get("getJMSConfiguration"));
	    resource.setQueueConnectionFactory((String)toSet.get("queueConnectionFactory"));
	    // Cast to Boolean rather than String, so these flag entries must be stored as Boolean
	    // objects in the map.
	    resource.setUseJNDI((Boolean) toSet.get("useJNDI"));
	    String kerberosLoginConfigurationFileStr = (String)toSet.get("kerberosLoginConfigurationFile");
	    
	    // Only a non-empty path is resolved; null or "" reaches the resource unchanged.
	    if(kerberosLoginConfigurationFileStr != null && !kerberosLoginConfigurationFileStr.isEmpty()){
	    	try{ // Kerberos login configuration
		    	File kerberosLoginFile = new File(kerberosLoginConfigurationFileStr);
		    	// A path that exists on disk is used as given; otherwise the string is treated as
		    	// a resource name in the module's class loader.
		    	if(!kerberosLoginFile.exists()){
		    		ClassLoader moduleCL = context.getModuleClassLoader();
			
	    			Enumeration<URL> loginURLs= moduleCL.getResources(kerberosLoginConfigurationFileStr);

		    		// Only the first matching URL is used; if nothing matches, the original string
		    		// is stored unchanged.
		    		if(loginURLs.hasMoreElements()){ // The input file is packaged in the module; copy it to a temporary file
		    			URL loginLocalURL = loginURLs.nextElement();
		    			InputStream loginLocalURLIS = moduleCL.getResourceAsStream(loginLocalURL.getPath());
		    			// Copying to a real file gives the resource a filesystem path instead of a
		    			// name that only resolves inside the module.
		    			File loginTempFile = File.createTempFile("logintemp", ".conf");
		    			if(context.getSharedResourceLogger().isDebugEnabled()){
		    				context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_CREATE_SHAREDRESOURCE_KERBEROSTMPFILE,  new String[]{loginTempFile.getAbsolutePath(), "login.conf"});
		
		    			}
		    			// The copy is removed only at JVM exit, so every create or update call
		    			// leaves one more temporary file until then.
		    			loginTempFile.deleteOnExit();
		    			// Both the module stream and the output file are closed here even when a
		    			// read or write fails.
		    			try (loginLocalURLIS; OutputStream loginFileOutStream = new FileOutputStream(loginTempFile)) {
	
			    			int read = 0;
			    			byte[] loginbytes = new byte[1024];
		
			    			// Writes only the bytes actually read, so a final partial chunk (for
			    			// example 300 of 1024) is not padded.
			    			while ((read = loginLocalURLIS.read(loginbytes)) != -1) {
			    				loginFileOutStream.write(loginbytes, 0, read);
			    			} 
		    			}
		    			// For example, "login.conf" found in the module becomes the absolute path
		    			// of a file named like logintemp…conf.
		    			kerberosLoginConfigurationFileStr = loginTempFile.getAbsolutePath(); 
			    	}
		    	}
	    	}catch (IOException e) {
				// Any IOException from the lookup, temp-file creation or copy stops setProperties
				// here, so none of the later properties are set.
				LocalizedMessage message = new LocalizedMessage(RuntimeMessageBundle.ERROR_SR_LIFECYCLE_LOGIN_FILE_READ_ERROR);
				throw new SharePointPluginSRException(message, e);
			}
	    }
	    
	    resource.setKerberosLoginConfigurationFile(kerberosLoginConfigurationFileStr);
        
	    resource.setRuntimeUsername((String)toSet.get("runtimeUsername"));
	    // Same decrypt-or-keep pattern as the identity password; the key name in the log array
	    // tells which secret failed.
	    String runTimePwd = (String)toSet.get("runtimePassword");
	    try {
	    	runTimePwd = context.getDecryptedPasswordValue(runTimePwd);
	    } catch (Exception e) {
	    	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"RuntimePassword", e.toString()});
	    }
        resource.setRuntimePassword(runTimePwd);
	    resource.setTargetHostName((String)toSet.get("targetHostName"));
        resource.setTestSharePointConnection((String)toSet.get("testSharePointConnection"));
        resource.setJMSUsername((String)toSet.get("JMSUsername"));
        resource.setUseSSLForJMS((Boolean)toSet.get("useSSLForJMS"));
        // Design-time credentials are also decrypted, since the same map serves both phases.
        String designTimePwd = (String)toSet.get("designtimePassword");
        try {
        	designTimePwd = context.getDecryptedPasswordValue(designTimePwd);
        } catch (Exception e) {
        	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"DesigntimePassword", e.toString()});
        }
        resource.setDesigntimePassword(designTimePwd);
        resource.setJMSProviderURL((String)toSet.get("JMSProviderURL"));
        resource.setTestJMSConnection((String)toSet.get("testJMSConnection"));
        resource.setJNDIUsername((String)toSet.get("JNDIUsername"));
        resource.setAutoGeneratedJMSClientID((Boolean) toSet.get("autoGeneratedJMSClientID"));
        String jndiPwd = (String)toSet.get("JNDIPassword");
        try {
        	jndiPwd = context.getDecryptedPasswordValue(jndiPwd);
        } catch (Exception e) {
        	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"JNDIPassword", e.toString()});
        }
	   	resource.setJNDIPassword(jndiPwd);
	   	String jndisslPwd = (String)toSet.get("JNDISslPassword");
	   	try {
	   		jndisslPwd = context.getDecryptedPasswordValue(jndisslPwd);
        } catch (Exception e) {
        	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"JNDISslPassword", e.toString()});
        }
        resource.setJNDISslPassword(jndisslPwd);
        String jmsPwd = (String)toSet.get("JMSPassword");
        try {
        	jmsPwd = context.getDecryptedPasswordValue(jmsPwd);
        } catch (Exception e) {
        	context.getSharedResourceLogger().error(RuntimeMessageBundle.ERROR_GET_DECRYPTED_PWD_VALUE, new String[] {"JMSPassword", e.toString()});
        }
        resource.setJMSPassword(jmsPwd);

	    // Resolved exactly like the login file, but the temporary copy uses the "krbtemp" prefix.
	    String kerberosKRB5ConfigurationFileStr = (String)toSet.get("kerberosKRB5ConfigurationFile");
	    if(kerberosKRB5ConfigurationFileStr != null && !kerberosKRB5ConfigurationFileStr.isEmpty()){    
	    	try{ // Kerberos KRB5 configuration
			    File kerberosKRB5File = new File(kerberosKRB5ConfigurationFileStr);
			    if(!kerberosKRB5File.exists()){
					ClassLoader moduleCL = context.getModuleClassLoader();
			
					Enumeration<URL> krb5URLs= moduleCL.getResources(kerberosKRB5ConfigurationFileStr);
			
					if(krb5URLs.hasMoreElements()){ // The input file is packaged in the module; copy it to a temporary file
					
						URL krblocalURL = krb5URLs.nextElement();
						InputStream krblocalURLIS = moduleCL.getResourceAsStream(krblocalURL.getPath());
						File krb5TempFile = File.createTempFile("krbtemp", ".conf");
						if(context.getSharedResourceLogger().isDebugEnabled()){
							context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_CREATE_SHAREDRESOURCE_KERBEROSTMPFILE,  new String[]{krb5TempFile.getAbsolutePath(), "krb5.conf"});
					
						}
						krb5TempFile.deleteOnExit();
						try (krblocalURLIS; OutputStream krb5TempFileOutStream = new FileOutputStream(krb5TempFile)) {
			
							int read = 0;
							byte[] krb5bytes = new byte[1024];
			
							while ((read = krblocalURLIS.read(krb5bytes)) != -1) {
								krb5TempFileOutStream.write(krb5bytes, 0, read);
							} 
						}
						// The resource gets the temporary file's path in place of the packaged
						// resource name.
						kerberosKRB5ConfigurationFileStr = krb5TempFile.getAbsolutePath(); 
			
					}
			    }
	    	} catch (IOException e) {
	    		LocalizedMessage message = new LocalizedMessage(RuntimeMessageBundle.ERROR_SR_LIFECYCLE_KRB5_FILE_READ_ERROR);
	    		throw new SharePointPluginSRException(message, e);
	    	}
	    }
	    // Holds the original string unless a module copy was made above.
	    resource.setKerberosKRB5ConfigurationFile(kerberosKRB5ConfigurationFileStr);
        
        resource.setJNDIContextURL((String)toSet.get("JNDIContextURL"));
        resource.setIdentityFile((String)toSet.get("identityFile"));
        resource.setTrustedCertificatesPath((String)toSet.get("trustedCertificatesPath"));
	}
	
	@SuppressWarnings("unchecked")
	private ResourceReferenceDescriptor buildResourceReference(SharedResourceContext context)
	        throws ConfigurationException, ResourceException, SharePointPluginSRException {
		
		// The same map fills the resource and also becomes the descriptor's configuration, so both
		// see identical values.
		final Map<String, ?> properties = context.getSharedResourceConfiguration();
		SharePointConnectionResource resource = new SharePointConnectionResource();
        setProperties(properties, resource, context);
	
	    // The name comes from the ".name" entry and the type from the connection QName. The
	    // business interface is this resource class, which is the type stop and delete cast the
	    // instance back to.
	    final ResourceReferenceDescriptor reference = ResourceReferenceDescriptorBuilder.builder()
				.withName((String) properties.get(".name"))
				.withType(SharePointConstants.SHAREPOINTCONNECTION_QNAME.toString())
				.withResource(resource)
				.withConfiguration(properties)
				.withBusinessInterface(SharePointConnectionResource.class.getName())
				.build();
	    
	    return reference;
	}


	@Override
	public ResourceDependencyHandler create(final SharedResourceContext context)
			throws SharedResourceLifeCycleFault {
		// The guard skips building the argument array when debug logging is off.
		if (context.getSharedResourceLogger().isDebugEnabled()) {
			context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_CREATE_SHAREDRESOURCE, new String[] {RESOURCE_NAME});	
		}		
		try {
			// create the reference
			ResourceReferenceDescriptor reference = buildResourceReference(context);
			ResourceDependencyHandler handler = new ResourceDependencyHandler(reference);
			return handler;
		} catch (Exception e) {
			/* 
			 * Wrap any exception and generate the localized exception message.
			 */
			LocalizedMessage message = new LocalizedMessage(RuntimeMessageBundle.ERROR_CREATE_SHAREDRESOURCE_FAILED, new String[] {context.getSharedResourceName()} );
			// Every exception, including cast errors and Kerberos file I/O errors, is rethrown
			// with the shared resource's name in a localized message.
			throw new SharePointPluginSRException(message, e);
		}
	}

	@Override
	public void delete(final SharedResourceContext context)
			throws SharedResourceLifeCycleFault {
		if (context.getSharedResourceLogger().isDebugEnabled()) {
			context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_DELETE_SHAREDRESOURCE, new String[] {RESOURCE_NAME});
		}
		
		// Retrieve the resource from context
        SharePointConnectionResource resource = (SharePointConnectionResource) context.getSharedResourceInstance();
        try {
            resource.destroy();
        } catch (JMSException e) {
            LocalizedMessage message = new LocalizedMessage(
            		SharedMessageBundle.ERROR_JMS_SR_LIFECYCLE_ERROR_FORMAT,
                    new String[]{"delete", context.getSharedResourceName()});
            // A JMSException from destroy is rethrown with the operation word "delete" and the
            // resource name in the message.
            throw new JMSConnectionResourceException(message,e);
        }
	}

	@Override
	public void start(final SharedResourceContext context)
			throws SharedResourceLifeCycleFault {
		if (context.getSharedResourceLogger().isDebugEnabled()) {
			// Nothing is opened at start; all setup happens in create.
			context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_START_SHAREDRESOURCE, new String[] {RESOURCE_NAME});	
		}
	}

	@Override
	public void stop(final SharedResourceContext context)
			throws SharedResourceLifeCycleFault {
		if (context.getSharedResourceLogger().isDebugEnabled()) {
			context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_STOP_SHAREDRESOURCE, new String[] {RESOURCE_NAME});		
		}
		
		// Retrieve the resource from context
        SharePointConnectionResource resource = (SharePointConnectionResource) context.getSharedResourceInstance();
        try {
            resource.destroy();
        } catch (JMSException e) {
            LocalizedMessage message = new LocalizedMessage(
                    SharedMessageBundle.ERROR_JMS_SR_LIFECYCLE_ERROR_FORMAT,
                    new String[]{"stop", context.getSharedResourceName()});
            throw new JMSConnectionResourceException(message,e);
        }
	}

	@Override
	public ResourceDependencyHandler update(final SharedResourceContext context)
			throws SharedResourceLifeCycleFault {
		if (context.getSharedResourceLogger().isDebugEnabled()) {
			context.getSharedResourceLogger().debug(RuntimeMessageBundle.DEBUG_UPDATE_SHAREDRESOURCE, new String[] {RESOURCE_NAME});
		}

		// Updating rebuilds the resource through create
		return create(context);
	}
}
