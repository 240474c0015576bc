package app.recipedetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import m0.i_2;
import m0.r_2;
import org.json.JSONObject;

import q9.e_2;

import tasty.egg.recipes.offline.R;

/**
 * Adapter for the recipe detail list. It also holds nested adapters and tasks that share its
 * recipe, context, navigation and data sources.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compiled once with LITERAL, so the apostrophe is matched as plain text. Used to strip
     * apostrophes from shopping-list entries, e.g. "baker's yeast" becomes "bakers yeast".
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    private int lastPosition = 0;
    public boolean busy = false;
    ArrayList<Boolean> ingredientChecked;
    Boolean inShoppingList;
    boolean expanded;
    boolean loaded;
    int viewWidth;
    int viewHeight;
    Context context;
    final ArrayList<String> labels;
    private final BaseValues baseValues;
    final Recipe recipe;
    private final FragmentManager fragmentManager;
    Activity activity;
    private ImageLoader imageLoader;
    i_2 navController;
    private final CommentsDataSource commentsDataSource;
    DB_Sqlite_Operations dbOperations;
    DisplayImageOptions displayOptions;

    /**
     * Several views are looked up here, but only the heading, the layout and the inner list are
     * kept as fields.
     */
    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
        public TextView heading;

        public RelativeLayout categoryLayout;

        public RecyclerView categoryRecyclerView;
        public CategoryHeaderHolder(View v) {
            super(v);
            heading = (TextView) v.findViewById(R.id.catHeading);
            categoryLayout = (RelativeLayout) v.findViewById(R.id.catRelLayout);
            RelativeLayout cat_rel2 = (RelativeLayout) v.findViewById(R.id.cat_rel2);
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lin_cards_container);

            CardView mCardView = (CardView) v.findViewById(R.id.moreCardView);
            categoryRecyclerView = (RecyclerView) v.findViewById(R.id.catlist_recycleView);
        }
    }
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    public class RelatedCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Category> categories;

        public RelatedCategoryAdapter(ArrayList<Category> parcelables) {

            this.categories = parcelables;
        }

        @Override
        public int getItemCount() {
            // A null categories list throws here and is caught, so the inner list shows zero items
            // instead of crashing.
            try {
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so RecyclerView only reuses a holder for the
            // same position. This means the GONE image state set in bind cannot carry over to
            // another category.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // The holder always comes from onCreateViewHolder below. The card is made visible
                // on every bind.
                final CategoryCardHolder vHolder = (CategoryCardHolder) holder;

                vHolder.favouriteLayout.setVisibility(View.VISIBLE);

                try {
                    // A null or empty image URL hides the image. Any other URL is handed to the
                    // image loader.
                    if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty()) {
                        vHolder.image.setVisibility(View.GONE);
                    } else {
                        imageLoader.displayImage(categories.get(position).getImgUrl(), vHolder.image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    vHolder.countLabel.setText(categories.get(position).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                vHolder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A dbname containing this host goes through the activity instead of
                            // the grid screen. Every other category opens the grid, either way
                            // carrying the same "category" and "type" arguments.
                            if (categories.get(position).getDbname().contains("recipesite.example")) {
                                ((MainActivity) context).G0(
                                        categories.get(position).getDbname(), categories.get(position).getName(), false, navController);
                            } else {


                                // The flag picks the navigation route: the nav destination with a
                                // fade, or a manual fragment transaction with a slide.
                                if (BaseValues.newTransition) {
                                    Bundle args = new Bundle();
                                    Category category = categories.get(position);
                                    Log.d("itemcat", "mcategory: " + category.getDbname());
                                    Log.d("itemcat", "mcategory: " + category.getName());
                                    args.putSerializable("category", category);
                                    args.putString("type", "category");
                                    navController.J(R.id.gridFragmentDestination, args, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());

                                } else {

                                    try {
                                        FragmentManager fragmentManager = RecipeDetailAdapter.this.fragmentManager;

                                        FragmentTransaction fragmentTransaction = fragmentManager.p();

                                        Fragment fragment = new GridFragment();

                                        // Animations are set in their own try, so a failure there
                                        // still lets the transaction go ahead.
                                        try {
                                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                    android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Bundle bundle = new Bundle();
                                        Category parcelable = categories.get(position);
                                        bundle.putSerializable("category", parcelable);
                                        bundle.putString("type", "category");

                                        fragment.setArguments(bundle);

                                        fragmentTransaction.r(R.id.frame_container, fragment);
                                        fragmentTransaction.h(parcelable.getName());

                                        try {

                                            // Analytics is isolated so a logging failure cannot
                                            // stop the commit that follows.
                                            BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        fragmentTransaction.i();

                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryCardHolder vh = null;
            try {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_explore, parent, false);
                vh = new CategoryCardHolder(v1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return vh;
        }

        class CategoryCardHolder extends RecyclerView.ViewHolder {
            final TextView countLabel;
            final ImageView image;
            final CardView favouriteLayout;

            public CategoryCardHolder(View itemView) {
                super(itemView);
                countLabel = (TextView) itemView.findViewById(R.id.recipe_count_label);
                image = (ImageView) itemView.findViewById(R.id.recipe_img);
                favouriteLayout = (CardView) itemView.findViewById(R.id.favourite_button_layout);
            }
        }
    }

    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
            // The size is read immediately, so a null list throws in the constructor.
            Log.d("equipments", equipments.size() + " is total  size");
            this.equipments = equipments;
        }

        @Override
        public int getItemCount() {
            return equipments.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EquipmentHolder vHolder = (EquipmentHolder) holder;

            vHolder.equipmentText.setText(equipments.get(position));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EquipmentHolder vh = null;
            try {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_equip_content, parent, false);
                vh = new EquipmentHolder(v1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vh;
        }

        class EquipmentHolder extends RecyclerView.ViewHolder {
            final TextView equipmentText;

            public EquipmentHolder(View itemView) {
                super(itemView);

                equipmentText = (TextView) itemView.findViewById(R.id.cocktailEquipText);
            }
        }
    }

    /**
     * The action string controls the steps. Only "save1" tries to embed the recipe image. After a
     * successful save, only "print" prints and only "save" shows the open-file dialog. Any other
     * action just writes the PDF.
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        String action;
        boolean success = false;
        PdfDocument document;

        public PdfExportTask(String save1) {
            action = save1;
        }

        @Override
        protected void onPreExecute() {
            // This method is called before the task is executed on the background thread
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This method runs on a background thread
            Bitmap bitmap = null;
            try {
                if (action.equals("save1")) {
                    try {
                        // The image comes only from the memory cache. Nothing is downloaded here.
                        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), memoryCache);
                        // If no bitmap is cached for the URL, get(0) throws and is caught, so
                        // bitmap stays null when passed on. If several sizes are cached, the first
                        // one found is used.
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                document = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), "http://recipesite.example/recipe/" + recipe.getShortCode(), bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                // success stays false when no document is built or the save throws, so
                // onPostExecute then does nothing.
                if (document != null) {
                    success = savePdf(recipe.getRecipeName(), document);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (success) {
                    // Runs on the UI thread, after doInBackground has finished.
                    if (action.equals("print")) {
                        printRecipe(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        showOpenFileDialog();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog list of ingredients. Tapping a row closes the dialog and opens the converter page for
     * that ingredient.
     */
    public class ConverterAdapter extends ArrayAdapter<String> {
        final int count;
        ArrayList<String> items;
        Dialog dialog;

        public ConverterAdapter(Context context, int textViewResourceId,
                                ArrayList<String> objects, int count, Dialog dialog) {
            super(context, textViewResourceId, objects);
            this.count = count;
            items = objects;
            this.dialog = dialog;
        }

        /**
         * The row count comes from the constructor, not from the list. If count exceeds
         * items.size(), items.get throws inside the try and the row is returned unfilled.
         */
        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = new View(context);
            // A fresh row is inflated on every call, so convertView is never reused.
            row = inflater.inflate(R.layout.converter_text_layout, null);

            try {
                final String item = items.get(position);

                TextView textView = (TextView) row.findViewById(R.id.ingretextPOP);

                try {
                    row.findViewById(R.id.imagePlus).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textView.setText(item);


                // Even positions (0, 2, 4 …) get a light grey background, giving alternating
                // stripes.
                if (position % 2 == 0) {
                    row.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }

                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The dialog is closed first and in its own try, so navigation still
                            // runs if cancelling fails.
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (BaseValues.newTransition) {
                                Bundle args = new Bundle();
                                // The ingredient is URL-encoded as UTF-8 before it is appended.
                                // For example, "1 cup milk" becomes "1+cup+milk", so spaces and
                                // "&" cannot break the query. The recipe code and the shared URL
                                // parameters follow it.
                                args.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    if (BaseValues.debugging) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                args.putString("title", context.getString(R.string.convert));
                                navController.J(R.id.webViewFragmentDestination, args, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                            } else {
                                Fragment fragment = new WebViewFragment();

                                Bundle bundle = new Bundle();

                                // Same URL as the newTransition branch, so both routes open the
                                // same page.
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    if (BaseValues.debugging) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bundle.putString("title", context.getString(R.string.convert));

                                fragment.setArguments(bundle);

                                FragmentTransaction fragmentTransaction = fragmentManager.p();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);

                                // The fragment is tagged "Convert" and the back-stack entry uses
                                // the same name.
                                fragmentTransaction.s(R.id.frame_container, fragment, "Convert");
                                fragmentTransaction.h("Convert");
                                fragmentTransaction.i();

                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }

                            // Set only when navigation did not throw.
                            busy = true;

                            try {

                                BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Asks the server to rescale the ingredients by adjustment. The local database and the
     * shopping list are then updated from the result.
     */
    public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {

        int adjustment;
        boolean servingsUpdated = false;

        public ServingsUpdateTask(int adjust) {
            adjustment = adjust;
        }

        @Override
        protected void onPreExecute() {
            try {
                ((MainActivity) context).X0(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The adjustment and the recipe code go into the query string. servingsUpdated is
                // set only in onSuccess, so a failure leaves it false and the failure message is
                // shown.
                baseValues.get_syncObj().get(new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT)) + "&adjust=" + adjustment + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, e_2[] arg1, byte[] arg2, Throwable arg3) {


                    }

                    @Override
                    public void onSuccess(int arg0, e_2[] arg1, byte[] arg2) {

                        try {


                            // The body is decoded with the platform default charset. It must be a
                            // JSON object with a string "ingredients". If that key is missing, the
                            // exception is caught and the flag stays false.
                            String result = new String(arg2);

                            JSONObject jsonObject = new JSONObject(result);

                            String ingredients = jsonObject.getString("ingredients");

                            // The flag takes its value from what the recipe reports after applying
                            // the new ingredients.
                            servingsUpdated = recipe.setNewIngredientsServing(ingredients, adjustment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                String message = context.getString(R.string.serves_changed);
                try {
                    if (servingsUpdated) {
                        // Shopping-list membership is checked before the database write, and both
                        // use the recipe's updated values.
                        commentsDataSource.open();
                        inShoppingList = commentsDataSource
                                .checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();

                        try {
                            // The new ingredients and servings are stored under the short code. A
                            // failure here is caught, so the shopping-list refresh below still
                            // runs.
                            baseValues.db_sqlite_operations.openWritable();
                            baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
                            baseValues.db_sqlite_operations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (inShoppingList) {
                            try {
                                message = message + " , " + context.getString(R.string.shoplist_updated);
                                commentsDataSource.open();
                                try {
                                    // Old entries for this recipe are removed before re-adding.
                                    // Without this step, the scaled ingredients would sit next to
                                    // the old ones as duplicates.
                                    commentsDataSource.deleteAllComments(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int i = 0;
                                for (String item : recipe.getIngredientsArrayList()) {

                                    // ingredientChecked is indexed in step with the ingredient
                                    // list. It needs one entry per ingredient, in the same order.
                                    // Only checked ingredients are put back on the list.
                                    if (ingredientChecked.get(i)) {
                                        commentsDataSource.createComment(APOSTROPHE.matcher(item).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                    }
                                    i++;
                                }
                                commentsDataSource.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((MainActivity) context).X0(message, false, null, "", "");

                    } else {
                        ((MainActivity) context).X0("Sorry, Failed to update servings", false, null, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebinds the list so the scaled ingredients show. This also runs after a failed
                // update.
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
