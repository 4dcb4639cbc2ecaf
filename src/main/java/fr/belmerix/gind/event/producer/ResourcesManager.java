package fr.belmerix.gind.event.producer;

/**
 * A resource manager of a notification producer.
 */
public interface ResourcesManager {
}
