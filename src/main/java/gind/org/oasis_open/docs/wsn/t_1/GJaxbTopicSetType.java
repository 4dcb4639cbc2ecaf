package gind.org.oasis_open.docs.wsn.t_1;

import javax.xml.bind.annotation.XmlType;

import org.oasis_open.docs.wsn.t_1.TopicSetType;

/**
 * JAXB type of a WS-Topics topic set.
 */
@XmlType(name = "GJaxbTopicSetType")
public class GJaxbTopicSetType extends TopicSetType {
}
