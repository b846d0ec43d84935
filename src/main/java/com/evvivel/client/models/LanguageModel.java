package com.evvivel.client.models;

import org.w3c.dom.Element;

/**
 * The model representation of a &lt;language&gt; element of the API response.
 * <p>
 * Language holds information related to languages and respective codes.
 * <p/>
 *
 */
public class LanguageModel extends BaseModel {

    private String code;
    private String name;

    /**
     * Creates an LanguageModel instance given DOM Element.
     *
     * @param languageElement object to initialize LanguageModel instance.
     */
    public LanguageModel(Element languageElement) {
        // Holds just two strings, code and name, each read from its own child tag of the language
        // element. Neither value is checked or normalised.
        super(languageElement);

        this.code = getStringElement("code");
        this.name = getStringElement("name");
    }

    /**
     * Retrieves the code of Language
     *
     * @return language code
     */
    public String getCode() {
        return code;
    }

    /**
     * Retrieves the name of Language
     *
     * @return language name
     */
    public String getName() {
        return name;
    }
}
