package fr.belmerix.gind.event.producer;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import java.util.Map;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.cxf.wsn.util.WSNHelper;
import org.oasis_open.docs.wsn.b_2.*;
import org.oasis_open.docs.wsn.bw_2.*;
import org.w3c.dom.Element;

/**
 * WS-Notification producer for the topics of its topic set, matched by their local name.
 */
@WebService(endpointInterface = "org.oasis_open.docs.wsn.bw_2.NotificationProducer", wsdlLocation = "classpath:org/apache/cxf/wsn/wsdl/wsn.wsdl", targetNamespace = "http://cxf.apache.org/wsn/jaxws", serviceName = "NotificationProducerService", portName = "NotificationProducerPort")
public class NotificationManagerImpl implements NotificationProducer {

	private String subscriptionAddress = null;
	private String producerAddress = null;
	private Map<String, Subscribe> subscriptions = null;
	private GJaxbTopicSetType topicSet = null;

	public NotificationManagerImpl(String subscriptionAddress, String producerAddress, String id, Map<String, Subscribe> subscriptions, GJaxbTopicSetType topicSet,
			ResourcesManager[] resourcesManagers) {
		this.subscriptionAddress = subscriptionAddress;
		this.producerAddress = producerAddress;
		this.subscriptions = subscriptions;
		this.topicSet = topicSet;
	}

	public NotificationManagerImpl getNotifier() {
		return this;
	}

	public synchronized void sendNotificationOnTopic(Object event, QName topic) {
		NotificationMessageHolderType holder = new NotificationMessageHolderType();
		holder.setTopic(new TopicExpressionType());
		holder.getTopic().getContent().add(topic.getLocalPart());
		holder.setProducerReference(WSNHelper.getInstance().createWSA(producerAddress));
		holder.setMessage(new NotificationMessageHolderType.Message());
		holder.getMessage().setAny(event);
		Notify notify = new Notify();
		notify.getNotificationMessage().add(holder);
		for (Subscribe subscription : subscriptions.values()) {
			if (topicOf(subscription.getFilter()).equals(topic.getLocalPart())) {
				try {
					WSNHelper.getInstance().getPort(subscription.getConsumerReference(), NotificationConsumer.class, event.getClass()).notify(notify);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public synchronized SubscribeResponse subscribe(Subscribe subscribe) throws TopicNotSupportedFault {
		String topic = topicOf(subscribe.getFilter());
		if (topicSet.getAny().stream().noneMatch(known -> ((Element) known).getLocalName().equals(topic))) {
			throw new TopicNotSupportedFault("Topic not supported: " + topic, new TopicNotSupportedFaultType());
		}
		subscriptions.put(String.valueOf(subscriptions.size()), subscribe);
		SubscribeResponse res = new SubscribeResponse();
		res.setSubscriptionReference(WSNHelper.getInstance().createWSA(subscriptionAddress));
		return res;
	}

	/** Sent messages are not kept. */
	@Override
	public GetCurrentMessageResponse getCurrentMessage(GetCurrentMessage request) throws NoCurrentMessageOnTopicFault {
		throw new NoCurrentMessageOnTopicFault("No current message is kept", new NoCurrentMessageOnTopicFaultType());
	}

	private static String topicOf(FilterType filter) {
		String name = ((TopicExpressionType) ((JAXBElement<?>) filter.getAny().get(0)).getValue()).getContent().get(0).toString().trim();
		return name.substring(name.indexOf(':') + 1);
	}
}
