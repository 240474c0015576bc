package app.recipedetail;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.w_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import m0.i_2;

import q9.e_2;

import tasty.egg.recipes.offline.R;

/**
 * Adapter for the recipe detail list. The constructor builds the per-ingredient shopping-list
 * state and, when online, starts the collection and favourite fetches.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecipeFragment recipeFragment;
    ArrayList<Recipe> recipes;
    boolean flagM;
    boolean flagN;
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'",Pattern.LITERAL);
    boolean flagL;
    boolean flagO;
    boolean flagK;
    i_2 navController;
    DisplayImageOptions imageOptionsPlain;
    DB_Sqlite_Operations dbOperations;
    private ImageLoader imageLoader;
    Boolean isFork;
    final ArrayList<Integer> collectionIds;
    final ArrayList<String> collectionTitles;
    private int cartCount=0;
    RecyclerView recyclerView;
    private final BaseValues baseValues;
    View headerView;
    public boolean busy=false, isForked;
    boolean flagQ;
    final View rootView;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames= new ArrayList<>();
    boolean done=false;
    final Recipe recipe;
    private final w_2 fragmentManager;
    Activity activity;
    private final CommentsDataSource commentsDataSource;
    /**
     * Filled in the constructor in ingredient order; entry i is true when ingredient i is already
     * in the shopping list for this recipe.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<Boolean>();
    boolean favouriteBusy;
    Boolean inShoppingList = false,allInShoppingList = false;
    boolean flagT = false,flagU = false;
    Context context;
    /**
     * collectionMode 0 means the panel button only closes the sheet. 1 means it first creates a
     * collection named from the edit text.
     */
    int collectionMode = 0,indexX = 0,attrPosition = -1,commentsPosition = -1;
    DisplayImageOptions displayOptions;
    boolean categoriesShown = false;
    private UserComments userComments = null;

    static {
        Pattern.compile("\\*\\*");
    }

    public RecipeDetailAdapter(final Context context, Recipe theRecipe, final ArrayList<Integer> user_collections
            , ArrayList<String> collectionNames, int queryStatus, final BaseValues bv, Boolean isFork2
            , final View root,
                Typeface tfc1, Typeface tfc2, Typeface tfc3, Typeface tfc4,
                Typeface tfc5, w_2 fragmentManager2,
                ImageLoader imageLoader2, View headerView2, RecipeFragment recipeFragment2,
                boolean isForked4, RecyclerView recyclerView2, Activity activity2, Category parentCategory
            , i_2 navController2) {
        new ArrayList<>(2);
        new ArrayList<>(2);
        new ArrayList<>(21);
        this.context = context;
        isFork = isFork2;
        this.collectionIds=user_collections;
        this.collectionTitles=collectionNames;
        baseValues=bv;
        recipe=theRecipe;
        this.rootView=root;
        fragmentManager=fragmentManager2;
        activity=activity2;
        isForked=isForked4;
        recyclerView=recyclerView2;
        try {
            // The context is expected to be MainActivity. Any other context throws here, leaving
            // recipes null and cartCount at 0.
            recipes=((MainActivity)context).recipeList;
            cartCount = ((MainActivity)context).cartCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader=imageLoader2;
        headerView = headerView2;
        recipeFragment=recipeFragment2;
        navController=navController2;
        commentsDataSource=new CommentsDataSource(context);
        // The data source stays open only for the shopping-list checks below and is closed once
        // the checked states are built.
        commentsDataSource.open();
        dbOperations =bv.db_sqlite_operations;

        inShoppingList=commentsDataSource.checkRecipeInShoppingList(
                recipe.getRecipeName());

        int ingredientCount = theRecipe.getIngredientsArrayList().size();

        try {
            String shortCode = theRecipe.getShortCode();
            // With isFork2 set, the original code gets "-fork" appended, e.g. "abc" becomes
            // "abc-fork". Collections store and send this suffixed code. If reading the short code
            // throws, the previous value is kept.
            theRecipe.setShort_code_original(isFork2? shortCode + "-fork":shortCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inShoppingList)
        {
            try {
                boolean otherRecipeDish= false;
                for (int i = 0; i < ingredientCount; i++) {
                    // Single quotes are removed from the ingredient text before the lookup, so
                    // "chef's salt" is matched as "chefs salt".
                    if (commentsDataSource.checkDuplicate(QUOTE_PATTERN.matcher(theRecipe.getIngredientsArrayList().get(i)).replaceAll(""), theRecipe.getRecipeName())) {
                        // Adding at index i works because the list starts empty and grows in loop
                        // order.
                        ingredientChecked.add(i, Boolean.TRUE);
                    } else {
                        ingredientChecked.add(i, Boolean.FALSE);
                        otherRecipeDish = true;
                    }

                }
                // With zero ingredients the loop never finds a missing one, so a recipe that is in
                // the shopping list but has no ingredients still counts as all in the list.
                if (!otherRecipeDish) {allInShoppingList=true;}
            } catch (Exception e) {
                // If a lookup throws, every ingredient is marked unchecked.
                e.printStackTrace();
                for (int i = 0; i < ingredientCount; i++) {
                    ingredientChecked.add(Boolean.FALSE);
                }

            }

        }
        else
        {
            for (int i = 0; i < ingredientCount; i++) {
                ingredientChecked.add(Boolean.FALSE);
            }
        }
        commentsDataSource.close();
        try {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2).build();

            imageOptionsPlain = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both fetches start only when online. Offline, the collections and favourites are not
        // fetched here.
        if (BaseValues.isOnline(context,false)){
            try {
                // The thread pool executor lets both fetch tasks run in parallel rather than one
                // after the other on the default serial executor.
                new FetchCollectionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new FetchFavouritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the recipe code, the added time and every collection name joined by commas, e.g.
     * ["Soups","Quick"] becomes "Soups,Quick". A failure is dropped with no retry. On success a
     * synced record is written only when type_1_0 is 1.
     */
    private void syncCollectionToServer(final Recipe recipe, final ArrayList<String> collectionNames, final String collectionName, final int type_1_0, final String timeStamp) {
        String collectionsList = "";
        try {
            // A null or empty list sends an empty collections value.
            if (collectionNames != null) {
                if (collectionNames.size() > 0) {
                    for (int i = 0; i < collectionNames.size(); i++) {
                        try {
                            if (i != 0)
                                collectionsList += ",";
                            collectionsList += collectionNames.get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            String encodedPath = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
            String url = encodedPath + "?code=" + URLEncoder.encode(recipe.getShort_code_original())
                    + "&added_time=" + URLEncoder.encode(timeStamp) + baseValues.append_UrlParameters()
                    + "&collections=" + URLEncoder.encode(collectionsList);

            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onFailure(int statusCode, e_2[] headers, byte[] response, Throwable error) {
                }

                @Override
                public void onSuccess(int code, e_2[] headers, byte[] response) {
                    try {
                        // only newly added collections are recorded as synced
                        if (type_1_0 == 1){
                            baseValues.db_sqlite_operations_collections.openWritable();
                            baseValues.db_sqlite_operations_collections.insertSyncedCollections(collectionName, recipe.getShort_code_original());
                            baseValues.db_sqlite_operations_collections.close();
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

    /**
     * Uses the plain short code, not the fork-suffixed one. The favourite is written locally only
     * after the server answers with success, so a failed request leaves no local record.
     */
    private void setFavourite(final int status_1_0, final Recipe recipe) {
        String encodedPath = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        String url = encodedPath + "?type=setFavourite" +
                "&page=" + recipe.getShortCode()
                + "&favstatus=" + status_1_0
                + baseValues.append_UrlParameters();

            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int statusCode, e_2[] headers, byte[] response, Throwable error) {
            }

            @Override
            public void onSuccess(int code, e_2[] headers, byte[] response) {
                try {
                    dbOperations.openWritable();
                    dbOperations.insertFavourite(recipe, status_1_0, 1);
                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the views of MainActivity's collection sheet, so the list is cleared and
     * collectionMode reset to 0 on every opening.
     */
    private void showCollectionsPanel( final ArrayList<String> collectionNames) {
        try {
            // Read once when the panel opens. Names created while it is open are not in this list.
            final ArrayList<String> all_collections = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            collectionMode=0;
            final TextView addButton;
            LinearLayout linCollections;
            linCollections = (LinearLayout)((MainActivity)context).collectionSheet.findViewById(R.id.linCollections);
            try {
                linCollections.removeAllViews();
            }catch(Exception e){e.printStackTrace();}
            final CardView moreCardView;
            try {
                imageLoader.displayImage(recipe.getImgUrl(),(ImageView)((MainActivity)context).collectionSheet.findViewById(R.id.newCollectionImageView));
            }catch(Exception e){e.printStackTrace();}

            addButton = (TextView)((MainActivity)context).collectionSheet.findViewById(R.id.moreButton);

            TextView labelView = (TextView)((MainActivity)context).collectionSheet.findViewById(R.id.catHeading);
            moreCardView=(CardView)((MainActivity)context).collectionSheet.findViewById(R.id.moreCardView);
            try {
                // Colour index 3 marks the cancel state and index 0 the create state. If the array
                // is too short the colour stays unchanged.
                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
            }catch (Exception e){e.printStackTrace();}
            final EditText newCollectionEdit = ((EditText)((MainActivity)context).collectionSheet.findViewById(R.id.newCollectionEdittext));
            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            }catch(Exception e){e.printStackTrace();}
            LayoutInflater inflater = LayoutInflater.from(context);

                moreCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        try {
                                // A collection is created only in mode 1. In either mode the sheet
                                // is hidden afterwards.
                                if (collectionMode == 1) {
                                    Collection collection = new Collection();
                                    collection.setName(newCollectionEdit.getText().toString());
                                    // One timestamp is used for both the local insert and the
                                    // server sync, so both record the same added time.
                                    String  timeStamp = String.valueOf(System.currentTimeMillis());
                                    baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(),recipe.getRecipeName(), timeStamp);
                                    // The name goes into the adapter's own list, not the
                                    // parameter, and that whole list is sent with the sync.
                                    RecipeDetailAdapter.this.collectionNames.add(collection.getName());
                                    syncCollectionToServer(recipe, RecipeDetailAdapter.this.collectionNames, collection.getName(), 1, timeStamp);
                                }
                            ((MainActivity) context).setCollectionSheetHidden(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            newCollectionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Empty text or an existing name keeps cancel mode. The lower-case check
                    // matches typed "Soups" against an existing "soups", but typed "soups" does
                    // not match an existing "Soups".
                    if (s.toString().isEmpty() || all_collections.contains(s.toString())
                            || all_collections.contains(s.toString().toLowerCase())) {
                        try {
                            addButton.setText(R.string.cancel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionMode=0;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                        }catch (Exception e){e.printStackTrace();}

                    } else {
                        try {
                            addButton.setText(R.string.done_label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            collectionMode=1;
                            moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                        }catch (Exception e){e.printStackTrace();}
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });((MainActivity)context).setCollectionSheetHidden(false);

            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                @Override
                public void onFocusChange(View v, boolean hasFocus){
                    // Posting defers the keyboard request until the focus change has been handled.
                    // It runs on both gaining and losing focus.
                    newCollectionEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(newCollectionEdit, InputMethodManager.SHOW_IMPLICIT);
                            }catch(Exception e){e.printStackTrace();}
                        }
                    });
                }
            });
            try {
                newCollectionEdit.requestFocus();
            }catch(Exception e){e.printStackTrace();}

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a wearable notification with a title card, one page per step and a final share page.
     */
    private void shareToWatch() {
        try {
            String recipeImgUrl = recipe.getThumb_url();
            ArrayList<String> steps = recipe.getDirectionsArrayList();

            NotificationCompat.Builder wearableExtender =
                    new NotificationCompat.Builder(context,"Others")
                            .x(R.drawable.ic_stat_notification_bar_icon_coobook)
                            .l(recipe.getRecipeName())
                            .k("Swipe to read directions on watch");
            try {
                // The large icon is set only when the image is already in the memory cache. An
                // empty result makes get(0) throw, and the notification is built without the icon.
                Bitmap bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipeImgUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
                wearableExtender.setLargeIcon(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Notification> pages = new ArrayList<Notification>();
            // One page per direction step, e.g. 3 steps give "Step 1 of 3" to "Step 3 of 3". The
            // share page is added after them.
            for (int i = 0; i < steps.size(); i++) {
                NotificationCompat.c_2 nobuilder =
                        new NotificationCompat.c_2();
                nobuilder.i("Step " + (i + 1) + " of " + steps.size())
                        .h(steps.get(i));

                pages.add(new NotificationCompat.Builder(context,"Others")
                        .setStyle(nobuilder).b());
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT
                    ,"#cookbook https://share.example/recipes #thecookbk");
            PendingIntent dummyIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_ONE_SHOT alone.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dummyIntent = PendingIntent.getActivity(context,0, new Intent(),PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT);

            } else {
                dummyIntent = PendingIntent.getActivity(context,0, new Intent(),PendingIntent.FLAG_ONE_SHOT);
            }

            pages.add(new NotificationCompat.Builder(context,"Others")
                    .addAction(
                            R.drawable.share_middle,
                            "share",
                            dummyIntent)
                    .b());

            Notification twoPageNotification =
                    wearableExtender.extend(new NotificationCompat.WearableExtender().addPages(pages)).b();
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            // The fixed id 1 means a new share replaces the previous watch notification.
            notificationManager.notify(1, twoPageNotification);
            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).Q();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
