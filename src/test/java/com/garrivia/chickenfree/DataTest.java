package com.garrivia.chickenfree;

import static org.junit.Assert.*;

import android.content.Context;

import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Clearables;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void seedLoadsOnceAndForkIsStored() {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(context);
        db.openReadable();
        int count = db.getAllRecipes().size();
        assertTrue(count >= 6);
        assertTrue(db.getCategories().size() >= 3);
        db.close();
        DB_Sqlite_Operations again = new DB_Sqlite_Operations(context);
        again.openWritable();
        assertEquals(count, again.getAllRecipes().size());
        Recipe r6 = again.getRecipeByShortCode("r6");
        assertEquals("drinks", r6.getCategory());
        assertEquals(1, again.getRecipesOfCategory("drinks").size());
        assertEquals(Arrays.asList("Muddler", "Bar spoon", "Highball glass"), Arrays.asList(r6.getCocktailEquipment().split(",")));
        assertNull(again.getRecipeByShortCode("nope"));
        Recipe fork = again.getRecipeByShortCode("r1");
        assertFalse(fork.isFork());
        fork.setShortCode("r1-own");
        again.insertFork(fork);
        assertTrue(again.getRecipeByShortCode("r1-own").isFork());
        assertEquals(count + 1, again.getAllRecipes().size());
        again.close();
    }

    @Test
    public void favouriteThenUnfavourite() {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(context);
        db.openWritable();
        Recipe r = db.getRecipeByShortCode("r2");
        assertFalse(db.isFavourited(r));
        db.insertFavourite(r, 1, 0);
        db.insertFavourite(r, 1, 1);
        assertTrue(db.isFavourited(r));
        db.insertFavourite(r, 0, 0);
        assertFalse(db.isFavourited(r));
        db.close();
    }

    @Test
    public void recipeTextToLinesAndInfoJson() throws Exception {
        Recipe r = new Recipe();
        r.setIngredients("2 eggs\n\n1/2 cup milk\n");
        assertEquals(Arrays.asList("2 eggs", "1/2 cup milk"), r.getIngredientsArrayList());
        assertTrue(r.getDirectionsArrayList().isEmpty());
        assertNull(r.getInfoJsonArray());
        r.setInfoJsonArray("{\"title\":\"Tip\",\"deeplink\":\"recipes.example/premium\"}");
        assertEquals("Tip", r.getInfoJsonArray().getString("title"));
        r.setInfoJsonArray("not json");
        assertNull(r.getInfoJsonArray());
    }

    @Test
    public void rescaleTakenAndStoredEmptyRefused() {
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(context);
        db.openWritable();
        Recipe r = db.getRecipeByShortCode("r2");
        assertFalse(r.setNewIngredientsServing("", 8));
        assertFalse(r.setNewIngredientsServing(null, 8));
        assertEquals("4", r.getServings());
        assertTrue(r.setNewIngredientsServing("3 cups flour\n2 eggs", 8));
        db.updateIngredientsServings(r.getIngredients(), r.getServings(), r.getShortCode());
        Recipe stored = db.getRecipeByShortCode("r2");
        assertEquals("8", stored.getServings());
        assertEquals(Arrays.asList("3 cups flour", "2 eggs"), stored.getIngredientsArrayList());
        db.close();
    }

    @Test
    public void collectionsAddRemoveAndNames() {
        DB_Sqlite_Operations_Collections db = new DB_Sqlite_Operations_Collections(context);
        Collection soups = new Collection();
        soups.setName("Soups");
        db.insertCollection(soups, "", "r3", "Tomato Soup", "100");
        Collection quick = new Collection();
        quick.setName("Quick");
        db.insertCollection(quick, "", "r1", "Cheese Omelette", "200");
        assertEquals(Arrays.asList("Soups", "Quick"), db.getAllCollectionNames());
        db.insertRecipeToCollection("Quick", "r3", "", "Tomato Soup", "300");
        assertEquals(Arrays.asList("Soups", "Quick"), db.getCollectionsofRecipe("r3"));
        assertEquals(2, db.readAllCollections(true, "r1").size());
        assertEquals(1, db.readAllCollections(false, "r1").size());
        assertEquals(2, db.readAllCollections(true, "r1").get(1).getRecipeCount());
        assertEquals("Tomato Soup", db.getRecipesInCollection("Quick").get(0).getRecipeName());
        db.openWritable();
        db.deleteRecipeFromCollection("Soups", "r3");
        assertEquals(Arrays.asList("Quick"), db.getCollectionsofRecipe("r3"));
        db.close();
        db.deleteRecipeFromAllCollections("r3");
        assertTrue(db.getCollectionsofRecipe("r3").isEmpty());
        assertEquals(Arrays.asList("Quick"), db.getCollectionsofRecipe("r1"));
        assertEquals(2, db.getAllCollectionNames().size());
    }

    @Test
    public void shoppingListDuplicateDeleteOneDeleteAll() {
        CommentsDataSource list = new CommentsDataSource(context);
        list.open();
        assertFalse(list.checkRecipeInShoppingList("Tomato Soup"));
        list.createComment("6 tomatoes", "Tomato Soup", "r3");
        list.createComment("1 onion", "Tomato Soup", "r3");
        list.createComment("3 eggs", "Cheese Omelette", "r1");
        assertTrue(list.checkRecipeInShoppingList("Tomato Soup"));
        assertTrue(list.checkDuplicate("6 tomatoes", "Tomato Soup"));
        assertFalse(list.checkDuplicate("6 tomatoes", "Cheese Omelette"));
        list.deleteComment("Tomato Soup", "6 tomatoes");
        assertFalse(list.checkDuplicate("6 tomatoes", "Tomato Soup"));
        assertEquals(Arrays.asList("1 onion"), list.getShoppingListByRecipe().get("Tomato Soup"));
        list.deleteAllComments("Tomato Soup");
        assertFalse(list.checkRecipeInShoppingList("Tomato Soup"));
        assertEquals(Arrays.asList("Cheese Omelette"), Arrays.asList(list.getShoppingListByRecipe().keySet().toArray()));
        list.close();
    }

    @Test
    public void plannerDuplicateName() {
        mealplanner_SqlOperations planner = new mealplanner_SqlOperations(context);
        planner.open();
        assertFalse(planner.checkPlannerExist("Sunday lunch"));
        planner.insert_mealplan("Sunday lunch", "Tomato Soup", "r3", "01/06/25", "12:30", "");
        assertTrue(planner.checkPlannerExist("Sunday lunch"));
        assertFalse(planner.checkPlannerExist("Monday lunch"));
        planner.close();
    }

    @Test
    public void followThenUnfollow() {
        DB_Sqlite_Operations_Clearables db = new DB_Sqlite_Operations_Clearables(context);
        assertFalse(db.isFollowing("soups"));
        db.openWritable();
        db.insertFollowing("soups", "Soups", true);
        db.close();
        assertTrue(db.isFollowing("soups"));
        db.insertFollowing("soups", "Soups", false);
        assertFalse(db.isFollowing("soups"));
        db.close();
    }
}
