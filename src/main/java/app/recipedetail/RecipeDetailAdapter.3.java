package app.recipedetail;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import dialogs.PremiumDialog;
import navigation.NavigationOptions;
import navigation.Navigator;
import playreview.ReviewClient;
import playtasks.PlayTask;
import tasty.egg.recipes.offline.R;

/**
 * Adapter for the recipe detail screen. Each row is chosen by a string key in collectionTitles,
 * and nearly all rows bind to the single recipe field. Several buttons act only on their second
 * listener entry; a flag on the adapter carries the first entry.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Literal single-quote pattern. The add-all and remove-all shopping list paths use it to strip
     * apostrophes from ingredient text.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    final Recipe recipe;
    private int cartCount = 0;
    public boolean busy = false;
    Context context;
    /**
     * Row key for each adapter position, read by the switch in onBindViewHolder.
     */
    final ArrayList<String> collectionTitles;
    /**
     * Item index for each position, parallel to collectionTitles. On ingredient rows it indexes
     * the recipe's ingredient list.
     */
    final ArrayList<Integer> collectionIds;
    final View rootView;
    private final BaseValues baseValues;
    Navigator navController;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    boolean done = false;
    int collectionMode = 0;
    /**
     * One flag per ingredient, in the same order as getIngredientsArrayList. True while that
     * ingredient is in the shopping list.
     */
    ArrayList<Boolean> ingredientChecked;
    /**
     * The ...TapPending flags and favouriteBusy run the two-step tap: each is set on the first
     * entry and cleared when the action runs. busy2 and categoriesShown make the related and
     * explore rows set their adapters only once.
     */
    boolean shareTapPending, wearTapPending, shoppingTapPending, printTapPending, mealPlanTapPending, favouriteBusy, extraTapPending, directionsTitleShown, busy2, categoriesShown;
    /**
     * Boxed values. A null isFork skips part of the main image binding. allInShoppingList must be
     * set before the options row binds, because it is unboxed there.
     */
    Boolean isFork, allInShoppingList;
    int relatedEmptyFlag;
    public boolean isForked;
    ArrayList<Recipe> recipes;
    RecipeFragment recipeFragment;
    DisplayImageOptions displayOptions;
    DisplayImageOptions imageOptionsPlain;
    Boolean inShoppingList;
    DB_Sqlite_Operations dbOperations;
    RecyclerView recyclerView;
    private ImageLoader imageLoader;
    Activity activity;
    private final CommentsDataSource commentsDataSource;
    private final FragmentManager fragmentManager;


    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {

        public MultiplyCountHolder(View view) {
            super(view);
            TextView multiplyCountText = view.findViewById(R.id.multiply_count);
        }
    }

    /**
     * Start-cooking row. favouriteButtonLayout opens cooking mode and forkButtonLayout starts the
     * fork flow.
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {

        CardView favouriteButtonLayout;
        CardView forkButtonLayout;

        public CountViewHolder(View view) {
            super(view);
            TextView countLabel = view.findViewById(R.id.recipe_count_label);
            TextView forkTextLabel = view.findViewById(R.id.fork_count_label);
            favouriteButtonLayout = view.findViewById(R.id.favourite_button_layout);
            forkButtonLayout = view.findViewById(R.id.fork_button_layout);
        }
    }

    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public SubtitleViewHolder(View view) {
            super(view);
            TextView subtitle = view.findViewById(R.id.subtitle);
        }
    }

    /**
     * Ingredient row. plusImage shows whether the ingredient is in the shopping list, and a tap
     * anywhere on ingredientRow toggles it.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {

        public TextView ingredientText;
        public RelativeLayout ingredientRow;
        public ImageView plusImage;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            plusImage = view.findViewById(R.id.imagePlus);
            ingredientText = view.findViewById(R.id.ingretextPOP);
            ingredientRow = view.findViewById(R.id.rel_ingretext);
            ingredientBackground = view.findViewById(R.id.rel_ingretextBG);

        }
    }

    /**
     * Options row. The field names do not match their use here: favouriteButtonLayout handles the
     * shopping list, converterButtonLayout shares, followButtonLayout sends to the watch and
     * servingsButtonLayout prints.
     */
    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {

        RelativeLayout favouriteButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout followButtonLayout;
        TextView countLabel;
        RelativeLayout converterButtonLayout;
        ImageView recipeImage;

        public ActionButtonsHolder(View view) {
            super(view);
            countLabel = view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = view.findViewById(R.id.converter_button_layout);
            followButtonLayout = view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = view.findViewById(R.id.favourite_button_layout);
            recipeImage = view.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Info card. Its title, name and description views are filled and shown one by one by the info
     * case.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        View customView;

        public TextView titleView;
        public TextView writeNewView;
        public TextView descView;
        LinearLayout commentsLayout;

        public InfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.commentsTitle);
            writeNewView = view.findViewById(R.id.commentsWriteNew);
            descView = view.findViewById(R.id.infoTitleDesc);
            commentsLayout = view.findViewById(R.id.comment_rel);
            customView = view.findViewById(R.id.cus_view_dir);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {

        public DirectionsTitleHolder(View view) {
            super(view);
            TextView subtitle;
            subtitle = view.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Title above the related recipes; shown only when there are related recipes.
     */
    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {

        public TextView subtitleDir;

        public RelatedTitleHolder(View view) {
            super(view);
            subtitleDir = view.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Binds one row by its key. Nearly every step catches its own exceptions, so one bad field
     * does not stop the rest of the row from binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // The loader is fetched from the singleton on the first bind and kept.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Each adapter position has a row key in collectionTitles, and each case casts the holder
        // to the type that key expects. The view type created for a position must match its key,
        // or the cast throws here. collectionIds at the same position carries the item index used
        // by ingredient rows.
        switch (collectionTitles.get(position)) {
            case "mainImg":
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                try {
                    imageViewHolder.categoryName.setText(recipe.getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // throws when isFork is unset, which skips the block below
                    isFork.booleanValue();
                    try {
                        imageViewHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Servings count as present unless they are null, empty, "-" or "null" in
                        // any letter case. With a duration as well, the line reads "duration |
                        // Serves n".
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() != null && !recipe.getDuration().equals("")) {
                                imageViewHolder.timeText.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());
                            } else {
                                imageViewHolder.timeText.setText("Serves " + recipe.getServings());
                            }

                        }
                        // This reads as (duration set) or (servings set), since && binds tighter
                        // than ||. Only when both are null or empty does the line fall back to the
                        // app name. A servings value of "-" counts as set here, so the text from
                        // above stays.
                        if (recipe.getDuration() != null && !recipe.getDuration().equals("") || recipe.getServings() != null && !recipe.getServings().equals("")) {

                        } else {
                            imageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e) {
                        imageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }
                    // The favourite icon follows the database. Like the duration line, it is
                    // skipped when isFork is unset. The database is opened readable only for this
                    // lookup.
                    dbOperations.openReadable();
                    if (dbOperations.isFavourited(recipe)) {
                        imageViewHolder.recipeImage.setImageResource(R.drawable.favred);
                    } else {
                        imageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                    }
                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imageViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageViewHolder.recipeImage.setTag("favfav");
                imageViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("fawefa", "itempremium: " + isForked);
                        try {
                            // Forked recipes cannot be favourited; they get the PremiumDialog
                            // instead.
                            if (isForked) {
                                Dialog newfav = new PremiumDialog(context, recyclerView, activity);
                                newfav.create();
                                newfav.show();
                                return;
                            }
                            // Two-step tap. The first entry only sets favouriteBusy and hands the
                            // view to fadeAndClick. The favourite logic runs when the listener is
                            // entered again with the flag already set, and that entry clears it.
                            // The converter button uses the same favouriteBusy flag, so a pending
                            // tap on either one makes the next tap on the other run its action at
                            // once.
                            if (!favouriteBusy) {
                                favouriteBusy = true;
                                fadeAndClick(v);
                                return;
                            }
                            favouriteBusy = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // The icon is disabled while the toggle runs and re-enabled at the
                            // end, also after a caught failure.
                            imageViewHolder.recipeImage.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Tells MainActivity that the favourites and collections lists need
                            // refreshing.
                            MainActivity.favouritesChanged = true;
                            MainActivity.collectionsChanged = true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // When done is set, the main image is redisplayed once from the recipe
                            // URL and done is cleared.
                            if (done) {
                                done = false;
                                try {
                                    imageLoader.displayImage(recipe.getImgUrl(), imageViewHolder.mainImage, displayOptions);
                                    imageViewHolder.mainImage.setTag(recipe.getImgUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Opened writable for both branches below and closed after them.
                        try {
                            dbOperations.openWritable();
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                            Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                            Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                            Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));
                            // Not yet a favourite: check the free limit, save it and open the
                            // collections sheet. Already a favourite: open the sheet whose header
                            // offers removal.
                            if (!dbOperations.isFavourited(recipe)) {
                                try {
                                    // Without any of the five premium flags, a favourite is
                                    // allowed only while favRecipeCount is below 1. Example: at
                                    // count 0 this favourite is saved and the count becomes 1.
                                    // Favouriting a different recipe after that, still with no
                                    // flag set, shows the PremiumDialog instead.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) < 1
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                                    ) {
                                        imageViewHolder.recipeImage.setImageResource(R.drawable.favred);
                                        try {
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) + 1).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dbOperations.insertFavourite(recipe, 1, 0);
                                        String favMessage = context.getString(R.string.fav_set_message);
                                        // favcount is read before IncrFavCount, so the
                                        // offline-save message appears while favcount is below 2
                                        // at the time of the tap. After that the standard message
                                        // appears.
                                        if (BaseValues.favcount < 2)
                                            favMessage = context.getString(R.string.save_fav_offline);
                                        BaseValues.IncrFavCount();
                                        setFavourite(1, recipe);

                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The collections sheet belongs to MainActivity and is
                                        // reused for every recipe. Its old cards are removed and
                                        // it is scrolled back to the start before it is refilled.
                                        try {
                                            LinearLayout collectionsLayout = (LinearLayout) ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                            try {
                                                collectionsLayout.removeAllViews();
                                                ((HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            final TextView show_more_arrow = (TextView) ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                            RelativeLayout cat_rel2 = (RelativeLayout) ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                            // In the add flow the header starts as "cancel" and
                                            // changes to "done" after the first collection tap.
                                            // Either way, tapping it hides the sheet and shows the
                                            // favourite snackbar.
                                            show_more_arrow.setText(R.string.cancel);
                                            LayoutInflater inflater = LayoutInflater.from(context);
                                            // Copied into a final local so the anonymous listener
                                            // can capture it.
                                            final String snackMessage = favMessage;
                                            cat_rel2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        ((MainActivity) context).setCollectionsSheetHidden(true);
                                                        Snackbar.make(imageViewHolder.mainImage, snackMessage, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    // newTransition chooses navigation-graph routing
                                                                    // over a manual fragment transaction. Both routes
                                                                    // pass the same Category with type "collections", so
                                                                    // the target screen receives identical arguments.
                                                                    if (BaseValues.newTransition) {
                                                                        Bundle bundle = new Bundle();
                                                                        Category category = new Category();
                                                                        category.setDbname(context.getString(R.string.collections));
                                                                        category.setName(context.getString(R.string.collections));
                                                                        bundle.putSerializable("category", category);
                                                                        bundle.putString("type", "collections");
                                                                        navController.navigate(R.id.collectionFragmentDestination, bundle, new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                    } else {
                                                                        FragmentTransaction fragmentTransaction = fragmentManager.p();
                                                                        Fragment newFragment = new CollectionsFragment();
                                                                        Bundle bundle = new Bundle();
                                                                        Category category = new Category();
                                                                        category.setDbname(context.getString(R.string.collections));
                                                                        category.setName(context.getString(R.string.collections));
                                                                        bundle.putSerializable("category", category);
                                                                        bundle.putString("type", "collections");
                                                                        newFragment.setArguments(bundle);
                                                                        try {
                                                                            // Custom animations apply only to operations added
                                                                            // after this call, so this call has to stay before
                                                                            // the transaction's operations.
                                                                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        fragmentTransaction.s(R.id.frame_container, newFragment, context.getString(R.string.fav_tiles));
                                                                        fragmentTransaction.h(category.getName());
                                                                        fragmentTransaction.i();
                                                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }).show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            try {
                                                // collectionNames lists the collections that already
                                                // hold this recipe, keyed by its original short
                                                // code. A failed read keeps whatever list was there
                                                // before, and null becomes an empty list so the
                                                // contains checks below are safe to call.
                                                collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (collectionNames == null) {
                                                collectionNames = new ArrayList<>();
                                            }
                                            // The full list of collections, one card per entry. It
                                            // is read after collectionNames so the cards can be
                                            // marked as they are built.
                                            collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                            try {
                                                // The first card creates a new collection. It needs
                                                // a signed-in user; otherwise the login screen
                                                // opens. In both cases the sheet is hidden first.
                                                ViewGroup child = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsLayout, false);
                                                child.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                ((TextView) child.findViewById(R.id.dishname)).setText(R.string.createNewCollection);
                                                child.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                child.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            ((MainActivity) context).setCollectionsSheetHidden(true);
                                                            if (!BaseValues.logged_in) {
                                                                try {
                                                                    ((MainActivity) context).showLogin(navController);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                showCollectionsPanel(collectionNames);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                collectionsLayout.addView(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            for (int q = 0; q < collections.size(); q++) {
                                                final ViewGroup card = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsLayout, false);

                                                try {
                                                    // A value containing ".jpg", ".webp" or "http" is
                                                    // loaded as a remote image. Any other value is
                                                    // looked up as a drawable name in this package, and
                                                    // getImgResource is used only if that lookup throws.
                                                    if (collections.get(q).getImgUrl() != null && !collections.get(q).getImgUrl().isEmpty() && (collections.get(q).getImgUrl().toLowerCase().contains(".jpg") || collections.get(q).getImgUrl().toLowerCase().contains(".webp") || collections.get(q).getImgUrl().toLowerCase().contains("http"))) {
                                                        imageLoader.displayImage(collections.get(q).getImgUrl(), (ImageView) card.findViewById(R.id.thumb1));
                                                    } else {
                                                        try {
                                                            int resourceId = context.getResources().getIdentifier(collections.get(q).getImgUrl(),
                                                                    "drawable", context.getPackageName());
                                                            ((ImageView) card.findViewById(R.id.thumb1)).setImageResource(resourceId);
                                                        } catch (Exception e) {
                                                            try {
                                                                ((ImageView) card.findViewById(R.id.thumb1)).setImageResource(collections.get(q).getImgResource());
                                                                e.printStackTrace();
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ((TextView) card.findViewById(R.id.dishname)).setText(collections.get(q).getName());
                                                card.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                                card.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                // Membership is matched by collection name. Cards
                                                // for collections already holding the recipe show
                                                // the tick and the grey layer; the rest show
                                                // neither.
                                                if (collectionNames.contains(collections.get(q).getName())) {
                                                    card.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                    card.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                }

                                                // Final copy of the loop index for the listener.
                                                final int qpos = q;
                                                card.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            show_more_arrow.setText(R.string.done_label);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            // One timestamp is shared by the local insert and
                                                            // the server sync, so both record the same time.
                                                            String now = String.valueOf(System.currentTimeMillis());
                                                            int mode;
                                                            // Toggles membership: a removal sends mode 0 and an
                                                            // insertion mode 1. collectionNames is changed
                                                            // before the sync, so the sync receives the list as
                                                            // it is after this tap.
                                                            if (collectionNames.contains(collections.get(qpos).getName())) {
                                                                collectionNames.remove(collections.get(qpos).getName());
                                                                ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                card.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                                card.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                                baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(qpos).getName(),
                                                                        recipe.getShort_code_original());
                                                                mode = 0;
                                                            } else {
                                                                collectionNames.add(collections.get(qpos).getName());
                                                                ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                                card.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                                card.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                                baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(qpos).getName(),
                                                                        recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), now);
                                                                mode = 1;
                                                            }
                                                            syncCollectionToServer(recipe, collectionNames, collections.get(qpos).getName(), mode, now);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                collectionsLayout.addView(card);
                                            }
                                            ((MainActivity) context).setCollectionsSheetHidden(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Reached when over the free favourite limit with no
                                        // premium flag set. Nothing is saved.
                                        Dialog newfav = new PremiumDialog(context, recyclerView, activity);
                                        newfav.create();
                                        newfav.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This counter also advances on taps that ended in the
                                // PremiumDialog, since it sits outside the gate above. It counts
                                // up to 10 and then stops. The rating flow (requestReviewFlow) is
                                // requested only when the stored value becomes 1 or 5.
                                try {
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1).apply();
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5 || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1
                                        ) {
                                            // A failed request is skipped silently. The result of
                                            // launching the flow is ignored, so nothing here waits
                                            // on or reacts to what the user does in it.
                                            ReviewClient manager = com.google.android.play.core.review.a_2.a(context);
                                            PlayTask request = manager.requestReviewFlow();
                                            request.addOnCompleteListener(task -> {
                                                if (task.isSuccessful()) {
                                                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                                                    manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(
                                                            task2 -> {
                                                            });
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    LinearLayout collectionsLayout = (LinearLayout) ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                    try {
                                        collectionsLayout.removeAllViews();
                                        ((HorizontalScrollView) ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final TextView show_more_arrow = (TextView) ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                    RelativeLayout cat_rel2 = (RelativeLayout) ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                    // In the already-favourited flow the header starts as
                                    // "remove". It changes to "done" after a collection tap while
                                    // any collection still holds the recipe.
                                    show_more_arrow.setText(R.string.remove);
                                    LayoutInflater inflater = LayoutInflater.from(context);
                                    cat_rel2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A header tap counts as "done" only when the header
                                            // reads done and the database still lists at least one
                                            // collection for the recipe. Any other tap asks
                                            // whether to remove the favourite. The sheet is hidden
                                            // in both cases.
                                            boolean doneClicked = false;
                                            try {
                                                if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0) {
                                                    doneClicked = show_more_arrow.getText().toString().equals(context.getString(R.string.done_label));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!doneClicked) {
                                                    new AlertDialog.Builder(context).setTitle(R.string.remove_from_favs).setMessage(R.string.sure_to_Remove_favs)
                                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        // Takes back the count added when favouriting, so
                                                                        // the free-tier gate above sees one fewer.
                                                                        int temp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1;
                                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", temp).apply();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        imageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                        // Flag 0 clears the favourite through the same
                                                                        // insert call used to set it.
                                                                        dbOperations.insertFavourite(recipe, 0, 0);
                                                                        Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                                                        BaseValues.refresh_favourites = true;
                                                                        setFavourite(0, recipe);
                                                                        // Unfavouriting also removes the recipe from every
                                                                        // collection. The sync then sends a null list, an
                                                                        // empty collection name and mode 0.
                                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                        String now = String.valueOf(System.currentTimeMillis());
                                                                        syncCollectionToServer(recipe, null, "", 0, now);
                                                                        try {
                                                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Un-Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.share_no), null)
                                                            .show();
                                                }
                                                try {
                                                    ((MainActivity) context).setCollectionsSheetHidden(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });


                                    try {
                                        collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (collectionNames == null) {
                                        collectionNames = new ArrayList<>();
                                    }
                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                    try {
                                        ViewGroup child = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsLayout, false);
                                        child.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                        ((TextView) child.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
                                        child.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        child.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    ((MainActivity) context).setCollectionsSheetHidden(true);
                                                    if (!BaseValues.logged_in) {
                                                        try {
                                                            ((MainActivity) context).showLogin(navController);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        showCollectionsPanel(collectionNames);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        collectionsLayout.addView(child);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    for (int q = 0; q < collections.size(); q++) {
                                        final ViewGroup card = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsLayout, false);

                                        try {
                                            if (collections.get(q).getImgUrl() != null && !collections.get(q).getImgUrl().isEmpty() && (collections.get(q).getImgUrl().toLowerCase().contains(".jpg") || collections.get(q).getImgUrl().toLowerCase().contains(".webp") || collections.get(q).getImgUrl().toLowerCase().contains("http"))) {
                                                imageLoader.displayImage(collections.get(q).getImgUrl(), (ImageView) card.findViewById(R.id.thumb1));
                                            } else {
                                                try {
                                                    int resourceId = context.getResources().getIdentifier(collections.get(q).getImgUrl(),
                                                            "drawable", context.getPackageName());
                                                    ((ImageView) card.findViewById(R.id.thumb1)).setImageResource(resourceId);
                                                } catch (Exception e) {
                                                    try {
                                                        ((ImageView) card.findViewById(R.id.thumb1)).setImageResource(collections.get(q).getImgResource());
                                                        e.printStackTrace();
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ((TextView) card.findViewById(R.id.dishname)).setText(collections.get(q).getName());
                                        card.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                        card.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                        if (collectionNames.contains(collections.get(q).getName())) {
                                            card.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                            card.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        }

                                        final int qpos = q;
                                        card.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    String now = String.valueOf(System.currentTimeMillis());
                                                    int mode;
                                                    if (collectionNames.contains(collections.get(qpos).getName())) {
                                                        collectionNames.remove(collections.get(qpos).getName());
                                                        ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        card.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                        card.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(qpos).getName(),
                                                                recipe.getShort_code_original());
                                                        mode = 0;
                                                    } else {
                                                        collectionNames.add(collections.get(qpos).getName());
                                                        ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        card.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        card.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(collections.get(qpos).getName(),
                                                                recipe.getShort_code_original(), recipe.getImgUrl(), recipe.getRecipeName(), now);
                                                        mode = 1;
                                                    }
                                                    syncCollectionToServer(recipe, collectionNames, collections.get(qpos).getName(), mode, now);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // After each toggle the header shows what a tap on
                                                // it will do: "remove" when the recipe is in no
                                                // collection, "done" otherwise.
                                                try {
                                                    if (collectionNames.size() == 0) {
                                                        show_more_arrow.setText(R.string.remove);
                                                    } else {
                                                        show_more_arrow.setText(R.string.done_label);

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        collectionsLayout.addView(card);
                                    }
                                    ((MainActivity) context).setCollectionsSheetHidden(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dbOperations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            imageViewHolder.recipeImage.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    // The tag records which URL the main image already shows, so rebinding with
                    // the same URL does not reload it. The unbraced "if (!done)" covers the whole
                    // inner if/else, so nothing loads while done is set.
                    if ((imageViewHolder.mainImage.getTag() == null || !imageViewHolder.mainImage.getTag().equals(recipe.getImgUrl()))) {
                        if (!done)
                            if (!BaseValues.isOnline(context, false) &&
                                    DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {
                                // This branch runs when offline and the full image is not in the
                                // disk cache. It shows the thumbnail and writes it back as the
                                // recipe's image URL. As a result the tag matches on later binds,
                                // and later collection inserts and reloads use the thumbnail URL.
                                imageLoader.displayImage(recipe.getThumb_url(), imageViewHolder.mainImage, displayOptions);
                                try {
                                    recipe.setImgUrl(recipe.getThumb_url());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                imageViewHolder.mainImage.setTag(recipe.getThumb_url());
                            } else {
                                imageLoader.displayImage(recipe.getImgUrl(), imageViewHolder.mainImage, displayOptions);
                                imageViewHolder.mainImage.setTag(recipe.getImgUrl());
                            }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean valid;
                int servings;
                try {
                    // Servings are read by dropping every non-digit character: "4 people" gives 4,
                    // but "4-6" gives 46. A null value, or text with no digits at all, throws
                    // here; that leaves valid false and servings 1.
                    servings = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                    valid = true;
                } catch (Exception e) {
                    valid = false;
                    servings = 1;
                }
                // The servings button stays hidden unless the language is "en", the count parsed
                // and it is not zero. INVISIBLE keeps its space in the layout. The click listener
                // below is attached either way.
                if (!(BaseValues.selected_language.equals("en")) || !valid || servings == 0) {
                    imageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }
                if (!BaseValues.selected_language.equals("en")) {
                    imageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }
                imageViewHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Same two-step tap as the favourite button, and the same
                            // favouriteBusy flag. A tap left pending on the favourite button makes
                            // this tap open the converter directly.
                            if (!favouriteBusy) {
                                favouriteBusy = true;
                                try {
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                favouriteBusy = false;
                                showConverter();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                imageViewHolder.mealplanButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Forked recipes get the PremiumDialog. Otherwise this is a two-step
                            // tap, and a signed-in user is required before the meal plan screen
                            // opens.
                            if (isForked) {
                                Dialog newfav = new PremiumDialog(context, recyclerView, activity);
                                newfav.create();
                                newfav.show();
                            } else {


                                if (!mealPlanTapPending) {
                                    mealPlanTapPending = true;
                                    try {
                                        fadeAndClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mealPlanTapPending = false;
                                    if (!BaseValues.logged_in) {
                                        ((MainActivity) context).showLogin(navController);
                                    } else {
                                        try {
                                            if (BaseValues.newTransition) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipe);
                                                navController.navigate(R.id.addtomealPlanFragmentDestination, bundle, new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager.p();
                                                Fragment newFragment = new AddToMealPlannerFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipe);
                                                newFragment.setArguments(bundle);

                                                fragmentTransaction.r(R.id.frame_container, newFragment);
                                                try {
                                                    int enter = android.R.anim.slide_in_left;
                                                    int exit = android.R.anim.slide_out_right;
                                                    fragmentTransaction.setCustomAnimations(enter, exit);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                fragmentTransaction.h(BaseValues.sheduleMealTitle);
                                                fragmentTransaction.i();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                            try {
                                                BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Receives the parsed count and its validity; for an unparsable value the count is
                // 1 and valid is false.
                imageViewHolder.servingsButtonLayout.setOnClickListener(new servingsClickListener(this, servings, valid));
                break;
            case "share":
                ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                // The bottom share button acts on the first tap; it has no two-step flag.
                shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            try {
                                shareRecipe();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Bundle params = new Bundle();
                                params.putString("content_type", "recipe");
                                params.putString("item_id", recipe.getRecipeName());
                                ((MainActivity) context).analytics.logEvent("share", params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "ingredients":
                IngredientViewHolder holder0 = (IngredientViewHolder) holder;
                // collectionIds turns the adapter position into an ingredient index. That index
                // addresses both getIngredientsArrayList and ingredientChecked, so the two lists
                // must stay the same length and in the same order.
                if (ingredientChecked.get(collectionIds.get(position))) {
                    holder0.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    holder0.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                holder0.ingredientText.setText(recipe.getIngredientsArrayList().get(collectionIds.get(position)));
                // The stripe follows the ingredient index, not the adapter position: ingredients
                // 0, 2, 4 get the even colour whatever rows come before them. Only even rows are
                // coloured here.
                if (collectionIds.get(position) % 2 == 0) {
                    holder0.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                }
                holder0.ingredientRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            commentsDataSource.open();
                            // A single-ingredient tap matches and stores the ingredient text
                            // exactly as it is. The add-all and remove-all paths strip apostrophes
                            // first, so the two paths use identical keys only for texts with no
                            // apostrophe.
                            if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(collectionIds.get(position)), recipe.getRecipeName())) {
                                holder0.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(collectionIds.get(position)));
                                ingredientChecked.set(collectionIds.get(position), false);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT).show();
                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(collectionIds.get(position)), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                holder0.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                commentsDataSource.createComment(recipe.getIngredientsArrayList().get(collectionIds.get(position)), recipe.getRecipeName(), recipe.getShortCode());
                                ingredientChecked.set(collectionIds.get(position), true);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (BaseValues.newTransition) {

                                                navController.navigate(R.id.shoppingFragmentDestination, null, new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager.p();
                                                Fragment newFragment = new ShoppingList();
                                                try {
                                                    int enter = android.R.anim.slide_in_left;
                                                    int exit = android.R.anim.slide_out_right;
                                                    fragmentTransaction.setCustomAnimations(enter, exit);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction.r(R.id.frame_container, newFragment);
                                                fragmentTransaction.h(BaseValues.shoppingListTitle);
                                                fragmentTransaction.i();
                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(collectionIds.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This close sits outside the try, so it runs even when the toggle above
                        // throws.
                        commentsDataSource.close();
                    }
                });
                break;
            case "ingredientsTitle":
                SubtitleViewHolder holder1 = (SubtitleViewHolder) holder;
                break;
            case "optionsStartCooking":
                CountViewHolder countHolder = (CountViewHolder) holder;
                countHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (BaseValues.newTransition) {
                                // The base address is decoded at run time. The recipe code,
                                // hidetoolbar=true and the shared URL parameters are then appended
                                // in that order.
                                String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", 0));
                                sourceLink += "?code=" + recipe.getShortCode() + "&hidetoolbar=true";
                                sourceLink += baseValues.append_UrlParameters();

                                Bundle bundle = new Bundle();
                                bundle.putString("url", sourceLink);
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.navigate(R.id.webViewFragmentDestination, bundle,
                                        new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                Fragment allRecipes = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", 0));
                                sourceLink += "?code=" + recipe.getShortCode() + "&hidetoolbar=true";

                                sourceLink += baseValues.append_UrlParameters();

                                bundle.putString("url", sourceLink);
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                allRecipes.setArguments(bundle);
                                FragmentTransaction transaction = fragmentManager
                                        .p();
                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                transaction.s(R.id.frame_container, allRecipes, "Cooking mode");
                                transaction.h("Cooking mode");
                                transaction.i();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                countHolder.forkButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AlertDialog alert11 = null;
                            // On the first fork the tutorial prompt appears. No goes straight to
                            // the import screen and Yes opens the tutorial; both clear first_fork.
                            // Later forks show a plain confirmation instead.
                            if (BaseValues.first_fork) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                builder.setMessage(context.getString(R.string.fork_tutorial_promt));

                                alert11 = builder.create();
                                final AlertDialog finalAlert = alert11;
                                alert11.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            finalAlert.cancel();
                                            BaseValues.setFirstFork(false);
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("recipe name", recipe.getRecipeName());
                                            params.put("recipe url", recipe.getShortCode());
                                            params.put("country", BaseValues.simcountry);
                                            try {
                                                BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Intent i = new Intent(context, ImportActivity.class);
                                            i.putExtra("title", context.getString(R.string.import_edit_title));
                                            i.putExtra("source", "nativeImport");
                                            // The import screen receives the short code with
                                            // "&isnative=1" appended as its url extra.
                                            i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                final AlertDialog finalAlert2 = alert11;
                                alert11.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            BaseValues.setFirstFork(false);
                                            Intent i = new Intent(context, Tutorial_Slider.class);
                                            context.startActivity(i);
                                            finalAlert2.cancel();
                                            BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                alert11.setIcon(R.drawable.fork2);
                                // Not cancelable, so one of the two buttons must be chosen.
                                alert11.setCancelable(false);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.fork_promt_title));
                                builder.setMessage(context.getString(R.string.fork__promt));

                                alert11 = builder.create();
                                final AlertDialog finalAlert = alert11;
                                alert11.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finalAlert.cancel();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("recipe name", recipe.getRecipeName());
                                        params.put("recipe url", recipe.getShortCode());
                                        params.put("country", BaseValues.simcountry);
                                        try {
                                            BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent i = new Intent(context, ImportActivity.class);
                                        i.putExtra("title", context.getString(R.string.import_edit_title));
                                        i.putExtra("source", "nativeImport");
                                        i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                        context.startActivity(i);
                                    }
                                });

                                alert11.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            finalAlert.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                alert11.setCancelable(false);
                                alert11.setIcon(R.drawable.fork2);

                            }
                            alert11.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "optionsMealPlan":
                ActionButtonsHolder countHolder2 = (ActionButtonsHolder) holder;
                // allInShoppingList picks both the label and which listener is attached. It is
                // unboxed here, so it must be non-null before this row binds. Each bulk action
                // flips it and calls notifyDataSetChanged, so the row rebinds with the other
                // variant.
                if (allInShoppingList) {
                    countHolder2.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    countHolder2.recipeImage.setImageResource(R.drawable.mt_removeshopping);
                    countHolder2.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    countHolder2.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!shoppingTapPending) {
                                    shoppingTapPending = true;
                                    try {
                                        fadeAndClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // shoppingTapPending is shared by both variants of this
                                    // button, since only one is attached at a time.
                                    shoppingTapPending = false;
                                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.remove_all_ing))
                                            .setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))
                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        commentsDataSource.open();
                                                        // r walks ingredientChecked in step with the
                                                        // ingredient list.
                                                        int r = 0;
                                                        for (String ingre : recipe.getIngredientsArrayList()) {
                                                            commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE.matcher(ingre).replaceAll(""));
                                                            ingredientChecked.set(r, false);
                                                            r++;
                                                        }
                                                        commentsDataSource.close();
                                                        // Flipped so the rebind below shows the add-all
                                                        // variant.
                                                        allInShoppingList = false;

                                                        Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // Bulk changes are reported with "1" in place of a
                                                        // single ingredient text.
                                                        baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).setNegativeButton(context.getString(R.string.share_no), null)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    countHolder2.countLabel.setText(context.getString(R.string.new_add_all_shopping));
                    countHolder2.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
                    countHolder2.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!shoppingTapPending) {
                                    shoppingTapPending = true;
                                    try {
                                        fadeAndClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    shoppingTapPending = false;
                                    try {
                                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.add_all_ing))
                                                .setMessage(context.getString(R.string.shoppinglist_add_all_confirm))
                                                .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            commentsDataSource.open();
                                                            int r = 0;
                                                            for (String ingre : recipe.getIngredientsArrayList()) {
                                                                // Only unchecked ingredients are inserted, so
                                                                // entries already in the list are not created a
                                                                // second time.
                                                                if (!ingredientChecked.get(r)) {
                                                                    commentsDataSource.createComment(APOSTROPHE.matcher(ingre).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    ingredientChecked.set(r, true);
                                                                }
                                                                r++;
                                                            }
                                                            commentsDataSource.close();
                                                            allInShoppingList = true;
                                                            Snackbar.make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        if (BaseValues.newTransition) {

                                                                            navController.navigate(R.id.shoppingFragmentDestination, null, new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                        } else {
                                                                            FragmentTransaction fragmentTransaction = fragmentManager.p();
                                                                            Fragment newFragment = new ShoppingList();
                                                                            try {
                                                                                int enter = android.R.anim.slide_in_left;
                                                                                int exit = android.R.anim.slide_out_right;
                                                                                fragmentTransaction.setCustomAnimations(enter, exit);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            fragmentTransaction.r(R.id.frame_container, newFragment);
                                                                            fragmentTransaction.h(BaseValues.shoppingListTitle);
                                                                            fragmentTransaction.i();
                                                                            Log.e("fragmenttransaction", "fragmenttransaction");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).setNegativeButton(context.getString(R.string.share_no), null)
                                                .show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // In this row the converter layout is the middle share button, and it uses the
                // two-step tap.
                countHolder2.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!shareTapPending) {
                                shareTapPending = true;
                                try {
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                shareTapPending = false;
                                try {
                                    shareRecipe();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Bundle params = new Bundle();
                                    params.putString("content_type", "recipe");
                                    params.putString("item_id", recipe.getRecipeName());
                                    ((MainActivity) context).analytics.logEvent("share", params);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                countHolder2.followButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!wearTapPending) {
                                wearTapPending = true;
                                try {
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                wearTapPending = false;
                                try {
                                    // The tutorial dialog clears firstWearNotification, in prefs
                                    // and in memory, only on Continue. Cancel leaves it set, so
                                    // the dialog appears again on the next tap.
                                    if (BaseValues.firstWearNotification) {
                                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.open_on_watch))
                                                .setMessage(context.getString(R.string.watch_tutorial))
                                                .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                            BaseValues.firstWearNotification = false;
                                                            // Sending to the watch needs the notification
                                                            // permission and the push_toggle preference, which
                                                            // counts as on when unset. If either is missing the
                                                            // tap only logs analytics.
                                                            if (ContextCompat.checkSelfPermission(context,
                                                                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                                if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                                    shareToWatch();
                                                                }
                                                            }
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.cancel();
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .setIcon(R.drawable.watch)
                                                .show();
                                    } else {
                                        if (ContextCompat.checkSelfPermission(context,
                                                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                shareToWatch();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                countHolder2.servingsButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!printTapPending) {
                            printTapPending = true;
                            try {
                                fadeAndClick(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            printTapPending = false;
                            try {
                                // The permission request is fired without waiting. The print
                                // dialog below opens at once, and the result arrives at
                                // MainActivity under request code 331.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                                    .setCancelable(true)
                                    .setMessage(context.getString(R.string.you_can_options_print))
                                    .setPositiveButton(context.getString(R.string.print), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            try {
                                                // Premium users, and builds where
                                                // premiumOptionAvailable is false, get the PDF
                                                // directly. Everyone else sees the trial dialog,
                                                // which shows trialLeftPrint.
                                                if (BaseValues.premium || !BaseValues.premiumOptionAvailable) {
                                                    try {
                                                        savePdf("print");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    android.app.AlertDialog trialDialog = new android.app.AlertDialog.Builder(context)
                                                            .setCancelable(true)
                                                            .setTitle(R.string.premiumFeature)
                                                            .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                            .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        // A trial is used only while one remains. The
                                                                        // counter is decremented after savePdf returns, so a
                                                                        // throwing savePdf leaves it unchanged.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            savePdf("print");
                                                                            BaseValues.DecrementTrialsCountPrint();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            ).setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        dialog.cancel();

                                                                        try {
                                                                            ((MainActivity) context).openDeeplink("recipes.example/premium", context.getString(R.string.premium_title), false, navController);

                                                                            try {
                                                                                BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialog) {
                                                            try {
                                                                // With no trials left, the Try button is disabled as
                                                                // soon as the dialog shows.
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                    trialDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    ).setNegativeButton(context.getString(R.string.downloadPDF), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            try {
                                                if (BaseValues.premium || !BaseValues.premiumOptionAvailable) {
                                                    try {
                                                        savePdf("save");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    android.app.AlertDialog trialDialog = new android.app.AlertDialog.Builder(context)
                                                            .setCancelable(true)
                                                            .setTitle(R.string.premiumFeature)
                                                            .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                            .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        // Printing and saving as PDF draw on the same
                                                                        // trialLeftPrint counter, so a save uses up a print
                                                                        // trial. This handler does not check the count
                                                                        // itself; at zero it is reached only if the button
                                                                        // was left enabled.
                                                                        savePdf("save");
                                                                        BaseValues.DecrementTrialsCountPrint();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            ).setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        dialog.cancel();

                                                                        try {
                                                                            ((MainActivity) context).openDeeplink("recipes.example/premium", context.getString(R.string.premium_title), false, navController);

                                                                            try {
                                                                                BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialog) {
                                                            try {
                                                                // Disables Try at zero trials. This is what keeps
                                                                // the save path from running with none left.
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                    trialDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).create();
                            dialog.show();
                        }
                    }
                });
                break;
            case "info":
                InfoViewHolder holder2 = (InfoViewHolder) holder;
                try {
                    // Title, name and desc are each shown independently; a lookup that throws
                    // skips only that field. The card becomes clickable, and customView visible,
                    // only when at least one field was set.
                    if (recipe.getInfoJsonArray() != null) {
                        boolean ok = false;
                        try {
                            if (recipe.getInfoJsonArray().getString("title") != null) {
                                holder2.titleView.setText(recipe.getInfoJsonArray().getString("title"));
                                holder2.commentsLayout.setVisibility(View.VISIBLE);
                                holder2.titleView.setVisibility(View.VISIBLE);
                                ok = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJsonArray().getString("name") != null) {
                                holder2.writeNewView.setText(recipe.getInfoJsonArray().getString("name"));
                                holder2.commentsLayout.setVisibility(View.VISIBLE);
                                holder2.writeNewView.setVisibility(View.VISIBLE);
                                ok = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJsonArray().getString("desc") != null) {
                                holder2.descView.setText(recipe.getInfoJsonArray().getString("desc"));
                                holder2.commentsLayout.setVisibility(View.VISIBLE);
                                holder2.descView.setVisibility(View.VISIBLE);
                                ok = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ok) {
                            try {
                                holder2.commentsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The deeplink is read at tap time, not at bind time.
                                            if (recipe.getInfoJsonArray().getString("deeplink") != null) {
                                                ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"),
                                                        "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                holder2.customView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;

            case "directionsTitle":
                DirectionsTitleHolder holder3 = (DirectionsTitleHolder) holder;
                try {
                    if (!directionsTitleShown)
                        directionsTitleShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "directions":
                // The steps are built only once per holder. A holder that already has children
                // returns early, so a rebind (for example after notifyDataSetChanged) does not add
                // every step again. This uses return rather than break, which is fine because
                // nothing follows the switch.
                DirectionsViewHolder holder4 = (DirectionsViewHolder) holder;
                if (holder4.ingredientsLayout.getChildCount() > 0)
                    return;
                holder4.ingredientsLayout.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {

                    ViewGroup tempLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, holder4.ingredientsLayout, false);

                    TextView textView1 = tempLayout.findViewById(R.id.ingretextPOP1212);
                    TextView textView2 = tempLayout.findViewById(R.id.ingreCount);

                    textView1.setText(recipe.getDirectionsArrayList().get(i));
                    // Steps are numbered from 1.
                    textView2.setText(String.valueOf(i + 1));
                    holder4.ingredientsLayout.addView(tempLayout);

                }
                break;
            case "explore":
                CategoryHeaderHolder catHolder4 = (CategoryHeaderHolder) holder;
                try {
                    // The category strip gets its adapter only once per adapter instance, and only
                    // with more than two categories. With two or fewer it is hidden, but only
                    // while categoriesShown is still false. Later binds leave the holder as it
                    // was.
                    if (((MainActivity) context).categoryList != null && !categoriesShown && ((MainActivity) context).categoryList.size() > 2) {
                        categoriesShown = true;
                        try {
                            catHolder4.heading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        catHolder4.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        catHolder4.categoryRecyclerView.setNestedScrollingEnabled(false);
                        catHolder4.categoryRecyclerView.setAdapter(new RelatedCategoryAdapter(((MainActivity) context).categoryList));

                    } else if (!categoriesShown) {
                        try {
                            catHolder4.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {

                    try {
                        catHolder4.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    e2.printStackTrace();
                }
                break;
            case "dmca":
                try {
                    ReportViewHolder holder5 = (ReportViewHolder) holder;
                    holder5.reportLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            try {

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (BaseValues.newTransition) {

                                    // The base address is decoded at run time, then the recipe
                                    // code and the shared URL parameters are appended.
                                    String sourceLink = new String(android.util.Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", 0));
                                    sourceLink += "?code=" + recipe.getShortCode();
                                    sourceLink += baseValues.append_UrlParameters();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", sourceLink);
                                    navController.navigate(R.id.webViewFragmentDestination, bundle,
                                            new NavigationOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                    .setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    Fragment allRecipes = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    String sourceLink = new String(android.util.Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", 0));
                                    sourceLink += "?code=" + recipe.getShortCode();
                                    sourceLink += baseValues.append_UrlParameters();
                                    bundle.putString("url", sourceLink);
                                    allRecipes.setArguments(bundle);
                                    FragmentTransaction transaction = fragmentManager
                                            .p();

                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    transaction.s(R.id.frame_container, allRecipes, "Report recipe");
                                    transaction.h("Report recipe");
                                    transaction.i();
                                    Log.e("fragmenttransaction", "fragmenttransaction");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "RelatedTitle":
                RelatedTitleHolder holder6 = (RelatedTitleHolder) holder;
                // The title is hidden when the related list is null or empty.
                if (recipes == null || recipes.size() <= 0) {

                    holder6.subtitleDir.setVisibility(View.GONE);
                } else {

                    holder6.subtitleDir.setVisibility(View.VISIBLE);

                }
                break;
            case "multiplycount":
                MultiplyCountHolder multiplyCountHolder;
                try {
                    multiplyCountHolder = (MultiplyCountHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "nativead":
                try {
                    NativeAdPopupViewHolder ne = (NativeAdPopupViewHolder) holder;
                    // The docked image is read from recipeFragment at bind time; the deeplink and
                    // source are read when tapped.
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, ne.adImage, imageOptionsPlain);
                    ne.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String deeplink = recipeFragment.dockedDeeplink;
                                String source = recipeFragment.dockedSource;
                                if (source != null && source.equals("cookingmode")) {

                                    if (deeplink != null) {
                                        // The code is appended with "?" when the link has no query
                                        // yet, and with "&" otherwise. For example "a/b" becomes
                                        // "a/b?code=X" and "a/b?x=1" becomes "a/b?x=1&code=X".
                                        // This happens only for source "cookingmode" and a
                                        // non-null deeplink.
                                        if (deeplink.contains("?")) {
                                            deeplink += ("&code=" + recipe.getShortCode());
                                        } else {
                                            deeplink += ("?code=" + recipe.getShortCode());
                                        }
                                    }
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // This logs the stored deeplink, not the copy with the code
                                    // appended.
                                    BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.dockedDeeplink, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.dockedImageUrl, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) context).openDeeplink(deeplink, recipe.getRecipeName(), false, navController);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "composition":
                try {
                    CompositionViewHolder holderCom = (CompositionViewHolder) holder;
                    int totalValue = 0;
                    boolean isCarb = false;
                    boolean isProtein = false;
                    boolean isFat = false;
                    int carbValue = 0;
                    int proteinValue = 0;
                    int fatValue = 0;
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
                        // Grams are converted to kcal at 4 per gram of carbohydrate and protein
                        // and 9 per gram of fat. A value that is not a whole number, such as
                        // "12.5", makes parseInt throw, and the whole card is skipped by the outer
                        // catch.
                        carbValue = 4 * Integer.parseInt(recipe.getCarbValue());
                        isCarb = true;
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        proteinValue = 4 * Integer.parseInt(recipe.getProtValue());
                        isProtein = true;
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        fatValue = 9 * Integer.parseInt(recipe.getFatValue());
                        isFat = true;
                    }
                    totalValue = carbValue + proteinValue + fatValue;
                    int carb_percentage = 0;
                    int protein_percentage = 0;
                    int fat_percentage = 0;
                    if (isCarb) {
                        // Integer percentage of total energy. Example: 30 g carbs, 10 g protein
                        // and 10 g fat give 120, 40 and 90 kcal, total 250. That makes carbs
                        // 12000/250 = 48% and protein 4000/250 = 16%. If the total is 0 the
                        // division throws and is caught, and no bar is set.
                        carb_percentage = (100 * carbValue) / totalValue;
                        holderCom.carbsPercentage.setText(carb_percentage + "%");
                        holderCom.carbsProgressBar.setProgress(carb_percentage);

                    }
                    if (isProtein) {
                        protein_percentage = (100 * proteinValue) / totalValue;
                        holderCom.proteinPercentage.setText(protein_percentage + "%");
                        holderCom.proteinProgressBar.setProgress(protein_percentage);
                    }
                    if (isFat) {
                        // Fat takes the remainder, so with all three present the shown values add
                        // up to exactly 100 despite truncation. In the example above fat is 100 -
                        // 64 = 36%. With carbs and protein missing, fat shows 100%.
                        fat_percentage = 100 - (carb_percentage + protein_percentage);
                        holderCom.fatPercentage.setText(fat_percentage + "%");
                        holderCom.fatProgressBar.setProgress(fat_percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "calorie":
                try {
                    CalorieViewHolder heldercal = (CalorieViewHolder) holder;
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                        heldercal.caloriesValue.setText(recipe.getCalValue());
                    } else {
                        heldercal.caloriesValue.setVisibility(View.GONE);
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        heldercal.proteinValue.setText(recipe.getProtValue());
                    } else {
                        heldercal.proteinValue.setVisibility(View.GONE);
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        heldercal.fatValue.setText(recipe.getFatValue());
                    } else {
                        heldercal.fatValue.setVisibility(View.GONE);
                    }
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        heldercal.carbsValue.setText(recipe.getCarbValue());
                    } else {
                        heldercal.carbsValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "cocktailItem":
                CocktailViewHolder holder8 = (CocktailViewHolder) holder;
                try {
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        holder8.strengthCard.setVisibility(View.VISIBLE);
                        // A line break is inserted after each "% ", so "40% ABV" shows "40% " on
                        // one line and "ABV" on the next.
                        holder8.strengthValue.setText(recipe.getCocktailStrength().replace("% ", "% \n"));
                    } else {
                        holder8.strengthValue.setVisibility(View.GONE);
                        holder8.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        holder8.originCard.setVisibility(View.VISIBLE);
                        holder8.originValue.setText(recipe.getCocktailOrigin());
                    } else {
                        holder8.originValue.setVisibility(View.GONE);
                        holder8.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        holder8.potSizeCard.setVisibility(View.VISIBLE);
                        holder8.potSizeValue.setText(recipe.getCocktailpot_size());
                    } else {
                        holder8.potSizeValue.setVisibility(View.GONE);
                        holder8.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        holder8.bakingMethodCard.setVisibility(View.VISIBLE);
                        holder8.bakingMethodValue.setText(recipe.getCocktailbaking_methods());
                    } else {
                        holder8.bakingMethodValue.setVisibility(View.GONE);
                        holder8.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        holder8.dietTypeCard.setVisibility(View.VISIBLE);
                        holder8.dietTypeValue.setText(recipe.getCocktaildiet_type());
                    } else {
                        holder8.dietTypeValue.setVisibility(View.GONE);
                        holder8.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        holder8.difficultyCard.setVisibility(View.VISIBLE);
                        holder8.difficultyValue.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        holder8.difficultyValue.setVisibility(View.GONE);
                        holder8.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // An empty servings value hides only the value view.
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        holder8.servesValue.setText(recipe.getServings().toString());
                    } else {
                        holder8.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getCocktailcooking_temperature().isEmpty()) {
                        holder8.tempLayout.setVisibility(View.VISIBLE);
                        holder8.tempValueText.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        holder8.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        holder8.descriptionText.setText(recipe.getCocktailDescription().toString());
                    } else {
                        // The heading is hidden together with an empty description.
                        holder8.descriptionText.setVisibility(View.GONE);
                        holder8.headingText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // The list is split on commas only, so a space after a comma stays at the
                        // start of the next item ("a, b" gives "a" and " b"). An empty item
                        // between two commas is kept, and trailing empty items are dropped by
                        // String.split.
                        String[] enteredEquips = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> equipList = new ArrayList<>();
                        for (int i = 0; i < enteredEquips.length; i++) {
                            equipList.add(i, enteredEquips[i]);
                        }
                        holder8.cocktailEquips.setLayoutManager(new LinearLayoutManager(context));
                        holder8.cocktailEquips.setNestedScrollingEnabled(false);
                        holder8.cocktailEquips.setAdapter(new EquipmentAdapter(equipList));
                    } else {
                        // Without equipment, both the heading and the list are hidden.
                        holder8.equipHeadingText.setVisibility(View.GONE);
                        holder8.cocktailEquips.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "related":
                CategoryHeaderHolder secondHolder = (CategoryHeaderHolder) holder;
                try {
                    if ((recipes == null || recipes.size() == 0) && relatedEmptyFlag == 0) {
                        relatedEmptyFlag = 1;
                    }

                    // Same pattern as the explore row: the related list gets its adapter once
                    // (busy2), and only with more than two recipes. With fewer, the row is hidden
                    // on the binds before busy2 is set.
                    if (!busy2 && recipes != null && recipes.size() > 2) {
                        secondHolder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        secondHolder.categoryRecyclerView.setNestedScrollingEnabled(false);
                        secondHolder.categoryRecyclerView.setAdapter(new RelatedRecipesAdapter(recipes));
                        busy2 = true;
                    } else if (!busy2) {
                        try {
                            secondHolder.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {

                    try {
                        secondHolder.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    e2.printStackTrace();
                }
                break;
            default:
                break;
        }


    }
}
