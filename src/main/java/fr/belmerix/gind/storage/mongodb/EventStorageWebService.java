/*
 * Sets up the storage endpoints when the service is initialized: it loads a topic set from the
 * classpath, builds a notification manager around it, and registers a subscription endpoint and
 * the storage endpoint under names derived from serviceName. The storage implementation receives
 * the same manager, so its events go out through the subscription service.
 */
package fr.belmerix.gind.storage.mongodb;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.event.producer.ResourcesManager;
import fr.belmerix.gind.marshaller.SOAJAXBContext;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EventStorageWebService extends SPIWebServicePrimitives {
	private NotificationManagerImpl producer = null;

	public void onInit(Map<String, Object> context) {
		try {
			// The prefix for web services endpoints
			if (context.get("serviceName") == null) {
				// serviceName has no default at this level; EventStorageLauncher supplies
				// StorageService.
				throw new UncheckedException("Configuration Error: serviceName   cannot be null!!!");
			}
			String serviceName = (String) context.get("serviceName");

			URL topicSetUrl = Thread.currentThread().getContextClassLoader().getResource("StorageTopicSet.xml");
			System.out.println("topicSetUrl = " + topicSetUrl);
			// Creation of the topic set model
			GJaxbTopicSetType topicSet = SOAJAXBContext.getInstance().unmarshallDocument(topicSetUrl, GJaxbTopicSetType.class);

			// now can create the notification producer
			producer = new NotificationManagerImpl(createAddress(getPrettyHost(), port, serviceName + "_subscriptionService"), createAddress(getPrettyHost(), port, serviceName),
					serviceName + "_subscriptionService_" + getPrettyHost() + "_" + port, new HashMap<>(), topicSet, new ResourcesManager[0]);

			// With serviceName StorageService, the endpoints are
			// StorageService_subscriptionService here and StorageService below, and the producer
			// id is StorageService_subscriptionService_ followed by host and port.
			registerWSImplementation(serviceName + "_subscriptionService", producer);

			registerWSImplementation(serviceName, new EventStorageImpl(context, producer));

		} catch (Exception e) {
			e.printStackTrace();
			throw new UncheckedException(e);
		}
	}
}
