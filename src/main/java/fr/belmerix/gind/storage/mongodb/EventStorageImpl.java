/*
 * Exposes the MongoDB storage operations inherited from StorageImpl as a SOAP endpoint and
 * publishes a notification after each successful put, get, update and remove. Each of these runs
 * the parent operation first, then builds a GJaxbDocument from the request and the response and
 * hands it to a notify method, which sends an event through the shared NotificationManagerImpl on
 * a new thread. Query only delegates and sends nothing. A failure in the parent call is logged and
 * rethrown as a Fault, and no notification is sent for it.
 */
package fr.belmerix.gind.storage.mongodb;

import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.eventcommonsdata.GJaxbDocument;
import fr.belmerix.gind.eventtype.GJaxbGetDocumentEvent;
import fr.belmerix.gind.eventtype.GJaxbPutDocumentEvent;
import fr.belmerix.gind.eventtype.GJaxbRemoveDocumentEvent;
import fr.belmerix.gind.eventtype.GJaxbUpdateDocumentEvent;
import fr.belmerix.gind.storage.GJaxbGet;
import fr.belmerix.gind.storage.GJaxbGetResponse;
import fr.belmerix.gind.storage.GJaxbPut;
import fr.belmerix.gind.storage.GJaxbPutResponse;
import fr.belmerix.gind.storage.GJaxbQuery;
import fr.belmerix.gind.storage.GJaxbQueryResponse;
import fr.belmerix.gind.storage.GJaxbRemove;
import fr.belmerix.gind.storage.GJaxbRemoveResponse;
import fr.belmerix.gind.storage.GJaxbUpdate;
import fr.belmerix.gind.storage.GJaxbUpdateResponse;
import fr.gind.emac.storage.Fault;
import fr.gind.emac.storage.Storage;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.namespace.QName;

@WebService(serviceName = "storageService", portName = "storageEndpointSOAP", targetNamespace = "http://www.emac.gind.fr/storage/", wsdlLocation = "classpath:wsdl/gind-storage.wsdl", endpointInterface = "fr.gind.emac.storage.Storage")
public class EventStorageImpl extends StorageImpl implements Storage {

	private static final Logger LOG = Logger.getLogger(EventStorageImpl.class.getName());

	/**
	 * Notification manager supplied by EventStorageWebService, which also registers it as the
	 * subscription endpoint, so subscribers there receive the events sent below.
	 */
	private NotificationManagerImpl producer = null;

	public EventStorageImpl(Map<String, Object> context, NotificationManagerImpl producer) throws UnknownHostException {
		super(context);
		this.producer = producer;
	}

	@Override
	public GJaxbRemoveResponse remove(GJaxbRemove parameters) throws Fault {
		LOG.info("Executing operation remove");
		try {
			// The parent remove runs first; the response's content, not the request's, becomes the
			// event payload.
			GJaxbRemoveResponse _return = super.remove(parameters);

			GJaxbDocument doc = new GJaxbDocument();
			doc.setId(parameters.getId());
			doc.setAny(_return.getAny());
			notifyOnRemove(doc);

			return _return;
		} catch (Throwable ex) {
			LOG.log(Level.SEVERE, ex.getMessage(), ex);
			throw new Fault(ex.getMessage(), ex);
		}
	}

	/**
	 * Synchronized on this instance, so concurrent puts run one at a time while the other
	 * operations can overlap them.
	 */
	@Override
	public synchronized GJaxbPutResponse put(GJaxbPut parameters) throws Fault {
		LOG.info("Executing operation put");
		try {
			GJaxbPutResponse _return = super.put(parameters);

			GJaxbDocument doc = new GJaxbDocument();
			// The id is taken from the put response and the content from the request.
			doc.setId(_return.getId());
			doc.setAny(parameters.getAny());
			notifyOnPut(doc);

			return _return;
		} catch (Throwable ex) {
			LOG.log(Level.SEVERE, ex.getMessage(), ex);
			throw new Fault(ex.getMessage(), ex);
		}
	}

	@Override
	public GJaxbQueryResponse query(GJaxbQuery parameters) throws Fault {
		LOG.info("Executing operation query");
		try {
			// Queries are passed through with no notification.
			return super.query(parameters);
		} catch (Throwable ex) {
			LOG.log(Level.SEVERE, ex.getMessage(), ex);
			throw new Fault(ex.getMessage(), ex);
		}
	}

	@Override
	public GJaxbGetResponse get(GJaxbGet parameters) throws Fault {
		LOG.info("Executing operation get");
		try {
			GJaxbGetResponse _return = super.get(parameters);

			GJaxbDocument doc = new GJaxbDocument();
			// Id from the request and content from the get response, so the event carries the
			// document that was read.
			doc.setId(parameters.getId());
			doc.setAny(_return.getAny());
			notifyOnGet(doc);

			return _return;
		} catch (Throwable ex) {
			LOG.log(Level.SEVERE, ex.getMessage(), ex);
			throw new Fault(ex.getMessage(), ex);
		}
	}

	@Override
	public GJaxbUpdateResponse update(GJaxbUpdate parameters) throws Fault {
		LOG.info("Executing operation update");
		try {
			// Both id and content come from the request, so the event carries the new content as
			// the client sent it.
			GJaxbUpdateResponse _return = super.update(parameters);

			GJaxbDocument doc = new GJaxbDocument();
			doc.setId(parameters.getId());
			doc.setAny(parameters.getAny());
			notifyOnUpdate(doc);

			return _return;
		} catch (Exception ex) {
			// Unlike the other operations this catches Exception, not Throwable, so an Error from
			// the update reaches the caller unwrapped and unlogged.
			LOG.log(Level.SEVERE, ex.getMessage(), ex);
			throw new Fault(ex.getMessage(), ex);
		}
	}

	private void notifyOnPut(GJaxbDocument res) {
		// Each call starts its own thread and returns without waiting. The client's response
		// never waits for delivery, and send failures are only logged.
		Executor runner = r -> new Thread(r).start();
		runner.execute(new Runnable() {

			@Override
			public void run() {
				try {
					GJaxbPutDocumentEvent notif = new GJaxbPutDocumentEvent();
					notif.setDocument(res);
					// The same event object goes to the put-specific topic and then to
					// allDocumentTopic; if the first send throws, the second is skipped.
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "putDocumentTopic"));
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "allDocumentTopic"));

				} catch (Exception e) {
					e.printStackTrace();
					LOG.log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
	}

	private void notifyOnGet(GJaxbDocument res) {
		// Same pattern as notifyOnPut, but reads go to queryDocumentTopic and getDocumentTopic and
		// never to allDocumentTopic.
		Executor runner = r -> new Thread(r).start();
		runner.execute(new Runnable() {

			@Override
			public void run() {
				try {
					GJaxbGetDocumentEvent notif = new GJaxbGetDocumentEvent();
					notif.setDocument(res);
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "queryDocumentTopic"));
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "getDocumentTopic"));
				} catch (Exception e) {
					e.printStackTrace();
					LOG.log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
	}

	private void notifyOnUpdate(GJaxbDocument res) {
		Executor runner = r -> new Thread(r).start();
		runner.execute(new Runnable() {

			@Override
			public void run() {
				try {
					GJaxbUpdateDocumentEvent notif = new GJaxbUpdateDocumentEvent();
					notif.setDocument(res);
					// Published on updateDocumentTopic, then allDocumentTopic, with the same
					// skip-on-failure behavior as the put notification.
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "updateDocumentTopic"));
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "allDocumentTopic"));
				} catch (Exception e) {
					e.printStackTrace();
					LOG.log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
	}

	private void notifyOnRemove(GJaxbDocument res) {
		Executor runner = r -> new Thread(r).start();
		runner.execute(new Runnable() {

			@Override
			public void run() {
				try {
					GJaxbRemoveDocumentEvent notif = new GJaxbRemoveDocumentEvent();
					notif.setDocument(res);
					// Published on removeDocumentTopic, then allDocumentTopic; the event carries
					// the request id and the content from the remove response.
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "removeDocumentTopic"));
					producer.getNotifier().sendNotificationOnTopic(notif, new QName("http://www.emac.gind.fr/EventType", "allDocumentTopic"));
				} catch (Exception e) {
					e.printStackTrace();
					LOG.log(Level.WARNING, e.getMessage(), e);
				}
			}
		});
	}
}
