package fr.belmerix.gind.marshaller;

import java.net.URL;

import javax.xml.bind.JAXB;

/**
 * Reads XML documents into JAXB objects.
 */
public class SOAJAXBContext {

	public static SOAJAXBContext getInstance() {
		return new SOAJAXBContext();
	}

	public <T> T unmarshallDocument(URL url, Class<T> type) {
		return JAXB.unmarshal(url, type);
	}
}
