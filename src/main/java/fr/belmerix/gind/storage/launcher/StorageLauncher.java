package fr.belmerix.gind.storage.launcher;

/**
 * The plain storage launcher, which Main ignores beside EventStorageLauncher.
 */
public class StorageLauncher {
}
