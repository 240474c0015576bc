/*
 * Plain Serializable bean of three strings; the no-argument constructor leaves all of them null
 * until a setter runs.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;

/** A recipe category: display name, database name and image. */
public class Category implements Serializable {
    private String name, dbname, imgUrl;

    public Category() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDbname() { return dbname; }
    public void setDbname(String dbname) { this.dbname = dbname; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
