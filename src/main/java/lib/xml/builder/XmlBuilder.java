package lib.xml.builder;

import com.jamesmurty.utils.XMLBuilder;

import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Builds an XML document one node at a time over java-xmlbuilder: each call returns the builder of
 * the node it leaves you at.
 */
public class XmlBuilder {
    private final XMLBuilder node;

    private XmlBuilder(XMLBuilder node) {
        this.node = node;
    }

    public static XmlBuilder create(String rootName) throws ParserConfigurationException {
        return new XmlBuilder(XMLBuilder.create(rootName));
    }

    /**
     * Serializes the whole document, whichever node this builder is at.
     */
    public String build(Properties outputProperties) throws TransformerException {
        return node.asString(outputProperties);
    }

    public XmlBuilder child(String name) {
        return new XmlBuilder(node.element(name));
    }

    public XmlBuilder parent() {
        return new XmlBuilder(node.up());
    }

    /**
     * A null text leaves the element empty.
     */
    public XmlBuilder setText(String text) {
        return text == null ? this : new XmlBuilder(node.text(text));
    }

    public XmlBuilder put(String attribute, String value) {
        return new XmlBuilder(node.attribute(attribute, value));
    }
}
