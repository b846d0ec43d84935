/*
 * Base for models that each wrap one DOM element and read typed values from its child elements
 * through XmlUtils. The one-argument constructor records the tag name of every direct child
 * element in unknownParams. Each protected getter that reads a child element first removes that
 * name, so once a subclass constructor has read the names it knows, the set holds only the
 * leftovers, which getUnknownParams turns into name-to-string pairs. Subclasses call super first,
 * which fills the set before any getter runs.
 */
package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.evvivel.client.xml.XmlUtils;

public abstract class BaseModel {
    /**
     * Tag names of direct child elements not yet read by a typed getter; getters only shrink it
     * and nothing here refills it.
     */
    protected Set<String> unknownParams = new HashSet<String>();
    protected Element xml;

    public BaseModel(Element xml) {
        this.xml = xml;

        // all parameters that are not explicitly recognized by the individual
        // models will be set as "unknown" so that retrieving them is still possible
        NodeList childNodes = xml.getChildNodes();
        // Only direct children are scanned, and the Element check skips text, whitespace and
        // comment nodes; a tag that repeats is stored once, so a single read removes it.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode instanceof Element) {
                Element childElement = (Element) childNode;
                unknownParams.add(childElement.getTagName());
            }
        }
    }

    public BaseModel(Element xml, Set<String> remainingUnknownParams) {
        this.xml = xml;
        // The given set is kept by reference, not copied, so names this model's getters remove
        // also disappear from the caller's set.
        this.unknownParams = remainingUnknownParams;
    }

    private void removeKnownParam(final String name) {
        if (unknownParams == null) {
            // the set handed to the two-argument constructor may be null
            return;
        }
        unknownParams.remove(name);
    }

    protected BigDecimal getBigDecimalElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getBigDecimal(xml, name);
    }

    protected Boolean getBooleanElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getBoolean(xml, name);
    }

    protected Date getDayDateElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getDate(xml, name);
    }

    protected Element getElementByTagName(final String name) {
        removeKnownParam(name);
        return XmlUtils.getElementByTagName(xml, name);
    }

    protected List<Integer> getIdsFromList(String name, String childElement,
            String attributeName) {
        removeKnownParam(name);
        return XmlUtils.getIdsFromChildren(xml, name, childElement, attributeName);
    }

    protected Integer getIntegerElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getInteger(xml, name);
    }

    protected List<Integer> getListOfIntegers(final String path, final String tagName) {
        // Removes the container name passed as path, not the tagName of its entries, because only
        // direct children are tracked.
        removeKnownParam(path);
        return XmlUtils.getIdsFromList(xml, path, tagName);
    }

    protected <T extends BaseModel> List<T> getListOfModels(final String path,
            final String tagName, final Class<T> clazz) {
        removeKnownParam(path);
        return XmlUtils.getModelList(xml, path, clazz);
    }

    /**
     * Attribute readers leave unknownParams alone, since the set holds child element names only.
     */
    protected String getStringAttribute(final String name) {
        return XmlUtils.getAttribute(xml, name);
    }

    protected String getStringElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getString(xml, name);
    }

    protected Date getTimeDateAttribute(final String name) {
        return XmlUtils.getTimeDateAttribute(xml, name);
    }

    protected Date getTimeDateElement(final String name) {
        removeKnownParam(name);
        return XmlUtils.getTimeDate(xml, name);
    }

    /**
     * Get the map of parameters that were not recognized by this model.
     *
     * @return A map from each unrecognized parameter name to its string value.
     */
    public Map<String, String> getUnknownParams() {
        // Values are read at call time from the names still left. Example: with children staff_id
        // and color, where only getIntegerElement("staff_id") was called, the map holds just color
        // and its string value.
        final Map<String, String> result = new HashMap<String, String>();
        for (String name : unknownParams) {
            result.put(name, XmlUtils.getString(xml, name));
        }
        return result;
    }

    protected List<Integer> getIdsFromList(String path, String tagName) {
        removeKnownParam(path);
        return XmlUtils.getIntegersFromChildren(xml, path, tagName);
    }
}
