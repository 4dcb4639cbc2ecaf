package fr.belmerix.gind.storage.mongodb;

import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import fr.belmerix.gind.eventcommonsdata.GJaxbDocument;
import fr.belmerix.gind.storage.*;
import fr.gind.emac.storage.Fault;
import fr.gind.emac.storage.Storage;

import java.io.StringReader;
import java.util.Map;
import java.util.UUID;

import org.apache.cxf.staxutils.StaxUtils;
import org.bson.Document;
import org.json.XML;
import org.w3c.dom.Element;

/**
 * Stores XML documents in MongoDB, one collection per service; queries run on their JSON form.
 */
public class StorageImpl implements Storage {

	private MongoCollection<Document> collection = null;

	public StorageImpl(Map<String, Object> context) {
		collection = MongoClients.create(context.getOrDefault("mongodb", "mongodb://localhost:27017").toString()).getDatabase("storage")
				.getCollection((String) context.get("serviceName"));
	}

	@Override
	public GJaxbPutResponse put(GJaxbPut parameters) throws Fault {
		GJaxbPutResponse res = new GJaxbPutResponse();
		res.setId(UUID.randomUUID().toString());
		collection.insertOne(toMongo(res.getId(), parameters.getAny()));
		return res;
	}

	@Override
	public GJaxbGetResponse get(GJaxbGet parameters) throws Fault {
		GJaxbGetResponse res = new GJaxbGetResponse();
		res.setAny(toElement(collection.find(new Document("_id", parameters.getId())).first(), parameters.getId()));
		return res;
	}

	@Override
	public GJaxbUpdateResponse update(GJaxbUpdate parameters) throws Fault {
		toElement(collection.findOneAndReplace(new Document("_id", parameters.getId()), toMongo(parameters.getId(), parameters.getAny())), parameters.getId());
		return new GJaxbUpdateResponse();
	}

	@Override
	public GJaxbRemoveResponse remove(GJaxbRemove parameters) throws Fault {
		GJaxbRemoveResponse res = new GJaxbRemoveResponse();
		res.setAny(toElement(collection.findOneAndDelete(new Document("_id", parameters.getId())), parameters.getId()));
		return res;
	}

	@Override
	public GJaxbQueryResponse query(GJaxbQuery parameters) throws Fault {
		GJaxbQueryResponse res = new GJaxbQueryResponse();
		for (Document found : collection.find(Document.parse(parameters.getQuery()))) {
			GJaxbDocument doc = new GJaxbDocument();
			doc.setId(found.getString("_id"));
			doc.setAny(toElement(found, doc.getId()));
			res.getDocument().add(doc);
		}
		return res;
	}

	private Document toMongo(String id, Element any) {
		String xml = StaxUtils.toString(any);
		return Document.parse(XML.toJSONObject(xml).toString()).append("_id", id).append("xml", xml);
	}

	private Element toElement(Document stored, String id) throws Fault {
		if (stored == null) {
			throw new Fault("No document with id " + id);
		}
		try {
			return StaxUtils.read(new StringReader(stored.getString("xml"))).getDocumentElement();
		} catch (Exception e) {
			throw new Fault(e.getMessage(), e);
		}
	}
}
