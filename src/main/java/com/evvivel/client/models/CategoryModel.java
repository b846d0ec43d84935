/*
 * Reads a category from XML: its id, its name and the id of its parent category, each taken from
 * the tag of that name.
 */
package com.evvivel.client.models;

import org.w3c.dom.Element;

public class CategoryModel extends BaseModel {

    private Integer categoryId;

    private String name;
    /**
     * Boxed Integer rather than int, so this field can hold null.
     */
    private Integer parentId;

    public CategoryModel(Element cnode) {
        super(cnode);
        categoryId = getIntegerElement("category_id");
        name = getStringElement("name");
        parentId = getIntegerElement("parent_id");
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Integer getParentId() {
        return parentId;
    }
}
