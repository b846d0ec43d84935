/*
 * Turns parsed API response documents into models and values. Every public method calls
 * checkStatus first, so an error response throws ApiException before any content is read. After
 * that, lookups take the first element with a given tag name anywhere in the document or subtree.
 * XmlUtils.createModels or a model's Element constructor then turns those elements into objects,
 * and parsePagedList also copies paging attributes into a PagedList.
 */
package com.evvivel.client.response;

import com.evvivel.client.models.AbstractReportModel;
import com.evvivel.client.models.BaseModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.xml.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlResponseParser {
    /**
     * Precondition: the first element named tagName exists and its text is a bare integer.
     * Otherwise item(0) is null, or Integer.parseInt throws NumberFormatException.
     */
    private int findInt(Document doc, String tagName) {
        return Integer.parseInt(doc.getElementsByTagName(tagName).item(0).getTextContent());
    }

    private Element findElement(Document doc, String tagName) {
        return (Element) doc.getElementsByTagName(tagName).item(0);
    }

    /**
     * getElementsByTagName searches all descendants of root, not only direct children, and returns
     * the first one in document order.
     */
    private Element findChildElement(Element root, String tagName) {
        return (Element) root.getElementsByTagName(tagName).item(0);
    }

    public void validate(Document doc) throws ApiException {
        checkStatus(doc);
    }

    public <T extends AbstractReportModel> List<T> parseReportList(Document doc, Class<T> clazz) throws ApiException {
        checkStatus(doc);
        // Reads the report elements under the first reports element in the document.
        return XmlUtils.createModels(findElement(doc, "reports").getElementsByTagName("report"), clazz);
    }

    public <T extends BaseModel> T parseItem(Document doc, String responseTagName, Class<T> clazz) throws ApiException {
        checkStatus(doc);
        Element response = findElement(doc, responseTagName);
        T result = null;

        try {
            result = clazz.getDeclaredConstructor(Element.class).newInstance(response); // will work only with public constructor
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public <T extends BaseModel> List<T> parseList(Document doc, String responseTagName, String elementTagName,
                                                   Class<T> clazz) throws ApiException {
        checkStatus(doc);
        Element response = findElement(doc, responseTagName);
        NodeList items = response.getElementsByTagName(elementTagName);

        return XmlUtils.createModels(items, clazz);
    }

    public <T extends BaseModel> PagedList<T> parsePagedList(Document doc, String responseTagName, String elementTagName,
                                                             Class<T> clazz) throws ApiException {
        checkStatus(doc);
        Element response = findElement(doc, responseTagName);

        PagedList<T> pagedList = new PagedList<T>();
        // page, per_page, total and pages must all be integer attributes on the response element.
        // For example, page="2" per_page="25" total="60" pages="3" sets those four values, and a
        // missing attribute reads as an empty string, so parseInt throws.
        pagedList.setCurrentPage(Integer.parseInt(response.getAttribute("page")));
        pagedList.setPerPage(Integer.parseInt(response.getAttribute("per_page")));
        pagedList.setTotalCount(Integer.parseInt(response.getAttribute("total")));
        pagedList.setPageCount(Integer.parseInt(response.getAttribute("pages")));
        // Items come from every direct child node of the response element, unlike parseList, which
        // selects descendants named elementTagName.
        pagedList.setItems(XmlUtils.<T>createModels(response.getChildNodes(), clazz));

        return pagedList;
    }

    public int getInt(Document doc, String tagName) throws ApiException {
        checkStatus(doc);

        return findInt(doc, tagName);
    }

    public String getText(Document doc, String tagName) throws ApiException {
        checkStatus(doc);
        return doc.getElementsByTagName(tagName).item(0).getTextContent();
    }

    /**
     * Only a root status attribute equal to "ok" passes. Otherwise code and error must be present,
     * field is optional, and their trimmed texts go into the exception. For example, status="fail"
     * with code 20, error "Invalid" and no field throws ApiException(20, "Invalid", null).
     */
    private void checkStatus(Document doc) throws ApiException {
        Element response = doc.getDocumentElement();
        if (!response.getAttribute("status").equals("ok")) {
            Element errorCodeElement = findChildElement(response, "code");
            Element errorMessageElement = findChildElement(response, "error");
            Element errorFieldElement = findChildElement(response, "field");

            int errorCode = Integer.parseInt(errorCodeElement.getTextContent().trim());
            String errorMessage = errorMessageElement.getTextContent().trim();

            String errorField = null;
            if (errorFieldElement != null) {
                errorField = errorFieldElement.getTextContent().trim();
            }

            throw new ApiException(errorCode, errorMessage, errorField);
        }
    }
}
