/*
 * Holds the single XML builder that subclasses fill and render. Each request method calls
 * createRequestBuilder to start a new root named request, adds children to that root, then calls
 * toXmlString to render it.
 */
package com.evvivel.client.api.xml;

import lib.xml.builder.XmlBuilder;

import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Contains the Logic to create the basic elements for the dependent child classes
 */
public abstract class ApiRequest {

    /**
     * Each createRequestBuilder call replaces this field, so toXmlString renders whichever request
     * was started last on this instance.
     */
    private XmlBuilder xmlBuilder;

    protected String toXmlString() {
        try{
            // If the transformer fails, the stack trace is printed to standard error and the
            // method returns null instead of a string.
            return xmlBuilder.build(new Properties());
        }catch(TransformerException te){
            te.printStackTrace();
        }
        return null;
    }

    protected XmlBuilder createRequestBuilder() {
        try{
            // If either error is caught, the field keeps its previous value, which is null before
            // the first successful call.
            xmlBuilder = XmlBuilder.create("request");
        }catch(ParserConfigurationException pce){
            pce.printStackTrace();
        }catch(FactoryConfigurationError fce){
            fce.printStackTrace();
        }
        return xmlBuilder;
    }
}
