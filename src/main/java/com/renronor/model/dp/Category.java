/*
 * Mutable bean for one node of a category tree: id, parent id and name, plus a list of child
 * Category objects that nests the tree.
 */
package com.renronor.model.dp;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private int id;
    private int parent_id;
    private String category_name;

    /**
     * Starts as an empty ArrayList, so getSubcategories returns null only after
     * setSubcategories(null).
     */
    private List<Category> subcategories = new ArrayList<Category>();

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(final String category_name) {
        this.category_name = category_name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(final int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Returns the stored list itself, so a caller's additions change this node's children.
     */
    public List<Category> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(final List<Category> subcategories) {
        this.subcategories = subcategories;
    }
}
