/*
 * Serializable holder for a named group, with a database name and its child Category list. The
 * list starts empty rather than null, so getChildCatArrayList returns null only if a caller has
 * set null.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/** A group of categories (an onboarding topic with its chips). */
public class CatList implements Serializable {
    private String name, dbName;
    private ArrayList<Category> childCatArrayList = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDbName() { return dbName; }
    public void setDbName(String dbName) { this.dbName = dbName; }
    public ArrayList<Category> getChildCatArrayList() { return childCatArrayList; }
    public void setChildCatArrayList(ArrayList<Category> childCatArrayList) { this.childCatArrayList = childCatArrayList; }
}
