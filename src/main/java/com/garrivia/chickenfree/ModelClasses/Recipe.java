/*
 * Serializable recipe bean that the database helper fills from a cursor or from the seed JSON, and
 * that the detail screen reads. Ingredients and directions are stored as raw newline-joined text,
 * and the ArrayList getters split that text fresh on each call. Info and promotion data stay as
 * JSON text and are parsed only when read. setNewIngredientsServing replaces ingredients and
 * servings together, and only for non-blank text.
 */
package com.garrivia.chickenfree.ModelClasses;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipe. Ingredients and directions are kept as text, one item per line.
 */
public class Recipe implements Serializable {
    /**
     * calValue and cocktailStrength, when non-empty, decide whether the detail screen adds its
     * nutrition and cocktail rows.
     */
    private String recipeName, shortCode, short_code_original, category, ingredients, directions,
            imgUrl, thumb_url, duration, servings, infoJson, carbValue, protValue, fatValue, calValue,
            cocktailStrength, cocktailOrigin, cocktailpot_size, cocktailbaking_methods, cocktaildiet_type,
            cocktailCooking_difficulty, cocktailcooking_temperature, cocktailDescription, cocktailEquipment,
            mPopInAdString;
    private float rating;
    /**
     * True for rows whose is_fork column holds 1, which insertFork always writes.
     */
    private boolean fork;

    public Recipe() {
    }

    /**
     * Splits on \n only; trim then strips a trailing \r and surrounding spaces. Example: "  2
     * eggs\n\n1 cup milk " gives ["2 eggs", "1 cup milk"], while null or all-blank text gives an
     * empty list.
     */
    private static ArrayList<String> lines(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) list.add(line.trim());
            }
        }
        return list;
    }

    public String getRecipeName() { return recipeName; }
    public void setRecipeName(String recipeName) { this.recipeName = recipeName; }
    public String getShortCode() { return shortCode; }
    public void setShortCode(String shortCode) { this.shortCode = shortCode; }
    /**
     * Collections key recipes by this code; getRecipesInCollection sets it equal to shortCode.
     */
    public String getShort_code_original() { return short_code_original; }
    public void setShort_code_original(String short_code_original) { this.short_code_original = short_code_original; }
    public String getCategory() { return category; }
    /**
     * The parameter is a category's dbname; getRecipesOfCategory matches recipes to categories by
     * that value.
     */
    public void setCategory(String dbname) { this.category = dbname; }
    public String getIngredients() { return ingredients; }
    public void setIngredients(String ingredients) { this.ingredients = ingredients; }
    /**
     * Returns a new list on each call, so changing it does not change the stored text.
     */
    public ArrayList<String> getIngredientsArrayList() { return lines(ingredients); }
    public String getDirections() { return directions; }
    public void setDirections(String directions) { this.directions = directions; }
    public ArrayList<String> getDirectionsArrayList() { return lines(directions); }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getThumb_url() { return thumb_url; }
    public void setThumb_url(String thumb_url) { this.thumb_url = thumb_url; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getServings() { return servings; }
    public void setServings(String servings) { this.servings = servings; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }

    /** The info card's attributes, parsed from the text that setInfoJson kept; null when none. */
    public JSONObject getInfoJson() {
        try {
            // Parsed anew on each call, so every caller gets its own object; malformed text
            // returns null just like absent text.
            return infoJson == null ? null : new JSONObject(infoJson);
        } catch (Exception e) {
            return null;
        }
    }
    public void setInfoJson(String json) { this.infoJson = json; }

    public String getCarbValue() { return carbValue; }
    public void setCarbValue(String carbValue) { this.carbValue = carbValue; }
    public String getProtValue() { return protValue; }
    public void setProtValue(String protValue) { this.protValue = protValue; }
    public String getFatValue() { return fatValue; }
    public void setFatValue(String fatValue) { this.fatValue = fatValue; }
    public String getCalValue() { return calValue; }
    public void setCalValue(String calValue) { this.calValue = calValue; }

    public String getCocktailStrength() { return cocktailStrength; }
    public void setCocktailStrength(String s) { this.cocktailStrength = s; }
    public String getCocktailOrigin() { return cocktailOrigin; }
    public void setCocktailOrigin(String s) { this.cocktailOrigin = s; }
    public String getCocktailpot_size() { return cocktailpot_size; }
    public void setCocktailpot_size(String s) { this.cocktailpot_size = s; }
    public String getCocktailbaking_methods() { return cocktailbaking_methods; }
    public void setCocktailbaking_methods(String s) { this.cocktailbaking_methods = s; }
    public String getCocktaildiet_type() { return cocktaildiet_type; }
    public void setCocktaildiet_type(String s) { this.cocktaildiet_type = s; }
    public String getCocktailCooking_difficulty() { return cocktailCooking_difficulty; }
    public void setCocktailCooking_difficulty(String s) { this.cocktailCooking_difficulty = s; }
    public String getCocktailcooking_temperature() { return cocktailcooking_temperature; }
    public void setCocktailcooking_temperature(String s) { this.cocktailcooking_temperature = s; }
    public String getCocktailDescription() { return cocktailDescription; }
    public void setCocktailDescription(String s) { this.cocktailDescription = s; }
    /** Comma-separated, e.g. "Shaker,Strainer,Highball glass". */
    public String getCocktailEquipment() { return cocktailEquipment; }
    public void setCocktailEquipment(String s) { this.cocktailEquipment = s; }

    /** Docked-promotion data: JSON text {"image", "deeplink", "source"} or null. */
    public String getmPopInAdString() { return mPopInAdString; }
    public void setmPopInAdString(String json) { this.mPopInAdString = json; }

    public boolean isFork() { return fork; }
    public void setFork(boolean fork) { this.fork = fork; }

    /** Takes the server's rescaled ingredient text and the new servings count; false (no change) for empty text. */
    public boolean setNewIngredientsServing(String ingredients, int servings) {
        // Blank or null text leaves both fields unchanged, so ingredients and servings are never
        // updated apart here. A servings value of 4 is stored as "4".
        if (ingredients == null || ingredients.trim().isEmpty()) return false;
        this.ingredients = ingredients;
        this.servings = String.valueOf(servings);
        return true;
    }
}
