/*
 * Holds a name and a description for one list entry, plus a flag that starts false.
 */
package com.albeto.charts;

/**
 * model class for list item
 *
 */

public class ContentItem {

    String name;
    String desc;
    boolean isNew = false;


    public ContentItem(String name, String desc) {
        super();
        this.name = name;
        this.desc = desc;
    }
}
