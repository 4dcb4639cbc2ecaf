package fr.belmerix.gind.launcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties given to every launcher.
 */
public class Configuration {

	private Map<String, String> properties = new HashMap<String, String>();

	public Map<String, String> getProperties() {
		return properties;
	}
}
