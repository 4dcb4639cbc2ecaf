package fr.belmerix.gind.storage.launcher;

import static org.junit.Assert.*;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.launcher.*;
import fr.belmerix.gind.storage.mongodb.EventStorageWebService;
import java.io.IOException;
import java.net.*;
import java.util.*;
import org.apache.cxf.wsn.client.*;
import org.junit.*;
import org.oasis_open.docs.wsn.bw_2.TopicNotSupportedFault;
import org.w3c.dom.Element;

public class EventStorageLauncherTest {

	static String mongo = new MongoServer(new MemoryBackend()).bindAndGetConnectionString();
	static EventStorageLauncher launcher = new EventStorageLauncher();
	static String address;

	static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "" + socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Configuration conf = new Configuration();
		conf.getProperties().put("mongodb", mongo);
		conf.getProperties().put("port", freePort());
		launcher.startRunner(conf);
		address = "http://localhost:" + conf.getProperties().get("port") + "/StorageService";
	}

	@AfterClass
	public static void stop() throws Exception {
		launcher.stopRunner();
		assertThrows(IOException.class, () -> new URL(address + "?wsdl").openStream());
	}

	static String call(String operation, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body><s:" + operation + " xmlns:s='http://www.emac.gind.fr/storage/'>" + body
				+ "</s:" + operation + "></e:Body></e:Envelope>").getBytes());
		return new String((http.getResponseCode() < 300 ? http.getInputStream() : http.getErrorStream()).readAllBytes());
	}

	@Test
	public void operationsAnswerAndNotifyTheSubscribersOfTheirTopics() throws Exception {
		List<String> events = new Vector<>();
		Consumer consumer = new Consumer(message -> {
			Element event = (Element) message.getMessage().getAny();
			events.add(message.getTopic().getContent().get(0) + " " + event.getLocalName() + " " + event.getTextContent());
		}, address.replace("StorageService", "consumer"));
		for (String topic : "put get query update remove all".split(" ")) {
			new NotificationBroker(address + "_subscriptionService").subscribe(consumer, topic + "DocumentTopic");
		}
		String id = call("put", "<p><n>Bob</n></p>").replaceAll(".*<id>(.+)</id>.*", "$1"), ref = "<id>" + id + "</id>";
		assertTrue(call("get", ref).contains("<n>Bob</n>"));
		call("update", ref + "<p><n>Ann</n></p>");
		assertTrue(call("query", "<query>{\"p.n\": \"Ann\"}</query>").matches(".*<document>" + ref + "<p.*Ann.*"));
		assertFalse(call("query", "<query>{\"p.n\": \"Bob\"}</query>").contains("document"));
		assertTrue(call("remove", ref).contains("<n>Ann</n>"));
		Thread.sleep(3000);
		consumer.stop();
		assertFalse(Thread.getAllStackTraces().keySet().toString().contains("pool-"));
		Collections.sort(events);
		assertEquals("all put Bob,all remove Ann,all update Ann,get get Bob,put put Bob,query get Bob,remove remove Ann,update update Ann".replaceAll("(\\w+) (\\w+) (\\w+)",
				"$1DocumentTopic $2DocumentEvent " + id + "$3"), String.join(",", events));
	}

	@Test
	public void unknownIdsTopicsAndServiceNamesAreRefused() throws Exception {
		for (String operation : "get remove update".split(" ")) {
			assertTrue(call(operation, "<id>nope</id>" + (operation.equals("update") ? "<a/>" : "")).contains(">No document with id nope<"));
		}
		assertThrows(TopicNotSupportedFault.class, () -> new NotificationBroker(address + "_subscriptionService").subscribe(() -> null, "otherTopic"));
		assertThrows(UncheckedException.class, () -> new EventStorageWebService().start(new HashMap<>()));
	}

	@Test
	public void mainListsTheRenamedEndpointsOnStartAndPromptAndEndsOnExit() throws Exception {
		String port = freePort();
		Process main = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Main.class.getName(), "port=" + port, "mongodb=" + mongo,
				"serviceName=Other").redirectErrorStream(true).start();
		main.getOutputStream().write("evtstore\nexit\n".getBytes());
		main.getOutputStream().close();
		String out = new String(main.getInputStream().readAllBytes());
		assertEquals(0, main.waitFor());
		assertEquals(out, 3, out.split("- (http://localhost:" + port + "/Other)_subscriptionService\n\t- \\1\n").length);
	}
}
