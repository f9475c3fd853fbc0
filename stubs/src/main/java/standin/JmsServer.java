/*
 * The JMS server for trying the resource: the real ActiveMQ broker, not persistent, listening on
 * the connector URLs given (an ssl:// one takes its key from the javax.net.ssl.keyStore properties).
 * Usage: JmsServer <connectorURL> [connectorURL ...]
 */
package standin;

import org.apache.activemq.broker.BrokerService;

public class JmsServer {

	public static BrokerService start(String... connectorUrls) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		for (String url : connectorUrls) {
			broker.addConnector(url);
		}
		broker.start();
		return broker;
	}

	public static void main(String[] args) throws Exception {
		BrokerService broker = start(args);
		System.out.println("JMS server listening on " + String.join(" ", args));
		broker.waitUntilStopped();
	}
}
