package fr.belmerix.gind.launcher;

/**
 * A runner that Main starts, describes and stops.
 */
public abstract class AbstractLauncher {

	public abstract String getInfo();

	public abstract String getName();

	public abstract String getPromptName();

	public abstract void startRunner(Configuration conf) throws Exception;

	public abstract void stopRunner() throws Exception;
}
