/*
 * Runs the MongoDB-backed event storage web service as a launcher: startRunner creates an
 * EventStorageWebService, builds its context map from a default serviceName plus the configuration
 * properties, and starts it, while stopRunner stops that same instance and getInfo reports its
 * addresses and the map.
 */
package fr.belmerix.gind.storage.launcher;

import fr.belmerix.gind.launcher.AbstractLauncher;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.launcher.Main;
import fr.belmerix.gind.storage.mongodb.EventStorageWebService;

import java.util.HashMap;
import java.util.Map;

/**
 * WS and notification offers to access to MongoDB storage.
 *
 */
public class EventStorageLauncher extends AbstractLauncher {

	private EventStorageWebService storage = null;
	private Map<String, Object> map = new HashMap<String, Object>();

	static {
		// Runs once when the class loads, passing StorageLauncher to Main.addLauncherToIgnore.
		Main.addLauncherToIgnore(StorageLauncher.class);
	}

	@Override
	public String getInfo() {
		StringBuffer res = new StringBuffer();
		res.append("Event Storage Service based on MongoDB.\n");
		res.append("Number of services exposed: " + storage.getAllAddresses().size() + "\n");
		res.append("\nList of services:\n");
		for (String address : storage.getAllAddresses()) {
			res.append("\t- " + address + "\n");
		}

		// The map is filled only by startRunner, so this section appears only after a start.
		if (!map.isEmpty()) {
			res.append("\nConfiguration:\n");
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				res.append("\t" + entry.getKey() + " = " + entry.getValue() + "\n");
			}
		}

		return res.toString();
	}

	@Override
	public String getName() {
		return "Event Storage Service based on MongoDB";
	}

	@Override
	public String getPromptName() {
		return "evtstore";
	}

	@Override
	public void startRunner(Configuration conf) throws Exception {
		this.storage = new EventStorageWebService();

		// Default service name, overridable by the configuration properties
		this.map.clear();
		this.map.put("serviceName", "StorageService");
		// Applied after the default, so a serviceName property replaces StorageService; the
		// earlier clear keeps keys from a previous start out of the map.
		this.map.putAll(conf.getProperties());

		this.storage.start(this.map);
	}

	@Override
	public void stopRunner() throws Exception {
		this.storage.stop();
	}

}
