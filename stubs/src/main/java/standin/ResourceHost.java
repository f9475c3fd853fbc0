/*
 * Stand-in for the host, the integration engine that loads the plug-in (not rebuilt here). It
 * does the host's part for one SharePoint connection resource: reads its configuration from a
 * properties file ("true"/"false" become Boolean, .name defaults to the file's base name), with
 * the file's folder as the module, then drives the factory through create and start; opens the
 * JMS connection and session and runs the SharePoint connection test for each list name, as the
 * plug-in's activities would; then update, stop and delete.
 * Usage: ResourceHost <connection.properties> [listName ...]
 */
package standin;

import com.tibco.bw.sharedresource.runtime.ResourceReferenceDescriptor;
import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceContext;
import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceLogger;
import com.tibco.bw.sharedresource.sharepoint.runtime.SharePointConnectionResource;
import com.tibco.bw.sharedresource.sharepoint.runtime.SharePointConnectionResourceFactory;
import com.tibco.palette.bw6.sharepoint.exception.SPPluginException;
import com.tibco.palette.bw6.sharepoint.ws.client.SPConnection;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;

public class ResourceHost {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]).getAbsoluteFile();
		SharedResourceContext context = context(file);
		SharePointConnectionResourceFactory factory = new SharePointConnectionResourceFactory();
		ResourceReferenceDescriptor descriptor = factory.create(context).getDescriptor();
		System.out.println("Created " + descriptor.getName() + " of type " + descriptor.getType());
		SharePointConnectionResource resource = (SharePointConnectionResource) descriptor.getResource();
		context.setSharedResourceInstance(resource);
		factory.start(context);
		try {
			if (resource.getJMSProviderURL() != null || Boolean.TRUE.equals(resource.getUseJNDI())) {
				Connection connection = resource.createJmsConnection(false, true, file.getParentFile().getName());
				System.out.println("JMS client ID: " + connection.getClientID());
				System.out.println("JMS session: " + resource.getJmsSession());
			}
			for (int i = 1; i < args.length; i++) {
				SPConnection connection = new SPConnection(resource.getSharePointSiteCollection(),
						resource.getRuntimeUsername(), resource.getRuntimePassword(), resource.getAuthenticationMethod(),
						resource.getKerberosKRB5ConfigurationFile(), resource.getKerberosLoginConfigurationFile());
				try {
					resource.tryToConnectToServerByUsingFetchList(connection, args[i]);
					System.out.println("List " + args[i] + ": connected");
				} catch (SPPluginException e) {
					System.out.println("List " + args[i] + ": " + e.getMessage());
				}
			}
			System.out.println("Updated " + factory.update(context).getDescriptor().getName());
		} finally {
			factory.stop(context);
			factory.delete(context);
		}
	}

	public static SharedResourceContext context(File file) throws IOException {
		Properties properties = new Properties();
		try (Reader in = new FileReader(file)) {
			properties.load(in);
		}
		Map<String, Object> configuration = new HashMap<String, Object>();
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			configuration.put(key, value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
		}
		configuration.putIfAbsent(".name", file.getName().replaceFirst("\\.[^.]*$", ""));
		return new SharedResourceContext((String) configuration.get(".name"), configuration,
				new ModuleClassLoader(file.getParentFile()), new SharedResourceLogger());
	}

	/**
	 * The module's class loader: finds resources in the module folder and, like the host's, gives
	 * a stream for the path of a URL that it found.
	 */
	public static class ModuleClassLoader extends URLClassLoader {

		public ModuleClassLoader(File folder) throws IOException {
			super(new URL[] {folder.toURI().toURL()}, null);
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			File file = new File(name);
			for (URL root : getURLs()) {
				try {
					if (file.toURI().toString().startsWith(root.toString())) {
						return file.toURI().toURL().openStream();
					}
				} catch (IOException e) {
					return null;
				}
			}
			return super.getResourceAsStream(name);
		}
	}
}
