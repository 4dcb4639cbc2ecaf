package fr.belmerix.gind.storage.launcher;

/**
 * A storage launcher that Main ignores.
 */
public class StorageLauncher {
}
