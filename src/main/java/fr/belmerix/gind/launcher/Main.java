package fr.belmerix.gind.launcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Starts the launchers with key=value arguments; a prompt name prints its info, exit stops all.
 */
public class Main {

	private static final Set<Class<?>> IGNORED = new HashSet<Class<?>>();

	public static void addLauncherToIgnore(Class<?> launcher) {
		IGNORED.add(launcher);
	}

	public static void main(String[] args) throws Exception {
		List<AbstractLauncher> launchers = new ArrayList<AbstractLauncher>();
		ServiceLoader.load(AbstractLauncher.class).forEach(launchers::add);
		launchers.removeIf(launcher -> IGNORED.contains(launcher.getClass()));
		Configuration conf = new Configuration();
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			conf.getProperties().put(pair[0], pair[1]);
		}
		for (AbstractLauncher launcher : launchers) {
			launcher.startRunner(conf);
			System.out.println(launcher.getName() + "\n" + launcher.getInfo());
		}
		Scanner in = new Scanner(System.in);
		for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("exit");) {
			for (AbstractLauncher launcher : launchers) {
				if (launcher.getPromptName().equals(line)) {
					System.out.println(launcher.getInfo());
				}
			}
		}
		for (AbstractLauncher launcher : launchers) {
			launcher.stopRunner();
		}
		System.exit(0);
	}
}
