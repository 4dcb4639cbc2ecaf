package fr.belmerix.gind.commons.utils.ws;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;

/**
 * Base of a service that publishes its web services on http://host:port/name.
 */
public abstract class SPIWebServicePrimitives {

	private String host = "localhost";
	protected int port = 9099;
	private Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();

	public void start(Map<String, Object> context) {
		host = context.getOrDefault("host", host).toString();
		port = Integer.parseInt(context.getOrDefault("port", port).toString());
		onInit(context);
	}

	public abstract void onInit(Map<String, Object> context);

	public String getPrettyHost() {
		return host;
	}

	public String createAddress(String host, int port, String name) {
		return "http://" + host + ":" + port + "/" + name;
	}

	public void registerWSImplementation(String name, Object implementor) {
		String address = createAddress(getPrettyHost(), port, name);
		endpoints.put(address, Endpoint.publish(address, implementor));
	}

	public Collection<String> getAllAddresses() {
		return endpoints.keySet();
	}

	public void stop() {
		endpoints.values().forEach(Endpoint::stop);
		endpoints.clear();
	}
}
