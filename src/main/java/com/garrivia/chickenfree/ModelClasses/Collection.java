/*
 * Serializable holder for one collection's display data (name, image URL, deeplink, display type,
 * following and recipe counts, added time and a text-visibility flag), exposed through plain
 * setters and getters, plus a randomly chosen placeholder drawable.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.Random;

import tasty.egg.recipes.offline.R;

public class Collection implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable as long as field changes remain
     * compatible.
     */
    static final long serialVersionUID = 727566175075960653L;
    /**
     * Defaults apply when a setter is never called: empty image URL, display type "all", added
     * time "0"; name and deeplink stay null.
     */
    private String name ,imgUrl="",deeplink, displayType="all", added_time = "0";
    private int followingCount = 0, recipeCount=0;
    private boolean displayTextFalse =false;
    /**
     * Six local drawables, the first repeated at the end, used as placeholder artwork.
     */
    private int[] imgResource = {R.drawable.planner_bbq_party, R.drawable.planner_bday_shadow, R.drawable.planner_morning, R.drawable.planner_dinner, R.drawable.planner_lunch, R.drawable.planner_bbq_party};

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setDisplayTextFalse(boolean displayTextFalse) {
        this.displayTextFalse = displayTextFalse;
    }

    public String getImgUrl() {
        return imgUrl;
    }
    public int getImgResource()
    {
        Random rn = new Random();
        // A new Random each call, so repeated calls can differ; nextInt(length - 1) yields 0 to
        // length-2, so with six entries the index is 0 to 4.
        return imgResource[rn.nextInt(imgResource.length-1)];
    }
    public boolean isDisplayTextFalse()
    {
        return displayTextFalse;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    public void setFollowingCount(int followingCount)
    {
        this.followingCount = followingCount;
    }
    public int getFollowingCount()
    {
        return followingCount;
    }
    public void setRecipeCount(int recipeCount)
    {
        this.recipeCount = recipeCount;
    }
    public int getRecipeCount()
    {
        return recipeCount;
    }

    public void setDeeplink(String deeplinkURL)
    {
        this.deeplink = deeplinkURL;
    }
    public String getDeeplink()
    {
        return deeplink;
    }

    public void setAdded_time(String added_time) {
        this.added_time = added_time;
    }

    public String getAdded_time() {
        return added_time;
    }
}
