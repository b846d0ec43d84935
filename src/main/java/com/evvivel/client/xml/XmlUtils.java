/*
 * Static helpers that read typed values out of a DOM element for the model classes. The scalar
 * readers all start from getString, which finds the first descendant with a tag name and turns an
 * absent element or empty text into null. getBigDecimal, getBoolean, getInteger, getDate and
 * getTimeDate then either convert that string or pass the null through. The list helpers locate a
 * container element the same way, then collect integer ids or model objects built by reflection
 * from its children. Nothing is kept between calls, and each date parse creates its own
 * SimpleDateFormat.
 */
package com.evvivel.client.xml;

import com.evvivel.client.models.BaseModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that assists in parsing the API response.
 */
public class XmlUtils {

    /**
     * An absent or empty tag gives null. Any other text goes to the BigDecimal constructor, so
     * "19.990" keeps scale 3 and non-numeric text throws NumberFormatException.
     */
    public static BigDecimal getBigDecimal(Element parent, String tagName) {
        String value = getString(parent, tagName);
        if (value != null) {
            return new BigDecimal(value);
        }
        return null;
    }

    /**
     * Only the exact text "1" gives true; "0", "true" or any other non-empty text gives false, and
     * an absent or empty tag gives null.
     */
    public static Boolean getBoolean(Element parent, String tagName) {
        String value = getString(parent, tagName);
        if (value != null) {
            return "1".equals(value);
        }
        return null;
    }

    /**
     * Parses a day-only pattern in the JVM default time zone. A parse failure prints the stack
     * trace and returns null rather than throwing.
     */
    public static Date getDate(Element parent, String tagName) {
        String value = getString(parent, tagName);
        if (value != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, and item(0) of an
     * empty list is null. The result is therefore the first match in document order, or null.
     */
    public static Element getElementByTagName(Element parent, String tagName) {
        return (Element) parent.getElementsByTagName(tagName).item(0);
    }

    /**
     * Integer.valueOf does not trim, so text with surrounding whitespace throws
     * NumberFormatException, as does a value outside the int range.
     */
    public static Integer getInteger(Element parent, String tagName) {
        String value = getString(parent, tagName);
        if (value != null) {
            return Integer.valueOf(value);
        }
        return null;
    }

    /**
     * DOM getAttribute returns an empty string, not null, when the attribute is missing.
     */
    public static String getAttribute(Element parent, String attrName) {
        return parent.getAttribute(attrName);
    }

    public static String getString(Element parent, String tagName) {
        Element element = getElementByTagName(parent, tagName);
        if (element != null) {
            String value = element.getTextContent();
            // Empty text becomes null, so every typed getter treats an empty tag like a missing
            // one. Whitespace-only text is returned as is, and getTextContent joins all nested
            // text.
            return value.equals("") ? null : value;
        }
        return null;
    }

    public static Date getTimeDateAttribute(Element parent, String attrName) {
        String value = parent.getAttribute(attrName);
        // A missing attribute comes back as an empty string, so it is turned into null first,
        // which makes parseTimeDate return null.
        return parseTimeDate("".equals(value) ? null : value);
    }

    public static Date getTimeDate(Element parent, String tagName) {
        return parseTimeDate(getString(parent, tagName));
    }

    private static Date parseTimeDate(String value) {
        if (value != null) {
            try {
                // The pattern needs a date plus time to the second. Day-only text fails to parse,
                // which prints the stack trace and yields null.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the identifiers for expandable list resources.
     * <p/>
     * Example:
     * <p/>
     * <pre>
     * <code>
     * <staffs>
     *   <staff>
     *     <staff_id>99999</staff_id>
     *   </staff>
     *   <staff>
     *     <staff_id>24680</staff_id>
     *   </staff>
     * </staffs>
     * </code>
     * </pre>
     */
    public static List<Integer> getIdsFromList(Element parent, String listTagName, String itemTagName) {

        List<Integer> ids = new ArrayList<Integer>();

        // The list tag is looked up anywhere under parent, and then every itemTagName descendant
        // of it is read.
        Element staffs = XmlUtils.getElementByTagName(parent, listTagName);
        if (staffs == null) {
            // A missing list yields a new empty list, never null.
            return new ArrayList<Integer>();
        }

        NodeList list = staffs.getElementsByTagName(itemTagName);
        for (int i = 0; i < list.getLength(); ++i) {
            // Takes each item's full text content, so an item must contain only the number for the
            // parse to succeed.
            String id = list.item(i).getTextContent();
            // Integer.parseInt throws NumberFormatException on any non-integer text, which aborts
            // the whole call.
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    /**
     * Takes every direct child element of the container, whatever its tag name, and leaves
     * building the models to createModels. A missing container gives an empty list.
     */
    public static <T extends BaseModel> List<T> getModelList(Element parent, String listTagName, Class<T> clazz) {
        Element listElement = XmlUtils.getElementByTagName(parent, listTagName);
        if (listElement == null) {
            return new ArrayList<T>();
        }
        return createModels(listElement.getChildNodes(), clazz);
    }

    /**
     * Turns XML element nodes from list <code>nodes</code> into actual model objects of class <code>clazz</code>.
     * Model classes provided as a parameter must have a constructor that accepts <code>org.w3c.dom.Element</code>.
     *
     * @param nodes NodeList of child nodes
     * @param clazz Class of the model object
     * @return Models of class <code>clazz</code>
     */
    public static <T extends BaseModel> List<T> createModels(NodeList nodes, Class<T> clazz) {
        List<T> models = new ArrayList<T>();
        Constructor<T> elementConstructor;
        try {
            // Looked up once, before the loop. A class without a constructor declared with exactly
            // one Element parameter fails here even when there are no nodes.
            elementConstructor = clazz.getDeclaredConstructor(Element.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Could not get a constructor for class " + clazz, e);
        }

        for (int j = 0; j < nodes.getLength(); ++j) {
            Node node = nodes.item(j);
            // Skips whitespace text, comments and other non-element children, so indentation in
            // the XML never becomes a model.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    // If a model constructor throws, the exception arrives wrapped in
                    // InvocationTargetException and is rethrown as IllegalArgumentException, so a
                    // single bad entry fails the whole list.
                    models.add(elementConstructor.newInstance(node));
                } catch (InstantiationException e) {
                    throw new IllegalArgumentException("Could not instantiate class " + clazz, e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Could not access constructor of class " + clazz, e);
                } catch (InvocationTargetException e) {
                    throw new IllegalArgumentException("Could not call constructor of class " + clazz, e);
                }
            }
        }
        return models;
    }

    /**
     * Returns the identifiers for expandable list resources without a parent element.
     * <p/>
     * Example:
     * <p/>
     * <pre>
     * <code>
     * <projects>
     *   <project>
     *     <project_id>99999</project_id>
     *     <name>test-project</name>
     *   </project>
     *   <project>
     *     <project_id>24680</project_id>
     *     <name>test-project-2</name>
     *   </project>
     * </projects>
     * </code>
     * </pre>
     *
     * @param listTagName , "projects" in example
     * @param childTagName , "project" in example
     * @param idTagName , "project_id" in example
     */
    public static List<Integer> getIdsFromChildren(Element parent, String listTagName, String childTagName, String idTagName) {

        List<Integer> ids = new ArrayList<Integer>();

        Element rootElement = XmlUtils.getElementByTagName(parent, listTagName);
        if (rootElement == null) {
            // A missing list tag gives a new empty list rather than null.
            return new ArrayList<Integer>();
        }

        NodeList children = rootElement.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            // Only direct element children count; nested entries deeper down are not visited as
            // items.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) child;
                NodeList idList = childElement.getElementsByTagName(idTagName);
                // Each child must contain an idTagName descendant, and the first one in document
                // order supplies the id. For example,
                // <project><project_id>7</project_id><name>x</name></project> adds 7.
                String id = idList.item(0).getTextContent();
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Takes the text of each direct child element as one integer, so
     * <ids><id>3</id><id>5</id></ids> with listTagName "ids" yields [3, 5].
     */
    public static List<Integer> getIntegersFromChildren(Element parent, String listTagName, String childTagName) {

        List<Integer> values = new ArrayList<Integer>();

        Element rootElement = XmlUtils.getElementByTagName(parent, listTagName);
        if (rootElement == null) {
            // A missing list tag gives a new empty list rather than null.
            return new ArrayList<Integer>();
        }

        NodeList children = rootElement.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                values.add(Integer.valueOf(child.getTextContent()));
            }
        }
        return values;
    }
}
