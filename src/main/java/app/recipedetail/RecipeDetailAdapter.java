/*
 * Renders one recipe as a RecyclerView list whose rows are picked by string keys in rowKeys. Each
 * position is its own view type, so onCreateViewHolder reads the key at that index to inflate a
 * holder, and onBindViewHolder switches on the same key to fill it. The constructor loads
 * per-ingredient shopping-list flags and, when online, starts CommentsTask and AttributesTask,
 * which later refresh the comments and info rows. Buttons drive favourites, collections, sharing
 * and the shopping list through MainActivity's sheets, local stores and server calls. Exporting
 * runs PdfExportTask, createRecipePdf and savePdf, then printRecipe or the open-file dialog, and
 * nested adapters draw the related, category, equipment and converter lists.
 */
package app.recipedetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import cz.msebera.android.httpclient.Header;

import dialogs.PremiumDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tasty.egg.recipes.offline.R;

// Adapter for the recipe detail page; each row's view type is looked up as a string in rowKeys.
// Adapter for the recipe detail list: printing a recipe's PDF, the background tasks that
// fetch comments and attributes, and the view holders of the list.
/**
 * Adapter for the recipe detail list. The constructor builds the per-ingredient shopping-list
 * state and, when online, starts the comments and attributes fetches.
 * This adapter also builds and saves the recipe PDF, shares the recipe and opens the ingredient
 * and watch dialogs. Item count comes from rowKeys.
 * Adapter for the recipe detail screen. Each row is chosen by a string key in rowKeys,
 * and nearly all rows bind to the single recipe field. Several buttons act only on their second
 * listener entry; a flag on the adapter carries the first entry.
 * Adapter for the recipe detail screen. It holds the recipe, its related recipes and the state
 * shared with the nested RelatedRecipesAdapter, which reads relatedOffset, imageLoader, recipes,
 * recipeFragment, navController, fragmentManager and context from this instance.
 * Adapter for the recipe detail list. It also holds nested adapters and tasks that share its
 * recipe, context, navigation and data sources.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by the native-ad row for the docked image, link and source, and by
     * RelatedRecipesAdapter for the popInAdData it attaches to the next recipe it opens.
     */
    RecipeFragment recipeFragment;
    /**
     * MainActivity's recipeList, copied in the constructor and left null when the context is not
     * MainActivity. It feeds the related strip and the RelatedTitle row, and ServingsUpdateTask
     * rescales the entry that shares this recipe's short code.
     */
    ArrayList<Recipe> recipes;
    boolean flagM;
    boolean flagN;
    boolean flagL;
    boolean flagO;
    boolean flagK;
    /**
     * Used for every navigation while BaseValues.newTransition is set; otherwise the same screens
     * open through fragmentManager transactions into R.id.frame_container.
     */
    NavController navController;
    /**
     * Same caching and 800 ms fade as displayOptions, but with no placeholder images, so the
     * native-ad image view stays empty until its picture arrives.
     */
    DisplayImageOptions imageOptionsPlain;
    /**
     * Favourites database taken from baseValues. Each user opens it just before its calls and
     * closes it afterwards.
     */
    DB_Sqlite_Operations dbOperations;
    /**
     * May arrive null; onBindViewHolder then swaps in ImageLoader.getInstance() before any row
     * draws an image.
     */
    private ImageLoader imageLoader;
    Boolean isFork;
    /**
     * Item index for each position, parallel to rowKeys. On ingredient rows it indexes
     * the recipe's ingredient list.
     */
    final ArrayList<Integer> rowItemIndexes;
    /**
     * One key per row. Its size is the item count, and onCreateViewHolder turns a view type back
     * into a key through this list, so the order of keys decides which layout each position gets.
     */
    final ArrayList<String> rowKeys;
    /**
     * Copied from MainActivity in the constructor and read by RelatedRecipesAdapter as the first
     * related entry to show. It stays 0 when that copy fails.
     */
    private int relatedOffset=0;
    RecyclerView recyclerView;
    private final BaseValues baseValues;
    View headerView;
    /**
     * busy is only ever set, by a tap in the converter list. isForked makes the favourite and
     * meal-plan buttons open PremiumDialog instead of acting.
     */
    public boolean busy=false, isForked;
    boolean flagQ;
    final View rootView;
    /**
     * Every collection, as read when the favourite sheet is built. The card listeners index it by
     * the card's position in the strip.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    /**
     * Names of the collections that hold this recipe. The favourite sheet reloads it from the
     * store, its card taps add and remove names, and showCollectionsPanel appends a new
     * collection's name, so the full list sent by syncCollectionToServer matches the ticks shown.
     */
    ArrayList<String> collectionNames= new ArrayList<>();
    /**
     * When set, the fetch tasks no longer refresh their rows
     */
    boolean done=false;
    /**
     * Every row binds to this object, and it is changed in place. The constructor sets its
     * original short code, the header may swap its image URL for the thumbnail, AttributesTask
     * stores its info JSON and ServingsUpdateTask rewrites its ingredients.
     */
    final Recipe recipe;
    private final FragmentManager fragmentManager;
    Activity activity;
    /**
     * Shopping-list store. It is closed when the constructor ends, and every later user opens it,
     * runs its calls and closes it again.
     */
    private final CommentsDataSource commentsDataSource;
    /**
     * Filled in the constructor in ingredient order; entry i is true when ingredient i is already
     * in the shopping list for this recipe.
     * One flag per ingredient, in the same order as getIngredientsArrayList. True while that
     * ingredient is in the shopping list.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<Boolean>();
    /**
     * Shared by the header's favourite and converter buttons: whichever of the two is tapped sets
     * it, and that button's replayed click clears it.
     */
    boolean favouriteBusy;
    /**
     * inShoppingList says whether this recipe has entries in the shopping list at all.
     * allInShoppingList, true once every ingredient is stored, picks the label, icon and listener
     * of the shopping button in the options row.
     */
    Boolean inShoppingList = false,allInShoppingList = false;
    boolean flagT = false,flagU = false;
    /**
     * Expected to be MainActivity. Many handlers cast it to reach the sheets, login, deep links
     * and analytics, and a ClassCastException there is caught and only logged.
     */
    Context context;
    /**
     * collectionMode 0 means the panel button only closes the sheet. 1 means it first creates a
     * collection named from the edit text.
     * Adapter positions of the comments and attributes rows; the tasks refresh whichever row these
     * hold when they finish.
     */
    int collectionMode = 0,indexX = 0,attrPosition = -1,commentsPosition = -1;
    /**
     * Header image options: cache on disk and in memory, clear the view before loading, show the
     * default recipe drawable while loading or when the URI is empty or fails, and fade in over
     * 800 ms.
     */
    DisplayImageOptions displayOptions;
    boolean categoriesShown = false;
    /**
     * Comments fetched for the recipe
     */
    private UserComments userComments = null;
    boolean flagged;
    /**
     * Literal single-quote pattern. The constructor's shopping-list check, the single-ingredient tap
     * and the add-all and remove-all shopping list paths use it to strip apostrophes from ingredient
     * text.
     * Compiled once with LITERAL, so the apostrophe is matched as plain text. Used to strip
     * apostrophes from shopping-list entries, e.g. "baker's yeast" becomes "bakers yeast".
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    /**
     * The ...TapPending flags and favouriteBusy run the two-step tap: each is set on the first
     * entry and cleared when the action runs. relatedShown and categoriesShown make the related and
     * explore rows set their adapters only once.
     */
    boolean shareTapPending, wearTapPending, shoppingTapPending, printTapPending, mealPlanTapPending, extraTapPending, directionsTitleShown, relatedShown;
    int relatedEmptyFlag;
    boolean flag;
    int currentIndex;
    private int lastPosition = 0;
    boolean expanded;
    boolean loaded;
    int viewWidth;
    int viewHeight;

    /**
     * Stores the screen's shared objects, copies MainActivity's related list and offset, sets the
     * recipe's original short code, fills ingredientChecked from the shopping list, builds the two
     * image option sets and, when online, starts both fetch tasks. Every step sits in its own try,
     * so a failing step is logged and the rest still runs.
     */
    public RecipeDetailAdapter(final Context context, Recipe recipe, final ArrayList<Integer> rowItemIndexes
            , ArrayList<String> rowKeys, int queryStatus, final BaseValues baseValues, Boolean isFork
            , final View rootView,
                Typeface tfc1, Typeface tfc2, Typeface tfc3, Typeface tfc4,
                Typeface tfc5, FragmentManager fragmentManager,
                ImageLoader imageLoader, View headerView, RecipeFragment recipeFragment,
                boolean isForked, RecyclerView recyclerView, Activity activity, Category parentCategory
            , NavController navController) {
        this.context = context;
        this.isFork = isFork;
        this.rowItemIndexes=rowItemIndexes;
        this.rowKeys=rowKeys;
        this.baseValues=baseValues;
        this.recipe=recipe;
        this.rootView=rootView;
        this.fragmentManager=fragmentManager;
        this.activity=activity;
        this.isForked=isForked;
        this.recyclerView=recyclerView;
        try {
            // The context is expected to be MainActivity. Any other context throws here, leaving
            // recipes null and relatedOffset at 0.
            recipes=((MainActivity)context).recipeList;
            relatedOffset = ((MainActivity)context).relatedOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.imageLoader=imageLoader;
        this.headerView = headerView;
        this.recipeFragment=recipeFragment;
        this.navController=navController;
        // Opened here only for the shopping-list reads below, and closed again once
        // ingredientChecked is complete.
        commentsDataSource=new CommentsDataSource(context);
        commentsDataSource.open();
        dbOperations =baseValues.db_sqlite_operations;

        // When this is false no per-ingredient lookups run, and every flag starts false.
        inShoppingList=commentsDataSource.checkRecipeInShoppingList(
                recipe.getRecipeName());

        // Fixes the length of ingredientChecked: each branch below adds exactly this many entries,
        // so the flags line up by index with getIngredientsArrayList.
        int ingredientCount = recipe.getIngredientsArrayList().size();

        try {
            String shortCode = recipe.getShortCode();
            // With isFork set, the original code gets "-fork" appended, e.g. "abc" becomes
            // "abc-fork". Collections store and send this suffixed code. If reading the short code
            // throws, the previous value is kept.
            recipe.setShort_code_original(isFork? shortCode + "-fork":shortCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, three ingredients with the first two stored give [TRUE, TRUE, FALSE] and
        // leave allInShoppingList false; all three stored make it true.
        if (inShoppingList)
        {
            try {
                boolean ingredientMissing= false;
                for (int i = 0; i < ingredientCount; i++) {
                    // Each lookup uses the apostrophe-free text, the same form in which entries
                    // are written, together with the recipe name.
                    if (commentsDataSource.checkDuplicate(APOSTROPHE.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        // Inserting at i simply appends, since the list holds exactly i entries at
                        // this point.
                        ingredientChecked.add(i, Boolean.TRUE);
                    } else {
                        ingredientChecked.add(i, Boolean.FALSE);
                        ingredientMissing = true;
                    }

                }
                // With no ingredients the loop does not run, so a recipe found in the shopping
                // list then counts as fully added.
                if (!ingredientMissing) {allInShoppingList=true;}
            } catch (Exception e) {
                // A lookup that fails part-way leaves a partial list, so it is rebuilt as all
                // false and its length still equals ingredientCount.
                e.printStackTrace();
                ingredientChecked.clear();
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
        // Closed before the constructor returns; every bind-time handler reopens it for its own
        // calls.
        commentsDataSource.close();
        try {
            // FadeInBitmapDisplayer(800, true, false, false) fades in only images that come from
            // the network, not those served from the disk or memory cache.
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
        // Both fetches start only when online. Offline, the comments and attributes are not
        // fetched here.
        if (BaseValues.isOnline(context,false)){
            try {
                // THREAD_POOL_EXECUTOR lets the two tasks run side by side instead of queuing on
                // AsyncTask's serial default executor. Each start has its own try, so a failure to
                // start one does not stop the other.
                new CommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                new AttributesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the recipe's current collection membership to the server. The names are joined with
     * commas, e.g. ["Dinner", "Quick"] gives "Dinner,Quick", while null or an empty list sends an
     * empty value, which the unfavourite path relies on. The request runs asynchronously, so this
     * method returns at once, and failures and retries are ignored.
     */
    private void syncCollectionToServer(final Recipe recipe, final ArrayList<String> collectionNames, final String collectionName, final int type_1_0, final String timeStamp) {
        String collectionsList = "";
        try {
            if (collectionNames != null) {
                if (collectionNames.size() > 0) {
                    for (int i = 0; i < collectionNames.size(); i++) {
                        try {
                            // A comma goes before every name but the first, so a single name is
                            // sent with no comma.
                            if (i != 0)
                                collectionsList += ",";
                            collectionsList += collectionNames.get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The server address is decoded from the Base64 literal at call time, and the query
            // parameters are appended to it.
            String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT));
            // The original code, timestamp and joined names are URL-encoded; the shared parameters
            // from append_UrlParameters are inserted as they come.
            String url = baseUrl + "?code=" + URLEncoder.encode(recipe.getShort_code_original())
                    + "&added_time=" + URLEncoder.encode(timeStamp) + baseValues.append_UrlParameters()
                    + "&collections=" + URLEncoder.encode(collectionsList);

            // Asynchronous client from baseValues: the handler methods run when the request ends,
            // after this method has returned.
            baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                }

                @Override
                public void onSuccess(int code, Header[] headers, byte[] response) {
                    try {
                        // only newly added collections are recorded as synced
                        if (type_1_0 == 1){
                            // The collections store is opened writable just for this insert and
                            // closed again right after.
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
     * Sends the favourite status, 1 to set or 0 to clear, keyed by the recipe's short code rather
     * than the original code used for collections. Both favourite taps write the local row with
     * last argument 0 before calling this; a successful response writes it again with last
     * argument 1, and a failure leaves the first row as it is.
     */
    private void setFavourite(final int status_1_0, final Recipe recipe) {
        String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
        String url = baseUrl + "?type=setFavourite" +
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
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] response) {
                try {
                    // The favourites database is opened and closed around this one write, apart
                    // from the connection the tap handler holds.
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
     * Opens MainActivity's collection sheet for naming a new collection. A text watcher compares
     * the typed name with every stored collection and switches collectionMode: empty or taken
     * names keep the button as cancel in chip colour 3, any other name turns it into done in chip
     * colour 0. Tapping the button either only hides the sheet or first creates the collection
     * holding this recipe and syncs it.
     */
    private void showCollectionsPanel( final ArrayList<String> collectionNames) {
        try {
            // Read once per opening, so the duplicate check uses the names stored when the sheet
            // opened.
            final ArrayList<String> all_collections = baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // Reset on every opening, so the button starts as close-only until the watcher sees a
            // new name.
            collectionMode=0;
            final TextView addButton;
            LinearLayout linCollections;
            linCollections = ((MainActivity)context).collectionSheet.findViewById(R.id.linCollections);
            try {
                // Clears any cards a previous opening left in the sheet.
                linCollections.removeAllViews();
            }catch(Exception e){e.printStackTrace();}
            final CardView moreCardView;
            try {
                imageLoader.displayImage(recipe.getImgUrl(),(ImageView)((MainActivity)context).collectionSheet.findViewById(R.id.newCollectionImageView));
            }catch(Exception e){e.printStackTrace();}

            addButton = ((MainActivity)context).collectionSheet.findViewById(R.id.moreButton);

            moreCardView=((MainActivity)context).collectionSheet.findViewById(R.id.moreCardView);
            try {
                // Chip colour index 3 marks the close-only state; index 0 marks create.
                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
            }catch (Exception e){e.printStackTrace();}
            final EditText newCollectionEdit = ((MainActivity)context).collectionSheet.findViewById(R.id.newCollectionEdittext);
            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            }catch(Exception e){e.printStackTrace();}

                moreCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        try {
                                // In create mode the collection is stored with this recipe's
                                // image, original code and name, its name is added to the
                                // adapter's collectionNames, and the sync runs with type 1 and the
                                // same timestamp. RecipeDetailAdapter.this is spelled out because
                                // the parameter of the same name shadows the field.
                                if (collectionMode == 1) {
                                    Collection collection = new Collection();
                                    collection.setName(newCollectionEdit.getText().toString());
                                    // Milliseconds since the epoch as text, shared by the local
                                    // row and the sync's added_time.
                                    String  timeStamp = String.valueOf(System.currentTimeMillis());
                                    baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(),recipe.getRecipeName(), timeStamp);
                                    RecipeDetailAdapter.this.collectionNames.add(collection.getName());
                                    syncCollectionToServer(recipe, RecipeDetailAdapter.this.collectionNames, collection.getName(), 1, timeStamp);
                                }
                            ((MainActivity) context).setCollectionSheetHidden(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            // The sheet's field outlives each opening, so the watcher of the previous opening is
            // removed before this one is added; the field's tag holds it.
            newCollectionEdit.removeTextChangedListener((TextWatcher) newCollectionEdit.getTag());
            newCollectionEdit.setTag(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // For example, with "dinner" stored, typing "Dinner" matches through
                    // toLowerCase and keeps mode 0, while "Dinner 2" switches to mode 1. Text is
                    // compared as typed, with no trimming.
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
            });
            // The watcher is added through the tag so the next opening can find and remove it;
            // only then is the sheet shown.
            newCollectionEdit.addTextChangedListener((TextWatcher) newCollectionEdit.getTag());((MainActivity)context).setCollectionSheetHidden(false);

            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

                @Override
                public void onFocusChange(View v, boolean hasFocus){
                    // Posting the call runs it after the focus change has been handled, when the
                    // field can take the keyboard.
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
                // Focusing the field fires the listener above, which raises the keyboard.
                newCollectionEdit.requestFocus();
            }catch(Exception e){e.printStackTrace();}

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts a notification for a paired wearable: a title card, one page per direction step and a
     * last page with a share action. It uses notification id 1, so a later call replaces the
     * earlier one, and channel "Others", which on Android 8 and later must exist for anything to
     * appear. Any failure is logged and the confirming snackbar is then not shown.
     */
    private void shareToWatch() {
        try {
            String recipeImgUrl = recipe.getThumb_url();
            ArrayList<String> steps = recipe.getDirectionsArrayList();

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context,"Others")
                            .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                            .setContentTitle(recipe.getRecipeName())
                            .setContentText("Swipe to read directions on watch");
            try {
                // Uses the first bitmap cached in memory for the thumbnail URL. When none is
                // cached, get(0) throws and the notification goes out without a large icon.
                Bitmap bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipeImgUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
                notificationBuilder.setLargeIcon(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Notification> pages = new ArrayList<Notification>();
            // For example, three steps give pages titled "Step 1 of 3" to "Step 3 of 3", then the
            // share page: four pages in all.
            for (int i = 0; i < steps.size(); i++) {
                NotificationCompat.BigTextStyle stepStyle =
                        new NotificationCompat.BigTextStyle();
                stepStyle.setBigContentTitle("Step " + (i + 1) + " of " + steps.size())
                        .bigText(steps.get(i));

                pages.add(new NotificationCompat.Builder(context,"Others")
                        .setStyle(stepStyle).build());
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sendIntent.setType("text/plain");
            // The shared text is fixed: a hashtag line with a link, not this recipe's name or
            // address.
            sendIntent.putExtra(Intent.EXTRA_TEXT
                    ,"#cookbook https://share.example/recipes #thecookbk");
            PendingIntent shareIntent;
            // FLAG_IMMUTABLE exists only from Android 6 on, hence the version check; FLAG_ONE_SHOT
            // lets the pending intent fire once.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareIntent = PendingIntent.getActivity(context,0, sendIntent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT);

            } else {
                shareIntent = PendingIntent.getActivity(context,0, sendIntent,PendingIntent.FLAG_ONE_SHOT);
            }

            pages.add(new NotificationCompat.Builder(context,"Others")
                    .addAction(
                            R.drawable.share_middle,
                            "share",
                            shareIntent)
                    .build());

            // The step and share pages are attached through WearableExtender, which carries them
            // to a paired wearable.
            Notification watchNotification =
                    notificationBuilder.extend(new NotificationCompat.WearableExtender().addPages(pages)).build();
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            // Both callers check the POST_NOTIFICATIONS permission and the push_toggle preference
            // before calling this method.
            notificationManager.notify(1, watchNotification);
            Snackbar.make(rootView, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the recipe onto an A4 PDF and returns it with every page finished, or null below
     * Android 6. Layout works in points from the top: an optional square image, the title and
     * details block, the ingredients, a "Directions for Preparation" heading, the steps wrapped at
     * 70 characters with page breaks as y grows, and finally a link and the launcher icon on the
     * last page. The caller writes and closes the document.
     */
    private static PdfDocument createRecipePdf(String recipeName, String duration, String serves, String url,
                                               Bitmap imageBitmap, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // "-" and null both become a single space, so drawText always gets a string.
            if (serves == null || serves.equals("-")) {
                serves = " ";
            }
            if (duration == null || duration.equals("-")) {
                duration = " ";
            }
            // Colour A4 at 300 dpi with no minimum margins.
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("ExampleCo", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context, attributes);
            // Whole inches only: A4 is 8270 by 11690 mils, so integer division gives 8 and 11
            // inches and a page of 576 by 792 points.
            int heightInPoints = attributes.getMediaSize().getHeightMils() / 1000 * 72;
            int widthInPoints = attributes.getMediaSize().getWidthMils() / 1000 * 72;
            // One PageInfo, numbered 1, is reused for every page started below.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(widthInPoints, heightInPoints, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Without an image the title sits at y 80; with one it moves to 400, below the
            // picture.
            int y = 80;
            if (imageBitmap != null) {
                int width = imageBitmap.getWidth();
                int height = imageBitmap.getHeight();
                Bitmap dstBmp;
                // Centre crop to a square: an 800 by 600 image gives a 600 by 600 crop starting at
                // x 100, and a 600 by 800 image one starting at y 100.
                if (width >= height) {
                    dstBmp = Bitmap.createBitmap(
                            imageBitmap,
                            imageBitmap.getWidth() / 2 - imageBitmap.getHeight() / 2,
                            0,
                            imageBitmap.getHeight(),
                            imageBitmap.getHeight()
                    );
                } else {
                    dstBmp = Bitmap.createBitmap(
                            imageBitmap,
                            0,
                            imageBitmap.getHeight() / 2 - imageBitmap.getWidth() / 2,
                            imageBitmap.getWidth(),
                            imageBitmap.getWidth()
                    );
                }
                Rect rect = new Rect(50, 0, 800, 400);
                // This replaces the bounds set on the line above. The square crop is drawn into a
                // 450x340 box at (50,20), and the text starts below it.
                rect.set(50, 20, 500, 360);
                // A null source rectangle draws the whole crop, scaled into rect.
                canvas.drawBitmap(dstBmp, null, rect, paint);
                y = 400;
            }


            // Title at y, duration at y + 40, serves at y + 70 and the ingredients heading at y +
            // 110; labels start at x 50 and values at x 120.
            paint.setTextSize(18f);
            canvas.drawText(recipeName, 50, y, paint);
            paint.setTextSize(14f);
            canvas.drawText("Duration - ", 50, y + 40, paint);
            paint.setTextSize(14f);
            canvas.drawText(duration, 120, y + 40, paint);
            paint.setTextSize(14f);
            canvas.drawText("Serves   - ", 50, y + 70, paint);
            paint.setTextSize(12f);
            canvas.drawText(serves, 120, y + 70, paint);
            paint.setTextSize(16f);
            canvas.drawText("Ingredients required", 50, y + 110, paint);

            // One flat list of ingredients, the heading marker and the directions. The marker is
            // found by string equality, so an entry that reads exactly "Directions for
            // Preparation" is also drawn as the heading.
            List<String> entries = new ArrayList<>();
            entries.addAll(ingredients);

            entries.add("Directions for Preparation");

            entries.addAll(directions);

            // Each entry moves down 28 before drawing, so the first ingredient lands at y + 148,
            // e.g. at 228 without an image.
            y = y + 120;
            for (int i = 0; i < entries.size(); i++) {
                try {
                    // The marker never starts a page. A normal entry does when y is past 690, or
                    // past 635 when it is the last entry, so the last entry's first line lands at
                    // 663 at most, above the launcher icon drawn from 690. New pages start at y
                    // 30.
                    if (!entries.get(i).equals("Directions for Preparation"))
                    {
                        // start a new page when the current one is nearly full
                        if (y > 690 || y > 635 && entries.size() == i + 1) {
                            pdfDocument.finishPage(page);
                            page = pdfDocument.startPage(pageInfo);
                            canvas = page.getCanvas();
                            y = 30;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    if (entries.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16f);
                        // The heading gets 44 points above it and 10 below, before the next
                        // entry's own 28.
                        y = y + 44;
                        canvas.drawText("Directions for Preparation", 50, y, paint);
                        y = y + 10;
                    } else {
                        int length = 70;
                        int prevLength = 0;
                        // For example, a 150-character step gives chunkCount 3: characters 0 to 69
                        // and 70 to 139, each with a trailing hyphen, then 140 to 149. The first
                        // chunk moves down 28 and later ones 20.
                        if (entries.get(i).length() > length) {

                            // wrap long lines into chunks of 70 characters
                            int chunkCount = entries.get(i).length() / length + 1;
                            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                                if (chunkIndex == 0) {
                                    y = y + 28;
                                } else {
                                    // A wrapped line past the same threshold goes on a new page.
                                    if (y > 690) {
                                        pdfDocument.finishPage(page);
                                        page = pdfDocument.startPage(pageInfo);
                                        canvas = page.getCanvas();
                                        y = 30;
                                    }
                                    y = y + 20;
                                }
                                String displayStr = "";

                                // chunkNumber is chunkIndex + 1, and the next line undoes the increment
                                // so the loop counter is unchanged.
                                int chunkNumber = ++chunkIndex;
                                chunkIndex = chunkIndex - 1;
                                // The last chunk takes the rest of the string; the others take the
                                // next 70 characters and get a hyphen, even in mid-word.
                                if (chunkNumber == chunkCount) {

                                    try {
                                        displayStr = entries.get(i).substring(prevLength);
                                    } catch (Exception e) {
                                        // A failing substring or draw stops this entry's remaining
                                        // chunks, and the outer loop goes on with the next entry.
                                        break;
                                    }
                                } else {
                                    try {
                                        displayStr = entries.get(i).substring(prevLength, length);

                                        displayStr = displayStr + "-";
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                try {
                                    paint.setTextSize(14f);
                                    canvas.drawText(displayStr, 50, y, paint);
                                } catch (Exception e) {
                                    break;
                                }
                                // The 70-character window slides on, e.g. from 0–70 to 70–140.
                                prevLength = length;
                                length = length + 70;
                            }

                        } else {
                            // A short entry takes one line, 28 below the previous one.
                            y = y + 28;

                            paint.setTextSize(14f);
                            canvas.drawText(entries.get(i), 50, y, paint);


                        }
                    }
                } catch (Exception e) {
                }
            }
            paint.setTextSize(14f);
            // Drawn on the canvas of the last page only: the link text starts at x 155 and y 770.
            canvas.drawText(url, 155, 770, paint);
            try {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher);
                // A 60 by 60 point icon from x 260 to 320 and y 690 to 750, just above the link
                // text.
                Rect iconRect = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(icon, null, iconRect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last page must be finished before the document can be written.
            pdfDocument.finishPage(page);
            return pdfDocument;
        } else {
            return null;
        }
    }


    /**
     * Writes the document to the app-specific Downloads folder as the given name plus ".pdf",
     * replacing any file of that name, then closes the document. openPdf and printRecipe rebuild
     * the same path from the recipe name, so the three must stay in step. Returns false below
     * Android 6 or on any failure.
     */
    public boolean savePdf(String nameOfFile, PdfDocument pdfDocument) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Log.d("RecipeRecyclerAdapter", "saving to disc");
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), nameOfFile + ".pdf");
                // try-with-resources closes the stream even when writeTo throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    pdfDocument.writeTo(fileOutputStream);
                }
                pdfDocument.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shares the recipe's name and web link through a chooser built by hand. Each app that handles
     * a plain-text ACTION_SEND, apart from filtered packages, gets its own LabeledIntent, with a
     * subject and an email type for two package patterns. The list's first entry becomes the
     * chooser's intent and the rest its initial intents. If no app passes the filter, remove(0)
     * throws and the catch ends the share with nothing shown.
     */
    public void shareRecipe() {

        try {
            Resources resources = context.getResources();
            String webURL = "http://recipebox.example/recipe/" + recipe.getShortCode();
            // The default text is built from resources and the link; for English it is replaced by
            // a shorter message that puts the link last.
            String shareText = recipe.getRecipeName() + " \n" + context.getString(tasty.egg.recipes.offline.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + webURL + " \n #recipebox";
            if (BaseValues.selected_language.equals("en")) {
                shareText = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(com.foodsearchx.R.string.app_name) + ".  #recipebox \n" + webURL;
            }
            String shareSub = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #recipebox";
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();
            // Only activities that accept a plain-text send are listed; flags 0 applies no extra
            // filter.
            List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            try {
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < resolvedInfoList.size(); i++) {
                ResolveInfo resolveInfo = resolvedInfoList.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                // Any package whose name contains "garrivia", "translate" or "nfc" is left out of
                // the chooser.
                if (!packageName.contains("garrivia") && !packageName.contains("translate") && !packageName.contains("nfc")) {
                    Intent targetIntent = new Intent();
                    targetIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targetIntent.setAction(Intent.ACTION_SEND);


                    // Two package patterns get plain text; the next two also get the subject and
                    // the message/rfc822 type that mail apps accept; every other package gets
                    // plain text.
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        targetIntent.setType("text/plain");
                        targetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        targetIntent.setType("message/rfc822");
                    } else {
                        try {
                            targetIntent.setType("text/plain");

                        } catch (Exception e) {
                            targetIntent.setType("text/plain");

                            e.printStackTrace();
                        }
                        targetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }

                    if (packageName.contains("bluetooth")) {
                        // Order example: resolved apps [A, bluetooth, messenger, B] build [A],
                        // then [bluetooth, A], then [bluetooth, messenger, A], then [bluetooth,
                        // messenger, A, B]. A bluetooth entry thus becomes the chooser's own
                        // intent.
                        intentList.add(0, new LabeledIntent(targetIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        intentList.add(1, new LabeledIntent(targetIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    } else {
                        intentList.add(new LabeledIntent(targetIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    }
                }
            }

            // remove(0) takes the first entry out so it is not listed twice; the rest go in as
            // initial intents, which the chooser shows ahead of its own matches.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), resources.getString(tasty.egg.recipes.offline.R.string.share_Recipe));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooserIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a dialog listing the ingredients through ConverterAdapter; tapping one closes the
     * dialog and opens the converter page for that ingredient.
     */
    public void showIngredients() {
        try {
            Dialog dialog = new Dialog(context);
            try {
                // Window features must be requested before setContentView, which follows below.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);
            dialog.setContentView(tasty.egg.recipes.offline.R.layout.converter_chooser_list);
            ListView listView = dialog.findViewById(tasty.egg.recipes.offline.R.id.listView_ingredients);
            ConverterAdapter converterAdapter = new ConverterAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog);
            listView.setAdapter(converterAdapter);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before the first send to the watch. Continue records in the preferences and in
     * BaseValues that the prompt was seen, then sends only when notifications may be posted and
     * the push_toggle preference, default true, is on. The options row's watch button builds the
     * same prompt inline.
     */
    public void showWatchPrompt() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(tasty.egg.recipes.offline.R.string.open_on_watch));
            alertDialog.setMessage(context.getString(tasty.egg.recipes.offline.R.string.watch_tutorial));
            alertDialog.setPositiveButton(tasty.egg.recipes.offline.R.string.continueButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification=false;
                                // The permission is named by its string here; the options row uses
                                // the Manifest constant for the same check.
                                if ((ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) && (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)))
                                    shareToWatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Setting Negative "Cancel" Button
            alertDialog.setNegativeButton(tasty.egg.recipes.offline.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog.setIcon(tasty.egg.recipes.offline.R.drawable.watch);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return rowKeys.size();
    }

    /**
     * Each position is its own view type, so RecyclerView never hands a holder made for one row to
     * another, and onCreateViewHolder receives the position and maps it to a key. Inserting or
     * removing keys therefore changes which layout a view type stands for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * A view holder for the multiply count text
     */
    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {

        public MultiplyCountHolder(View view) {
            super(view);
        }
    }

    /**
     * Start-cooking row. startCookingButtonLayout opens cooking mode and forkButtonLayout starts the
     * fork flow.
     * A view holder for the count items : fork and recipe count
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {

        CardView startCookingButtonLayout;
        CardView forkButtonLayout;

        public CountViewHolder(View view) {
            super(view);
            // startCookingButtonLayout is found by the favourite_button_layout id of the row
            // layout.
            startCookingButtonLayout = view.findViewById(R.id.favourite_button_layout);
            forkButtonLayout = view.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * A view holder for a subtitle
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public SubtitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Ingredient row. plusImage shows whether the ingredient is in the shopping list, and a tap
     * anywhere on ingredientRow toggles it.
     * Holds the ingredient row views as public fields so binding code can set text and toggle the
     * plus icon and background per row.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {

        public TextView ingredientText;
        public RelativeLayout ingredientRow;
        public ImageView plusImage;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            // The bind and the row tap swap this icon between the add and added drawables.
            plusImage = view.findViewById(R.id.imagePlus);
            ingredientText = view.findViewById(R.id.ingretextPOP);
            ingredientRow = view.findViewById(R.id.rel_ingretext);
            ingredientBackground = view.findViewById(R.id.rel_ingretextBG);

        }
    }

    /**
     * Options row. shoppingButtonLayout handles the shopping list, shareButtonLayout shares,
     * watchButtonLayout sends to the watch and printButtonLayout prints.
     * Holds the shopping list, share, watch and print button areas plus the shopping list icon and
     * label for the action row.
     */
    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {

        RelativeLayout shoppingButtonLayout;
        RelativeLayout printButtonLayout;
        RelativeLayout watchButtonLayout;
        TextView shoppingLabel;
        RelativeLayout shareButtonLayout;
        ImageView shoppingIcon;

        public ActionButtonsHolder(View view) {
            super(view);
            // The layout ids keep other names: the shopping label is recipe_count_label, share is
            // converter_button_layout, watch is follow_button_layout, print is
            // servings_button_layout, the shopping button is favourite_button_layout and its icon
            // recipe_img.
            shoppingLabel = view.findViewById(R.id.recipe_count_label);
            shareButtonLayout = view.findViewById(R.id.converter_button_layout);
            watchButtonLayout = view.findViewById(R.id.follow_button_layout);
            printButtonLayout = view.findViewById(R.id.servings_button_layout);
            shoppingButtonLayout = view.findViewById(R.id.favourite_button_layout);
            shoppingIcon = view.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Info card. Its title, name and description views are filled and shown one by one by the info
     * case.
     * Keeps references to the title, name, description, info container and divider so
     * they can be set during binding.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        View divider;

        public TextView titleView;
        public TextView nameView;
        public TextView descView;
        LinearLayout infoLayout;

        public InfoViewHolder(View view) {
            super(view);
            // Reuses ids named after comments: commentsTitle holds the info title,
            // commentsWriteNew the name and comment_rel the info container.
            titleView = view.findViewById(R.id.commentsTitle);
            nameView = view.findViewById(R.id.commentsWriteNew);
            descView = view.findViewById(R.id.infoTitleDesc);
            infoLayout = view.findViewById(R.id.comment_rel);
            divider = view.findViewById(R.id.cus_view_dir);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {

        public DirectionsTitleHolder(View view) {
            super(view);
        }
    }

    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {

        public TextView subtitleDir;

        public RelatedTitleHolder(View view) {
            super(view);
            // Hidden by the RelatedTitle case when there are no related recipes.
            subtitleDir = view.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Fills the row whose key sits at this position and installs its listeners, replacing those of
     * any earlier bind. Keys without a case, and the ingredientsTitle and multiplycount cases, get
     * nothing. Most steps sit in their own try, so a failing step is logged and the rest of the
     * row still binds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Each adapter position has a row key in rowKeys, and each case casts the holder
        // to the type that key expects. The view type created for a position must match its key,
        // or the cast throws here. rowItemIndexes at the same position carries the item index used
        // by ingredient rows.
        switch (rowKeys.get(position)) {
            case "mainImg":
                // The header holds the title, the duration and servings line, the rating, the
                // favourite button, the main image and the converter, meal-plan and servings
                // buttons.
                RecipeHeaderHolder headerHolder = (RecipeHeaderHolder) holder;
                try {
                    headerHolder.recipeNameText.setText(recipe.getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // throws when isFork is unset, which skips the block below
                    isFork.booleanValue();
                    try {
                        // Duration alone first; the block below may replace it.
                        headerHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Servings count only when not null, not "-", not empty and not the text
                        // "null". For example, duration "30 min" and servings "4" give "30 min |
                        // Serves 4", and an empty duration gives "Serves 4".
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() != null && !recipe.getDuration().equals("")) {
                                headerHolder.timeText.setText(recipe.getDuration() + " | " + "Serves " + recipe.getServings());
                            } else {
                                headerHolder.timeText.setText("Serves " + recipe.getServings());
                            }

                        }
                        // When duration and servings are both null or empty, the app name stands
                        // in. Servings of "-" still count as present here, so the duration line
                        // stays.
                        if (recipe.getDuration() != null && !recipe.getDuration().equals("") || recipe.getServings() != null && !recipe.getServings().equals("")) {

                        } else {
                            headerHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e) {
                        // Any failure above also falls back to the app name.
                        headerHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }
                    // Red filled icon when stored as a favourite, outline otherwise; the database
                    // is opened read-only for this one query.
                    dbOperations.openReadable();
                    if (dbOperations.isFavourited(recipe)) {
                        headerHolder.favouriteIcon.setImageResource(R.drawable.favred);
                    } else {
                        headerHolder.favouriteIcon.setImageResource(R.drawable.mt_favoutline);
                    }
                    dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    headerHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                headerHolder.favouriteIcon.setTag("favfav");
                // Forked recipes get PremiumDialog. Otherwise the first tap sets favouriteBusy and
                // fades, and the replayed click clears it and goes on. The icon is disabled while
                // the work runs. A recipe not yet favourited takes the add path; a favourite opens
                // the collections sheet in remove mode.
                headerHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("fawefa", "itempremium: " + isForked);
                        try {
                            if (isForked) {
                                Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                premiumDialog.create();
                                premiumDialog.show();
                                return;
                            }
                            if (!favouriteBusy) {
                                favouriteBusy = true;
                                fadeAndClick(v);
                                return;
                            }
                            // Second entry through fadeAndClick: clear the flag and run the action
                            // below.
                            favouriteBusy = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception the tap ends without touching the favourite.
                            return;
                        }
                        try {
                            headerHolder.favouriteIcon.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Raised on every favourite action, add or remove, whether or not it
                            // completes.
                            MainActivity.favouritesChanged = true;
                            MainActivity.collectionsChanged = true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            if (done) {
                                done = false;
                                try {
                                    imageLoader.displayImage(recipe.getImgUrl(), headerHolder.mainImage, displayOptions);
                                    headerHolder.mainImage.setTag(recipe.getImgUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Opened writable for the whole handler and closed near its end; the
                            // favourite check and the add path's insert run on this connection.
                            dbOperations.openWritable();
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                            Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                            Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                            Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));
                            if (!dbOperations.isFavourited(recipe)) {
                                try {
                                    // Adding is allowed while the stored favRecipeCount is below 1
                                    // or any of the five premium flags in the app's preferences is
                                    // true. For example, without premium the first add moves the
                                    // count from 0 to 1, the next add opens PremiumDialog, and a
                                    // confirmed removal lowers the count again.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) < 1
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                                            || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                                    ) {
                                        headerHolder.favouriteIcon.setImageResource(R.drawable.favred);
                                        try {
                                            // Counts favourites added through this button; a
                                            // confirmed removal subtracts one.
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) + 1).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Written locally first with last argument 0; setFavourite
                                        // writes it again after the server accepts.
                                        dbOperations.insertFavourite(recipe, 1, 0);
                                        String favMessage = context.getString(R.string.fav_set_message);
                                        // While BaseValues.favcount is below 2 the message says
                                        // favourites are saved for offline use; the count is
                                        // raised right after.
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
                                        try {
                                            // The add path then shows the collections sheet so the
                                            // new favourite can be filed. Old cards are removed
                                            // and the strip scrolled back to its start before the
                                            // new cards go in.
                                            LinearLayout collectionsLayout = ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                            try {
                                                collectionsLayout.removeAllViews();
                                                ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1).scrollTo(0, 0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            final TextView headingLabel = ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                            RelativeLayout cat_rel2 = ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                            // The heading reads cancel until a card is tapped,
                                            // which turns it into done.
                                            headingLabel.setText(R.string.cancel);
                                            LayoutInflater inflater = LayoutInflater.from(context);
                                            final String snackMessage = favMessage;
                                            // The heading tap hides the sheet and only then shows
                                            // the favourite message, with an action that opens the
                                            // collections screen.
                                            cat_rel2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        ((MainActivity) context).setCollectionsSheetHidden(true);
                                                        Snackbar.make(headerHolder.mainImage, snackMessage, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    // newTransition picks the navigation graph; the else
                                                                    // branch opens the same screen with a fragment
                                                                    // transaction that slides in and is added to the
                                                                    // back stack under the category name.
                                                                    if (BaseValues.newTransition) {
                                                                        Bundle bundle = new Bundle();
                                                                        Category category = new Category();
                                                                        category.setDbname(context.getString(R.string.collections));
                                                                        category.setName(context.getString(R.string.collections));
                                                                        bundle.putSerializable("category", category);
                                                                        bundle.putString("type", "collections");
                                                                        navController.navigate(R.id.collectionFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                    } else {
                                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                        Fragment newFragment = new CollectionsFragment();
                                                                        Bundle bundle = new Bundle();
                                                                        Category category = new Category();
                                                                        category.setDbname(context.getString(R.string.collections));
                                                                        category.setName(context.getString(R.string.collections));
                                                                        bundle.putSerializable("category", category);
                                                                        bundle.putString("type", "collections");
                                                                        newFragment.setArguments(bundle);
                                                                        try {
                                                                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        fragmentTransaction.replace(R.id.frame_container, newFragment, context.getString(R.string.fav_tiles));
                                                                        fragmentTransaction.addToBackStack(category.getName());
                                                                        fragmentTransaction.commit();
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
                                                // Read fresh from the collections store by the
                                                // recipe's original code, so the ticks show stored
                                                // membership; a null answer becomes an empty list.
                                                collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (collectionNames == null) {
                                                collectionNames = new ArrayList<>();
                                            }
                                            collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());
                                            try {
                                                // The first card creates a new collection: it hides
                                                // this sheet and opens showCollectionsPanel when
                                                // logged in, or the login screen when not.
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

                                            // One card per stored collection, in the store's
                                            // order.
                                            for (int q = 0; q < collections.size(); q++) {
                                                final ViewGroup card = (ViewGroup) inflater.inflate(R.layout.collections_card, collectionsLayout, false);

                                                try {
                                                    // Strings containing ".jpg", ".webp" or "http", in
                                                    // any case, load through the image loader. Other
                                                    // strings are looked up as drawable names in this
                                                    // package, and a lookup that throws falls back to
                                                    // the collection's image resource.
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
                                                // Collections already holding the recipe start with
                                                // a tick and the grey layer; the others start with
                                                // both hidden.
                                                if (collectionNames.contains(collections.get(q).getName())) {
                                                    card.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                    ((ImageView) card.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                    card.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                }

                                                // Final copy of q for the listener below.
                                                final int qpos = q;
                                                // A tap toggles membership. A member is removed from
                                                // collectionNames and from the store and its tick
                                                // hidden (mode 0); otherwise it is added with the
                                                // current time and ticked (mode 1). The whole
                                                // updated list is then synced, naming the toggled
                                                // collection.
                                                card.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            headingLabel.setText(R.string.done_label);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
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
                                                            // Only a mode 1 sync is written to the synced table
                                                            // on success.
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
                                        Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                        premiumDialog.create();
                                        premiumDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Runs on every add attempt, allowed or not. recipeFavCount
                                    // grows by one per attempt until it reaches 10, and the in-app
                                    // review flow is requested when the new value is 1 or 5, that
                                    // is on the first and fifth attempts.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1).apply();
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5 || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1
                                        ) {
                                            ReviewManager manager = ReviewManagerFactory.create(context);
                                            Task<ReviewInfo> request = manager.requestReviewFlow();
                                            // The request is asynchronous; on success the review
                                            // flow is launched over activity, and whether a dialog
                                            // appears is decided by the Play Core library.
                                            request.addOnCompleteListener(task -> {
                                                if (task.isSuccessful()) {
                                                    ReviewInfo reviewInfo = task.getResult();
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
                                // Remove path: the same sheet opens with the heading "remove", so
                                // the recipe can be dropped from favourites or its collections
                                // edited.
                                try {
                                    LinearLayout collectionsLayout = ((MainActivity) context).collectionsSheet.findViewById(R.id.linCollections);
                                    try {
                                        collectionsLayout.removeAllViews();
                                        ((MainActivity) context).collectionsSheet.findViewById(R.id.horizontal_scroll1).scrollTo(0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final TextView headingLabel = ((MainActivity) context).collectionsSheet.findViewById(R.id.catHeading2);
                                    RelativeLayout cat_rel2 = ((MainActivity) context).collectionsSheet.findViewById(R.id.cat_rel22);
                                    headingLabel.setText(R.string.remove);
                                    LayoutInflater inflater = LayoutInflater.from(context);
                                    cat_rel2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The heading tap means done only when the store still
                                            // lists the recipe in a collection and the heading
                                            // reads done; otherwise it asks to remove the
                                            // favourite.
                                            boolean doneClicked = false;
                                            try {
                                                if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0) {
                                                    doneClicked = headingLabel.getText().toString().equals(context.getString(R.string.done_label));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!doneClicked) {
                                                    // Confirming lowers favRecipeCount, shows the
                                                    // outline icon, writes status 0, flags favourites
                                                    // for refresh, tells the server, removes the recipe
                                                    // from every collection and syncs an empty list.
                                                    // Declining only closes the dialog.
                                                    new AlertDialog.Builder(context).setTitle(R.string.remove_from_favs).setMessage(R.string.sure_to_Remove_favs)
                                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1).apply();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        headerHolder.favouriteIcon.setImageResource(R.drawable.mt_favoutline);
                                                                        dbOperations.insertFavourite(recipe, 0, 0);
                                                                        Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                                                        BaseValues.refresh_favourites = true;
                                                                        setFavourite(0, recipe);
                                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());
                                                                        String now = String.valueOf(System.currentTimeMillis());
                                                                        // With null names the sync sends an empty
                                                                        // collections value; type 0 keeps it out of the
                                                                        // synced table.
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
                                                // The sheet closes in both cases, before the
                                                // confirmation dialog is answered.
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
                                                try {
                                                    // The heading follows membership: done while the
                                                    // recipe is in at least one collection, remove when
                                                    // none are left. For example, unticking the last
                                                    // collection makes the next heading tap ask to
                                                    // unfavourite.
                                                    if (collectionNames.size() == 0) {
                                                        headingLabel.setText(R.string.remove);
                                                    } else {
                                                        headingLabel.setText(R.string.done_label);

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
                            // Closes the connection opened for this handler.
                            dbOperations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Re-enabled whichever path ran.
                            headerHolder.favouriteIcon.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    // Loads only when the image view's tag differs from the URL, so rebinds with
                    // the same image skip the loader, and nothing loads while done is set. The
                    // unbraced if (!done) covers the whole offline and online choice.
                    if ((headerHolder.mainImage.getTag() == null || !headerHolder.mainImage.getTag().equals(recipe.getImgUrl()))) {
                        if (!done)
                            if (!BaseValues.isOnline(context, false) &&
                                    DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {
                                // Offline with no disk copy of the full image, the thumbnail is
                                // shown and also stored as the recipe's image URL, which later
                                // users such as the collection cards then receive.
                                imageLoader.displayImage(recipe.getThumb_url(), headerHolder.mainImage, displayOptions);
                                try {
                                    recipe.setImgUrl(recipe.getThumb_url());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                headerHolder.mainImage.setTag(recipe.getThumb_url());
                            } else {
                                imageLoader.displayImage(recipe.getImgUrl(), headerHolder.mainImage, displayOptions);
                                headerHolder.mainImage.setTag(recipe.getImgUrl());
                            }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean valid;
                int servings;
                try {
                    // Keeps digits only: "Serves 4" gives 4, but "4-6" gives 46. Null or no digits
                    // make parsing throw, leaving valid false and servings 1.
                    servings = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                    valid = true;
                } catch (Exception e) {
                    valid = false;
                    servings = 1;
                }
                // The servings picker stays visible only in English with a usable non-zero count.
                if (!(BaseValues.selected_language.equals("en")) || !valid || servings == 0) {
                    headerHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }
                if (!BaseValues.selected_language.equals("en")) {
                    headerHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }
                // Converter button: the two-step tap through favouriteBusy, then the ingredient
                // list dialog.
                headerHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!favouriteBusy) {
                                favouriteBusy = true;
                                try {
                                    fadeAndClick(v);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                favouriteBusy = false;
                                showIngredients();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Meal-plan button: forked recipes get PremiumDialog; others take the two-step
                // tap, then the login screen when logged out, or the add-to-meal-plan screen with
                // this recipe as argument.
                headerHolder.mealplanButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isForked) {
                                Dialog premiumDialog = new PremiumDialog(context, recyclerView, activity);
                                premiumDialog.create();
                                premiumDialog.show();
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
                                                // The recipe travels as a Serializable argument
                                                // named "recipe"; the fragment path adds its
                                                // transaction to the back stack under
                                                // BaseValues.sheduleMealTitle.
                                                navController.navigate(R.id.addtomealPlanFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                Fragment newFragment = new AddToMealPlannerFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipe);
                                                newFragment.setArguments(bundle);

                                                fragmentTransaction.replace(R.id.frame_container, newFragment);
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                fragmentTransaction.addToBackStack(BaseValues.sheduleMealTitle);
                                                fragmentTransaction.commit();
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
                // A new listener per bind carries this bind's parsed count; with valid false the
                // dialog opens with no choice checked.
                headerHolder.servingsButtonLayout.setOnClickListener(new servingsClickListener(this, servings, valid));
                break;
            case "share":
                ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                // The bottom share row acts on the first tap, with no fade step, and logs the
                // share under its own label.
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
                                // The content_type and item_id keys go to MainActivity's analytics
                                // as a share event.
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
                IngredientViewHolder ingredientHolder = (IngredientViewHolder) holder;
                // rowItemIndexes turns the adapter position into an ingredient index. That index
                // addresses both getIngredientsArrayList and ingredientChecked, so the two lists
                // must stay the same length and in the same order.
                if (ingredientChecked.get(rowItemIndexes.get(position))) {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }
                ingredientHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(rowItemIndexes.get(position)));
                // The stripe follows the ingredient index, not the adapter position: ingredients
                // 0, 2, 4 get the even colour whatever rows come before them. Odd rows are cleared,
                // since a recycled holder may come from an even row.
                if (rowItemIndexes.get(position) % 2 == 0) {
                    ingredientHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                } else {
                    ingredientHolder.ingredientBackground.setBackgroundColor(Color.TRANSPARENT);
                }
                // A tap toggles this ingredient in the shopping list: the store is checked for the
                // stripped text, the entry deleted or added, the flag and icon updated, a snackbar
                // shown and the server told. allInShoppingList and the options row are not touched
                // here.
                ingredientHolder.ingredientRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            commentsDataSource.open();
                            // Stored without apostrophes, as the add-all and remove-all paths do.
                            String stored = APOSTROPHE.matcher(recipe.getIngredientsArrayList().get(rowItemIndexes.get(position))).replaceAll("");
                            if (commentsDataSource.checkDuplicate(stored, recipe.getRecipeName())) {
                                ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                commentsDataSource.deleteIngredient(recipe.getRecipeName(), stored);
                                ingredientChecked.set(rowItemIndexes.get(position), false);
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT).show();
                                try {
                                    // The server gets the ingredient text as shown, apostrophes
                                    // included, while the store holds the stripped form.
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(rowItemIndexes.get(position)), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                ingredientHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                commentsDataSource.addIngredient(stored, recipe.getRecipeName(), recipe.getShortCode());
                                ingredientChecked.set(rowItemIndexes.get(position), true);
                                // The add message carries an action that opens the shopping list
                                // screen.
                                Snackbar.make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (BaseValues.newTransition) {

                                                navController.navigate(R.id.shoppingFragmentDestination, null, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                            } else {
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                Fragment newFragment = new ShoppingList();
                                                try {
                                                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction.replace(R.id.frame_container, newFragment);
                                                fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                fragmentTransaction.commit();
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
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(rowItemIndexes.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closed whichever way the tap went, including after a failure.
                        commentsDataSource.close();
                    }
                });
                break;
            case "ingredientsTitle":
                break;
            case "optionsStartCooking":
                CountViewHolder countHolder = (CountViewHolder) holder;
                // Start cooking opens the cooking-mode web page for this short code in
                // WebViewFragment, with the toolbar hidden, the shared parameters appended and the
                // cookingmode flag set.
                countHolder.startCookingButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (BaseValues.newTransition) {
                                // The cooking-mode address is decoded from Base64 at tap time,
                                // then the short code, hidetoolbar and shared parameters are
                                // added.
                                String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT));
                                sourceLink += "?code=" + recipe.getShortCode() + "&hidetoolbar=true";
                                sourceLink += baseValues.append_UrlParameters();

                                Bundle bundle = new Bundle();
                                bundle.putString("url", sourceLink);
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.navigate(R.id.webViewFragmentDestination, bundle,
                                        new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                Fragment webViewFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();
                                String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT));
                                sourceLink += "?code=" + recipe.getShortCode() + "&hidetoolbar=true";

                                sourceLink += baseValues.append_UrlParameters();

                                bundle.putString("url", sourceLink);
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                webViewFragment.setArguments(bundle);
                                FragmentTransaction transaction = fragmentManager
                                        .beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                transaction.replace(R.id.frame_container, webViewFragment, "Cooking mode");
                                transaction.addToBackStack("Cooking mode");
                                transaction.commit();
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

                // Fork button: on first use a tutorial prompt offers the tutorial or a direct fork
                // and clears first_fork either way; later uses ask once to continue. Forking
                // starts ImportActivity in native-import mode for this short code.
                countHolder.forkButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AlertDialog forkDialog = null;
                            if (BaseValues.first_fork) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                builder.setMessage(context.getString(R.string.fork_tutorial_promt));

                                forkDialog = builder.create();
                                final AlertDialog finalAlert = forkDialog;
                                forkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            finalAlert.cancel();
                                            BaseValues.setFirstFork(false);
                                            try {
                                                BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Intent i = new Intent(context, ImportActivity.class);
                                            i.putExtra("title", context.getString(R.string.import_edit_title));
                                            i.putExtra("source", "nativeImport");
                                            // The isnative parameter travels appended to the short
                                            // code inside the url extra.
                                            i.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                forkDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            BaseValues.setFirstFork(false);
                                            Intent i = new Intent(context, Tutorial_Slider.class);
                                            context.startActivity(i);
                                            finalAlert.cancel();
                                            BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                forkDialog.setIcon(R.drawable.fork2);
                                // Not cancellable, so the prompt closes only through one of its
                                // buttons.
                                forkDialog.setCancelable(false);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.fork_promt_title));
                                builder.setMessage(context.getString(R.string.fork__promt));

                                forkDialog = builder.create();
                                final AlertDialog finalAlert = forkDialog;
                                forkDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finalAlert.cancel();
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

                                forkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            finalAlert.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                forkDialog.setCancelable(false);
                                forkDialog.setIcon(R.drawable.fork2);

                            }
                            forkDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "optionsMealPlan":
                ActionButtonsHolder actionButtonsHolder = (ActionButtonsHolder) holder;
                // The label, icon and listener are chosen at bind time from allInShoppingList.
                // After add-all or remove-all the dialogs call notifyDataSetChanged, so this row
                // rebinds with the opposite action.
                if (allInShoppingList) {
                    actionButtonsHolder.shoppingLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionButtonsHolder.shoppingIcon.setImageResource(R.drawable.mt_removeshopping);
                    actionButtonsHolder.shoppingLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    actionButtonsHolder.shoppingButtonLayout.setOnClickListener(new View.OnClickListener() {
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
                                    // Confirming deletes every ingredient's stripped text from the
                                    // store, clears all flags, sets allInShoppingList false and
                                    // tells the server.
                                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.remove_all_ing))
                                            .setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))
                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        commentsDataSource.open();
                                                        // ingredientIndex walks ingredientChecked in step with the
                                                        // ingredient list.
                                                        int ingredientIndex = 0;
                                                        for (String ingredient : recipe.getIngredientsArrayList()) {
                                                            commentsDataSource.deleteIngredient(recipe.getRecipeName(), APOSTROPHE.matcher(ingredient).replaceAll(""));
                                                            ingredientChecked.set(ingredientIndex, false);
                                                            ingredientIndex++;
                                                        }
                                                        commentsDataSource.close();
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
                                                        // The bulk calls pass "1" where the
                                                        // single-ingredient tap passes the ingredient text.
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
                    actionButtonsHolder.shoppingLabel.setText(context.getString(R.string.new_add_all_shopping));
                    actionButtonsHolder.shoppingIcon.setImageResource(R.drawable.mt_shoppinglistadd);
                    actionButtonsHolder.shoppingButtonLayout.setOnClickListener(new View.OnClickListener() {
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
                                        // Confirming adds only ingredients not yet flagged, so
                                        // entries added one by one are not written again, then
                                        // sets allInShoppingList.
                                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.add_all_ing))
                                                .setMessage(context.getString(R.string.shoppinglist_add_all_confirm))
                                                .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            commentsDataSource.open();
                                                            int ingredientIndex = 0;
                                                            for (String ingredient : recipe.getIngredientsArrayList()) {
                                                                if (!ingredientChecked.get(ingredientIndex)) {
                                                                    commentsDataSource.addIngredient(APOSTROPHE.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    ingredientChecked.set(ingredientIndex, true);
                                                                }
                                                                ingredientIndex++;
                                                            }
                                                            commentsDataSource.close();
                                                            allInShoppingList = true;
                                                            Snackbar.make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        if (BaseValues.newTransition) {

                                                                            navController.navigate(R.id.shoppingFragmentDestination, null, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                        } else {
                                                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                            Fragment newFragment = new ShoppingList();
                                                                            try {
                                                                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            fragmentTransaction.replace(R.id.frame_container, newFragment);
                                                                            fragmentTransaction.addToBackStack(BaseValues.shoppingListTitle);
                                                                            fragmentTransaction.commit();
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
                // Middle share button: the two-step tap, then the same share as the bottom row,
                // logged as the middle button.
                actionButtonsHolder.shareButtonLayout.setOnClickListener(new View.OnClickListener() {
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
                // Watch button: the two-step tap, then the first-time prompt while
                // firstWearNotification is set, or a direct send. Either way the send needs
                // POST_NOTIFICATIONS and the push_toggle preference, default true.
                actionButtonsHolder.watchButtonLayout.setOnClickListener(new View.OnClickListener() {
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
                                    if (BaseValues.firstWearNotification) {
                                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.open_on_watch))
                                                .setMessage(context.getString(R.string.watch_tutorial))
                                                .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                            BaseValues.firstWearNotification = false;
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
                // Print button: the two-step tap, then a dialog offering to print or to save as
                // PDF.
                actionButtonsHolder.printButtonLayout.setOnClickListener(new View.OnClickListener() {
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
                                // The storage permission is only requested; the dialog below shows
                                // at once without waiting, and the answer goes back to
                                // MainActivity with request code 331.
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
                                                // Premium users, or builds where premium is not
                                                // offered, export straight away; others see the
                                                // trial dialog showing trialLeftPrint.
                                                if (BaseValues.premium || !BaseValues.premiumOptionAvailable) {
                                                    try {
                                                        exportPdf("print");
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
                                                                        // A trial is used only while one is left, and the
                                                                        // count goes down after the export has been started.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            exportPdf("print");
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
                                                    // Dialog buttons exist only once the dialog shows,
                                                    // so the Try button is disabled from the show
                                                    // listener when no trials are left.
                                                    trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialog) {
                                                            try {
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
                                                        // Save writes the PDF and then offers to open it.
                                                        exportPdf("save");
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
                                                                        exportPdf("save");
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
                InfoViewHolder infoHolder = (InfoViewHolder) holder;
                try {
                    // Title, name and desc are each shown independently; a lookup that throws
                    // skips only that field. The card becomes clickable, and divider visible,
                    // only when at least one field was set.
                    if (recipe.getInfoJson() != null) {
                        // Fields are only ever shown here, never hidden; what the card shows
                        // before AttributesTask fills the JSON is left to the layout.
                        boolean fieldShown = false;
                        try {
                            if (recipe.getInfoJson().getString("title") != null) {
                                infoHolder.titleView.setText(recipe.getInfoJson().getString("title"));
                                infoHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoHolder.titleView.setVisibility(View.VISIBLE);
                                fieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJson().getString("name") != null) {
                                infoHolder.nameView.setText(recipe.getInfoJson().getString("name"));
                                infoHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoHolder.nameView.setVisibility(View.VISIBLE);
                                fieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (recipe.getInfoJson().getString("desc") != null) {
                                infoHolder.descView.setText(recipe.getInfoJson().getString("desc"));
                                infoHolder.infoLayout.setVisibility(View.VISIBLE);
                                infoHolder.descView.setVisibility(View.VISIBLE);
                                fieldShown = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fieldShown) {
                            try {
                                infoHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The tap opens the deeplink attribute through
                                            // MainActivity with an empty title; without that key
                                            // the lookup throws and the tap does nothing.
                                            if (recipe.getInfoJson().getString("deeplink") != null) {
                                                ((MainActivity) context).openDeeplink(recipe.getInfoJson().getString("deeplink"),
                                                        "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                infoHolder.divider.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case "comments":
                CommentsViewHolder commentsHolder = (CommentsViewHolder) holder;
                try {
                    // Filled by CommentsTask, which refreshes this row when it ends. The total count
                    // and up to three comments show; rows without a comment hide.
                    int shown = userComments == null ? 0 : Math.min(3, userComments.getCommentCount());
                    String total = userComments == null || userComments.getTotal_count() == null ? "0" : userComments.getTotal_count();
                    // comments_count is a format string that takes the total as text. For example,
                    // a total of "5" with two comments fetched shows both rows and hides the
                    // third.
                    commentsHolder.commentsTitle.setText(context.getString(R.string.comments_count, total));
                    TextView[] users = {commentsHolder.user1, commentsHolder.user2, commentsHolder.user3};
                    TextView[] texts = {commentsHolder.comment1, commentsHolder.comment2, commentsHolder.comment3};
                    RelativeLayout[] rows = {commentsHolder.comment1Rel, commentsHolder.comment2Rel, commentsHolder.comment3Rel};
                    for (int i = 0; i < rows.length; i++) {
                        rows[i].setVisibility(i < shown ? View.VISIBLE : View.GONE);
                        if (i < shown) {
                            users[i].setText(userComments.getUserName(i));
                            texts[i].setText(userComments.getUserComment(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "directionsTitle":
                try {
                    if (!directionsTitleShown)
                        directionsTitleShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "directions":
                DirectionsViewHolder directionsHolder = (DirectionsViewHolder) holder;
                // The holder keeps its steps once they are added, and with one view type per
                // position it only ever comes back to this row, so the steps are inflated on the
                // first bind alone.
                if (directionsHolder.directionsLayout.getChildCount() > 0)
                    return;
                directionsHolder.directionsLayout.removeAllViews();
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {

                    ViewGroup tempLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, directionsHolder.directionsLayout, false);

                    TextView textView1 = tempLayout.findViewById(R.id.ingretextPOP1212);
                    TextView textView2 = tempLayout.findViewById(R.id.ingreCount);

                    textView1.setText(recipe.getDirectionsArrayList().get(i));
                    // Step numbers start at 1.
                    textView2.setText(String.valueOf(i + 1));
                    directionsHolder.directionsLayout.addView(tempLayout);

                }
                break;
            case "explore":
                CategoryHeaderHolder exploreHolder = (CategoryHeaderHolder) holder;
                try {
                    // Needs MainActivity's categoryList with more than two entries; with two or
                    // fewer, with null, or on any exception, the whole section is hidden.
                    if (((MainActivity) context).categoryList != null && !categoriesShown && ((MainActivity) context).categoryList.size() > 2) {
                        categoriesShown = true;
                        try {
                            exploreHolder.heading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        exploreHolder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        exploreHolder.categoryRecyclerView.setNestedScrollingEnabled(false);
                        // Inner adapter that uses this adapter's image loader, context and
                        // navigation.
                        exploreHolder.categoryRecyclerView.setAdapter(new RelatedCategoryAdapter(((MainActivity) context).categoryList));

                    } else if (!categoriesShown) {
                        try {
                            exploreHolder.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {

                    try {
                        exploreHolder.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    e2.printStackTrace();
                }
                break;
            case "dmca":
                try {
                    ReportViewHolder reportHolder = (ReportViewHolder) holder;
                    // The report row logs the report, then opens the report web page for this
                    // short code.
                    reportHolder.reportLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            try {

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (BaseValues.newTransition) {

                                    String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT));
                                    sourceLink += "?code=" + recipe.getShortCode();
                                    sourceLink += baseValues.append_UrlParameters();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", sourceLink);
                                    navController.navigate(R.id.webViewFragmentDestination, bundle,
                                            new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in)
                                                    .setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    Fragment webViewFragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    String sourceLink = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT));
                                    sourceLink += "?code=" + recipe.getShortCode();
                                    sourceLink += baseValues.append_UrlParameters();
                                    bundle.putString("url", sourceLink);
                                    webViewFragment.setArguments(bundle);
                                    FragmentTransaction transaction = fragmentManager
                                            .beginTransaction();

                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    transaction.replace(R.id.frame_container, webViewFragment, "Report recipe");
                                    transaction.addToBackStack("Report recipe");
                                    transaction.commit();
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
                RelatedTitleHolder relatedTitleHolder = (RelatedTitleHolder) holder;
                // The title shows only when MainActivity's related list has entries.
                if (recipes == null || recipes.size() <= 0) {

                    relatedTitleHolder.subtitleDir.setVisibility(View.GONE);
                } else {

                    relatedTitleHolder.subtitleDir.setVisibility(View.VISIBLE);

                }
                break;
            case "multiplycount":
                break;
            case "nativead":
                try {
                    NativeAdPopupViewHolder adHolder = (NativeAdPopupViewHolder) holder;
                    // The docked image, link and source come from the recipe fragment and are read
                    // at bind and tap time.
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, adHolder.adImage, imageOptionsPlain);
                    adHolder.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String deeplink = recipeFragment.dockedDeeplink;
                                String source = recipeFragment.dockedSource;
                                // Only the cooking-mode source gets the short code added: "page"
                                // becomes "page?code=ab12" and "page?x=1" becomes
                                // "page?x=1&code=ab12". Other sources open the link unchanged.
                                if (source != null && source.equals("cookingmode")) {

                                    if (deeplink != null) {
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
                    CompositionViewHolder compositionHolder = (CompositionViewHolder) holder;
                    int totalValue = 0;
                    boolean isCarb = false;
                    boolean isProtein = false;
                    boolean isFat = false;
                    int carbValue = 0;
                    int proteinValue = 0;
                    int fatValue = 0;
                    // Energy per macronutrient uses 4 per gram for carbohydrate and protein and 9
                    // for fat. A value that is not a whole number makes parseInt throw, and the
                    // catch leaves the whole row unset.
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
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
                    // For example, 30 g carbohydrate, 20 g protein and 10 g fat give 120 + 80 + 90
                    // = 290.
                    totalValue = carbValue + proteinValue + fatValue;
                    int carb_percentage = 0;
                    int protein_percentage = 0;
                    int fat_percentage = 0;
                    if (isCarb) {
                        // Integer division rounds down: 12000 / 290 gives 41 and 8000 / 290 gives
                        // 27.
                        carb_percentage = (100 * carbValue) / totalValue;
                        compositionHolder.carbsPercentage.setText(carb_percentage + "%");
                        compositionHolder.carbsProgressBar.setProgress(carb_percentage);

                    }
                    if (isProtein) {
                        protein_percentage = (100 * proteinValue) / totalValue;
                        compositionHolder.proteinPercentage.setText(protein_percentage + "%");
                        compositionHolder.proteinProgressBar.setProgress(protein_percentage);
                    }
                    if (isFat) {
                        // Fat takes the remainder, 100 - 68 = 32 in the example, so the three
                        // figures add up to 100 when all are present.
                        fat_percentage = 100 - (carb_percentage + protein_percentage);
                        compositionHolder.fatPercentage.setText(fat_percentage + "%");
                        compositionHolder.fatProgressBar.setProgress(fat_percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "calorie":
                try {
                    CalorieViewHolder calorieHolder = (CalorieViewHolder) holder;
                    // Each value is shown as stored, or its view hidden when null or empty; a
                    // hidden view is not made visible again on later binds.
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                        calorieHolder.caloriesValue.setText(recipe.getCalValue());
                    } else {
                        calorieHolder.caloriesValue.setVisibility(View.GONE);
                    }
                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        calorieHolder.proteinValue.setText(recipe.getProtValue());
                    } else {
                        calorieHolder.proteinValue.setVisibility(View.GONE);
                    }
                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        calorieHolder.fatValue.setText(recipe.getFatValue());
                    } else {
                        calorieHolder.fatValue.setVisibility(View.GONE);
                    }
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        calorieHolder.carbsValue.setText(recipe.getCarbValue());
                    } else {
                        calorieHolder.carbsValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "cocktailItem":
                CocktailViewHolder cocktailHolder = (CocktailViewHolder) holder;
                try {
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        cocktailHolder.strengthCard.setVisibility(View.VISIBLE);
                        // "% " gains a line break, so "40% ABV" shows as "40% " and "ABV" on two
                        // lines.
                        cocktailHolder.strengthValue.setText(recipe.getCocktailStrength().replace("% ", "% \n"));
                    } else {
                        cocktailHolder.strengthValue.setVisibility(View.GONE);
                        cocktailHolder.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        cocktailHolder.originCard.setVisibility(View.VISIBLE);
                        cocktailHolder.originValue.setText(recipe.getCocktailOrigin());
                    } else {
                        cocktailHolder.originValue.setVisibility(View.GONE);
                        cocktailHolder.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        cocktailHolder.potSizeCard.setVisibility(View.VISIBLE);
                        cocktailHolder.potSizeValue.setText(recipe.getCocktailpot_size());
                    } else {
                        cocktailHolder.potSizeValue.setVisibility(View.GONE);
                        cocktailHolder.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        cocktailHolder.bakingMethodCard.setVisibility(View.VISIBLE);
                        cocktailHolder.bakingMethodValue.setText(recipe.getCocktailbaking_methods());
                    } else {
                        cocktailHolder.bakingMethodValue.setVisibility(View.GONE);
                        cocktailHolder.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        cocktailHolder.dietTypeCard.setVisibility(View.VISIBLE);
                        cocktailHolder.dietTypeValue.setText(recipe.getCocktaildiet_type());
                    } else {
                        cocktailHolder.dietTypeValue.setVisibility(View.GONE);
                        cocktailHolder.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        cocktailHolder.difficultyCard.setVisibility(View.VISIBLE);
                        cocktailHolder.difficultyValue.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        cocktailHolder.difficultyValue.setVisibility(View.GONE);
                        cocktailHolder.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Servings are shown as stored, not parsed into digits as in the header.
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        cocktailHolder.servesValue.setText(recipe.getServings().toString());
                    } else {
                        cocktailHolder.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getCocktailcooking_temperature().isEmpty()) {
                        cocktailHolder.tempLayout.setVisibility(View.VISIBLE);
                        cocktailHolder.tempValueText.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        cocktailHolder.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        cocktailHolder.descriptionText.setText(recipe.getCocktailDescription().toString());
                    } else {
                        cocktailHolder.descriptionText.setVisibility(View.GONE);
                        cocktailHolder.headingText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Split on commas with no trimming: "shaker, strainer" gives the rows
                        // "shaker" and " strainer".
                        String[] enteredEquips = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> equipList = new ArrayList<>();
                        for (int i = 0; i < enteredEquips.length; i++) {
                            // Inserting at i appends, as i always equals the list size here.
                            equipList.add(i, enteredEquips[i]);
                        }
                        cocktailHolder.cocktailEquips.setLayoutManager(new LinearLayoutManager(context));
                        cocktailHolder.cocktailEquips.setNestedScrollingEnabled(false);
                        cocktailHolder.cocktailEquips.setAdapter(new EquipmentAdapter(equipList));
                    } else {
                        cocktailHolder.equipHeadingText.setVisibility(View.GONE);
                        cocktailHolder.cocktailEquips.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "related":
                CategoryHeaderHolder relatedHolder = (CategoryHeaderHolder) holder;
                try {
                    if ((recipes == null || recipes.size() == 0) && relatedEmptyFlag == 0) {
                        relatedEmptyFlag = 1;
                    }

                    // Same pattern as the explore row: the related list gets its adapter once
                    // (relatedShown), and only with more than two recipes. With fewer, the row is hidden
                    // on the binds before relatedShown is set.
                    if (!relatedShown && recipes != null && recipes.size() > 2) {
                        relatedHolder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        relatedHolder.categoryRecyclerView.setNestedScrollingEnabled(false);
                        // RelatedRecipesAdapter decides from relatedOffset which part of the list
                        // to show.
                        relatedHolder.categoryRecyclerView.setAdapter(new RelatedRecipesAdapter(recipes));
                        relatedShown = true;
                    } else if (!relatedShown) {
                        try {
                            relatedHolder.categoryLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {

                    try {
                        relatedHolder.categoryLayout.setVisibility(View.GONE);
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

    public static class NativeAdmobViewHolder extends RecyclerView.ViewHolder {
        public NativeAdmobViewHolder(View v) {
            super(v);
        }
    }

    public static class MainVideoViewHolder extends RecyclerView.ViewHolder {
        public MainVideoViewHolder(View v) {
            super(v);
        }
    }

    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {
        public MultiplyCountViewHolder(View v) {
            super(v);
        }
    }

    public static class StartCookingViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton;
        CardView forkButton;

        public StartCookingViewHolder(View v) {
            super(v);
            favouriteButton = v.findViewById(R.id.favourite_button_layout);
            forkButton = v.findViewById(R.id.fork_button_layout);
        }
    }

    public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {
        public IngredientsTitleHolder(View v) {
            super(v);
        }
    }


    public static class MealPlanOptionsViewHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButton;
        RelativeLayout followButton;
        RelativeLayout servingsButton;
        RelativeLayout favouriteButton;
        ImageView recipeImage;

        public MealPlanOptionsViewHolder(View v) {
            super(v);
            recipeCountLabel = v.findViewById(R.id.recipe_count_label);
            converterButton = v.findViewById(R.id.converter_button_layout);
            followButton = v.findViewById(R.id.follow_button_layout);
            servingsButton = v.findViewById(R.id.servings_button_layout);
            favouriteButton = v.findViewById(R.id.favourite_button_layout);
            recipeImage = v.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Keeps the comment and info views as fields so the rows stored in commentsPosition and
     * attrPosition can be updated after binding.
     */
    public static class RecipeInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        public TextView writeNewComment;
        public TextView infoDescription;
        LinearLayout commentLayout;
        View directionsView;

        public RecipeInfoViewHolder(View v) {
            super(v);
            commentsTitle = v.findViewById(R.id.commentsTitle);
            writeNewComment = v.findViewById(R.id.commentsWriteNew);
            infoDescription = v.findViewById(R.id.infoTitleDesc);
            commentLayout = v.findViewById(R.id.comment_rel);
            directionsView = v.findViewById(R.id.cus_view_dir);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type doubles as an index into rowKeys, so every viewType reaching here
        // must lie between 0 and rowKeys.size() - 1, or get() throws
        // IndexOutOfBoundsException.
        String type = rowKeys.get(viewType);
        RecyclerView.ViewHolder holder;
        switch (type) {
            case "ingredients": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_ingredient_text_layout, parent, false);
                holder = new IngredientViewHolder(view);
                break;
            }
            // The admob, video, image-upload and multiply-count rows only inflate their layouts
            // here; binding adds nothing to them.
            case "nativeAdmobAd": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_recipe_page_nativead, parent, false);
                holder = new NativeAdmobViewHolder(view);
                break;
            }
            case "optionsStartCooking": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_like_to_cook, parent, false);
                holder = new CountViewHolder(view);
                break;
            }
            case "directionsTitle": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_directions_list, parent, false);
                holder = new DirectionsTitleHolder(view);
                break;
            }
            case "explore": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.more_recipes_list, parent, false);
                // explore and related share the more_recipes_list layout and CategoryHeaderHolder.
                holder = new CategoryHeaderHolder(view);
                break;
            }
            case "composition": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.composition_strip, parent, false);
                holder = new CompositionViewHolder(view);
                break;
            }
            case "cocktailItem": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cocktail_details, parent, false);
                holder = new CocktailViewHolder(view);
                break;
            }
            case "comments": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comments_layout, parent, false);
                holder = new CommentsViewHolder(view);
                // Records which rowKeys index holds the comments row. It stays -1 until a
                // comments holder has been created.
                commentsPosition = viewType;
                break;
            }
            case "optionsMealPlan": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_recipe_button_set2, parent, false);
                holder = new ActionButtonsHolder(view);
                break;
            }
            case "mainVideo": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detailed_img_layout_video, parent, false);
                holder = new MainVideoViewHolder(view);
                break;
            }
            case "multiplycount": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nutrition_info_title, parent, false);
                holder = new MultiplyCountHolder(view);
                break;
            }
            case "dmca": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_layout, parent, false);
                holder = new ReportViewHolder(view);
                break;
            }
            case "info": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipeinfo_layout, parent, false);
                holder = new InfoViewHolder(view);
                // Records which rowKeys index holds the info row. Like commentsPosition,
                // it is only set when that holder is first created.
                attrPosition = viewType;
                break;
            }
            case "share": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_recipe, parent, false);
                holder = new ShareViewHolder(view);
                break;
            }
            case "directions": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_text_layout, parent, false);
                holder = new DirectionsViewHolder(view);
                break;
            }
            case "RelatedTitle": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_title, parent, false);
                holder = new RelatedTitleHolder(view);
                break;
            }
            case "imageUploads": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.imageslide, parent, false);
                holder = new ImageSlideViewHolder(view);
                break;
            }
            case "calorie": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calorie_strip, parent, false);
                holder = new CalorieViewHolder(view);
                break;
            }
            case "mainImg": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_detailed_img_layout, parent, false);
                holder = new RecipeHeaderHolder(view);
                break;
            }
            case "related": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.more_recipes_list, parent, false);
                holder = new CategoryHeaderHolder(view);
                break;
            }
            case "nativead": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nativead_popuplike, parent, false);
                holder = new NativeAdPopupViewHolder(view);
                break;
            }
            case "ingredientsTitle": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_ingredients_list, parent, false);
                holder = new SubtitleViewHolder(view);
                break;
            }
            default:
                // Any key without a case ends here with null, so rowKeys may only hold the keys
                // listed above.
                return null;
        }
        return holder;
    }

    // Fades the view out briefly, then performs its click once the animation ends.
    void fadeAndClick(final View view) {
        try {
            // Fades to 25% opacity over 200 ms; without fillAfter the view returns to full opacity
            // when the animation ends.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.25f);
            animation.setDuration(200L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    try {
                        // callOnClick runs the same listener again; its pending flag is now set,
                        // so this second entry does the work.
                        view.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {}

                @Override
                public void onAnimationStart(Animation anim) {}
            });
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the request and, on Android 6 and later, shows a wait message and starts PdfExportTask
     * with the action, "print" or "save" from the print dialog. Older versions only get a
     * not-available message.
     */
    public void exportPdf(String action) {
        try {
            BaseValues.logAnalytics("Improvements", action + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                // execute() queues on AsyncTask's serial executor, so exports run one after
                // another.
                new PdfExportTask(action).execute();
                return;
            }
            Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds every ingredient not yet checked to the shopping list and marks it checked.
    public void addAllToShoppingList() {
        // Same loop as the add-all dialog but without its dialog, snackbar, analytics or server
        // call; notifyDataSetChanged lets the options row rebind with its remove action.
        try {
            commentsDataSource.open();
            int index = 0;
            for (String ingredient : recipe.getIngredientsArrayList()) {
                if (!ingredientChecked.get(index).booleanValue()) {
                    // Text matching APOSTROPHE is stripped before storing, so the shopping
                    // list gets the cleaned ingredient string.
                    commentsDataSource.addIngredient(APOSTROPHE.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(index, Boolean.TRUE);
                }
                index++;
            }
            commentsDataSource.close();
            allInShoppingList = Boolean.TRUE;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a successful save: Yes opens the file through openPdf, No does nothing. Below
     * Android 6 nothing is shown, and a failure to build the dialog is dropped silently.
     */
    public void showOpenPdfDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            RecipeDetailAdapter.this.openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.create().show();
            } catch (Exception e) {}
        }
    }

    /**
     * Opens the saved PDF in a viewer through a content URI from FileProvider; the authority,
     * package name plus ".provider", must match the provider declared for this app. The file name
     * is rebuilt from the recipe name, as savePdf wrote it.
     */
    public void openPdf() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            try {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Grant read access to every app that can open the PDF.
                try {
                    // Each app that can view the PDF is granted read access to the URI one by one.
                    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        String packageName = info.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // NO_HISTORY keeps the viewer out of the activity history once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {}
        }
    }

    // View holder for the recipe header: category, images, time, action buttons and rating
    public static class RecipeHeaderHolder extends RecyclerView.ViewHolder {
        TextView recipeNameText;
        ImageView mainImage;
        ImageView favouriteIcon;
        TextView  timeText;
        View favouriteButtonLayout;
        View mealplanButtonLayout;
        View servingsButtonLayout;
        View converterButtonLayout;
        RatingBar ratingBar;

        /**
         * Ids differ from roles: the title uses category_name and the favourite icon recipe_img.
         */
        RecipeHeaderHolder(View v) {
            super(v);
            recipeNameText = v.findViewById(R.id.category_name);
            mainImage = v.findViewById(R.id.mainimg);
            favouriteIcon = v.findViewById(R.id.recipe_img);
            timeText = v.findViewById(R.id.time_text_grid);
            favouriteButtonLayout = v.findViewById(R.id.favourite_button_layout);
            mealplanButtonLayout = v.findViewById(R.id.mealplan_button_layout);
            servingsButtonLayout = v.findViewById(R.id.servings_button_layout);
            converterButtonLayout = v.findViewById(R.id.converter_button_layout);
            ratingBar = v.findViewById(R.id.ratingBar);
        }
    }

    /**
     * View holder for the app install ad view
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View v) {
            super(v);


        }

    }

    /**
     * A view holder for the calorie, fat, protein and carbs values
     */
    public static class CalorieViewHolder extends RecyclerView.ViewHolder {

        public TextView caloriesValue;
        public TextView fatValue;
        public TextView proteinValue;
        public TextView carbsValue;


        /**
         * The calorie case hides each value view whose value is null or empty.
         */
        public CalorieViewHolder(View v) {
            super(v);

            caloriesValue = v.findViewById(R.id.val_cal);
            fatValue = v.findViewById(R.id.val_fat);
            proteinValue= v.findViewById(R.id.val_protien);
            carbsValue = v.findViewById(R.id.val_carbs);
        }
    }

    /**
     * A view holder for the recipe attributes: strength, origin, pot size, baking method,
     * diet type, difficulty, serves, temperature and equipment
     */
    public static class CocktailViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionText;
        public TextView headingText;
        public TextView strengthValue;
        LinearLayout tempLayout;
        public TextView tempValueText;
        RecyclerView cocktailEquips;
        public TextView equipHeadingText;
        CardView strengthCard;
        public TextView originValue;
        CardView originCard;
        public TextView potSizeValue;
        CardView potSizeCard;
        public TextView bakingMethodValue;
        CardView bakingMethodCard;
        public TextView dietTypeValue;
        CardView dietTypeCard;
        public TextView difficultyValue;
        CardView difficultyCard;
        public TextView servesValue;

        /**
         * Most values sit inside a card, and the bind hides value and card together.
         */
        public CocktailViewHolder(View v) {
            super(v);
            descriptionText = v.findViewById(R.id.descCocktailsText);
            strengthValue = v.findViewById(R.id.strength__cock_Val);
            originValue = v.findViewById(R.id.val_cock_origin);
            potSizeValue = v.findViewById(R.id.pot_size_Val);
            bakingMethodValue = v.findViewById(R.id.baking_method_Val);
            dietTypeValue = v.findViewById(R.id.diet_type_Val);
            difficultyValue = v.findViewById(R.id.val_difficulty);
            servesValue = v.findViewById(R.id.val_cock_Serves);
            equipHeadingText = v.findViewById(R.id.equipHeadingText);
            cocktailEquips = v.findViewById(R.id.cocktailEquips);
            strengthCard = v.findViewById(R.id.strength_card);
            originCard = v.findViewById(R.id.origin_card);
            potSizeCard = v.findViewById(R.id.pot_size_card);
            bakingMethodCard = v.findViewById(R.id.baking_method_card);
            dietTypeCard = v.findViewById(R.id.diet_type_card);
            difficultyCard = v.findViewById(R.id.difficulty_card);
            headingText = v.findViewById(R.id.headingText);
            tempValueText = v.findViewById(R.id.tempValText);
            tempLayout = v.findViewById(R.id.tempLayout);
        }


    }

    /**
     * A view holder for the nutrition composition text
     */
    public static class CompositionViewHolder extends RecyclerView.ViewHolder {
        public TextView carbsPercentage;
        public TextView proteinPercentage;
        public TextView fatPercentage;
        public ProgressBar carbsProgressBar;
        public ProgressBar proteinProgressBar;
        public ProgressBar fatProgressBar;

        /**
         * One percentage label and progress bar per macronutrient, filled by the composition case.
         */
        public CompositionViewHolder(View v) {
            super(v);

            carbsPercentage = v.findViewById(R.id.carbs_perentage);
            carbsProgressBar = v.findViewById(R.id.carbsProgressBar);
            proteinPercentage = v.findViewById(R.id.protein_perentage);
            proteinProgressBar = v.findViewById(R.id.proteinProgressBar);
            fatPercentage = v.findViewById(R.id.fat_perentage);
            fatProgressBar = v.findViewById(R.id.fatProgressBar);


        }
    }


     /**
     * View holder for a title with its favourite icon and time text
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View v) {
            super(v);


        }
    }

    /**
     * Fetches the recipe's comments and refreshes the comments row
     */
    public class CommentsTask  extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {


        }
        /**
         * Replaces userComments with an empty object and requests the comments JSON; the response
         * handler fills that object. onPostExecute refreshes the comments row with whatever it
         * holds by then, unless done is set.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Created before the request, so a bind during the fetch reads an empty object
                // instead of null.
                userComments = new UserComments();



                // The short code is appended without URL encoding.
                String url = "https://recipes.example/app/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {


                        try {
                            String result;
                            if (responseBody != null) {
                                result = new String(responseBody);
                                JSONObject jo = new JSONObject(result);
                                // Expects a "count" string and a "comments" array of objects with
                                // "name" and "value"; each comment is stored at its array index. A
                                // parse error keeps whatever was stored before it.
                                userComments.setTotal_count(jo.getString("count"));
                                JSONArray commentsArray = jo.getJSONArray("comments");
                                for (int j = 0; j < commentsArray.length(); j++) {
                                    JSONObject jsonComment = commentsArray.getJSONObject(j);
                                    userComments.setUserComment(jsonComment.getString("name"), jsonComment.getString("value"), j);
                                }   //end of for


                            }
                        }   //end of try
                        catch (Exception ignored) {}

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }


                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void  aVoid)
        {
            try
            {
                if(!done) {
                    notifyItemChanged(commentsPosition);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }



        }
    }

    /**
     * Fetches the recipe's attributes and refreshes the attributes row
     */
    public class AttributesTask  extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {


        }
        /**
         * Requests the recipe's attributes and stores the "attr" object, as a string, in the
         * recipe's info JSON; the info row reads it when onPostExecute refreshes attrPosition.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {

                String url =  new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                url = url +"?page=" + recipe.getShortCode() + "&type=attr" +baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {


                        try {
                            String result;
                            if (responseBody != null) {
                                result = new String(responseBody);
                                JSONObject jo = new JSONObject(result);
                            	// A body without an "attr" object throws, and the earlier info
                            	// stays as it was.
                            	recipe.setInfoJson(jo.getJSONObject("attr").toString());
                            }

                        }   //end of try
                        catch (Exception ignored) {}

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }


                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void  aVoid)
        {
            try
            {
                if(!done) {
                    notifyItemChanged(attrPosition);

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }



        }
    }

    /**
     * Prints the recipe's downloaded PDF document
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printRecipe(Context context, String recipeName){
        // The same file name savePdf wrote; PdfExportTask calls this only after a successful save.
        final String fileName = recipeName+".pdf";//Local name to the file

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            // Set job name, which will be displayed in the print queue
            String jobName = context.getString(com.foodsearchx.R.string.app_name) + " " + recipeName;
            // Start a print job, passing in a PrintDocumentAdapter implementation
            // to handle the generation of a print document
            printManager.print(jobName, new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                    // A cancelled layout is reported and nothing more is done.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    // Reported as a document with a fixed name; passing true says the content
                    // changed, so the framework asks for onWrite next.
                    PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                    callback.onLayoutFinished(documentInfo, true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        File file =  new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                        input = new FileInputStream(file);
                        output = new FileOutputStream(destination.getFileDescriptor());
                        byte[] buf = new byte[1024];
                        int bytesRead;

                        while ((bytesRead = input.read(buf)) > 0) {
                            output.write(buf, 0, bytesRead);
                        }
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                    } catch (FileNotFoundException e){
                        callback.onWriteFailed(e.toString());
                    } catch (Exception e) {
                        callback.onWriteFailed(e.toString());
                    } finally {
                        // Both streams are closed in finally, whether the copy succeeded or not.
                        try {
                            if (input != null) input.close();
                            if (output != null) output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }
            }, null);
        }catch (Exception e) {
            e.printStackTrace();
        }



    }

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        TextView comment1, comment2, comment3, user1, user2, user3, headerText, commentsTitle, writetext;
        RelativeLayout comment1Rel, comment2Rel, comment3Rel;
        LinearLayout commentRel;

        /**
         * Three fixed comment slots, each a user name, a text and a container row; the comments
         * case fills up to three.
         */
        public CommentsViewHolder(View itemView) {
            super(itemView);
            comment1 = itemView.findViewById(R.id.commentscomment1);
            comment2 = itemView.findViewById(R.id.commentscomment2);
            comment3 = itemView.findViewById(R.id.commentscomment3);
            user1 = itemView.findViewById(R.id.commentsUser1);
            user2 = itemView.findViewById(R.id.commentsUser2);
            user3 = itemView.findViewById(R.id.commentsUser3);
            headerText = itemView.findViewById(R.id.commentsHeader);
            commentsTitle = itemView.findViewById(R.id.commentsTitle);
            writetext = itemView.findViewById(R.id.commentsWriteNew);
            comment1Rel = itemView.findViewById(R.id.comments_layout1);
            comment2Rel = itemView.findViewById(R.id.comments_layout2);
            comment3Rel = itemView.findViewById(R.id.comments_layout3);
            commentRel = itemView.findViewById(R.id.comment_rel);


        }
    }


    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View itemView) {
            super(itemView);

            reportLayout = itemView.findViewById(R.id.report_rel);

        }
    }


    public static class ImageSlideViewHolder extends RecyclerView.ViewHolder {

        public ImageSlideViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View itemView) {
            super(itemView);

            // Container for the step views inflated by the directions case.
            directionsLayout = itemView.findViewById(R.id.lindir);

        }
    }

    /**
     * categoryRecyclerView hosts a nested list inside this header row.
     * The heading, the layout and the inner list are kept as fields.
     */
    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
        public TextView heading;
        public RelativeLayout categoryLayout;
        public  RecyclerView categoryRecyclerView;


        public CategoryHeaderHolder(View view) {
            super(view);
            heading = view.findViewById(R.id.catHeading);
            categoryLayout = view.findViewById(R.id.catRelLayout);
            categoryRecyclerView = view.findViewById(R.id.catlist_recycleView);
        }
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareLayout;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shareLayout = itemView.findViewById(R.id.shareView);

        }
    }

    public static class NativeAdPopupViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adLayout;

        public NativeAdPopupViewHolder(View itemView) {
            super(itemView);

            // Tap target and image of the docked promotion row.
            adLayout = itemView.findViewById(R.id.relTapNativeAd);
            adImage = itemView.findViewById(R.id.nativeAdImg);

        }
    }

    /**
     * Horizontal strip of related recipe cards in the related row. Tapping a card opens that
     * recipe: short codes holding the link host checked below go through MainActivity, others open
     * a new recipe screen with the fragment's pop-in ad data attached.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int count = 0;
        /**
         * The same list as the outer recipes field, which this one shadows inside the class.
         */
        private final ArrayList<Recipe> recipes;
        boolean startAtOffset;

        public RelatedRecipesAdapter(ArrayList<Recipe> relatedRecipes) {
            startAtOffset = true;
            recipes = relatedRecipes;

            // count is how many entries remain past relatedOffset. For example, 10 related
            // recipes with relatedOffset 3 give count 7, and the list starts at recipes[3]. 5 recipes
            // with relatedOffset 3 give 2, which is under 4, so all 5 are shown from index 0 and
            // startAtOffset is cleared.
            count = recipes.size() - relatedOffset;

            // Too few entries past the offset: show the whole list from the start
            if (count < 4) {
                count = recipes.size();
                startAtOffset = false;
            }

        }


        @Override
        public int getItemCount() {
            try {
                return count;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            try {

                return position;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return position;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // With startAtOffset set, the adapter position is shifted by relatedOffset before indexing
            // recipes. For example, relatedOffset 3 and position 0 bind recipes[3]. Without startAtOffset
            // the position is used unchanged, matching the full-list count set in the constructor.
            final int offsetPosition = relatedOffset + position;
            try {
                if (startAtOffset)
                    position = offsetPosition;
            } catch (Exception e) {
                e.printStackTrace();

            }


            try {
                int pos = position;
                final RelatedRecipeViewHolder viewHolder = (RelatedRecipeViewHolder) holder;
                viewHolder.gridCard.setVisibility(View.VISIBLE);
                try {
                    imageLoader.displayImage(recipes.get(pos).getImgUrl(), viewHolder.thumbImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    viewHolder.titleView.setText(recipes.get(pos).getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    viewHolder.durationView.setText(recipes.get(pos).getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    viewHolder.ratingBar.setRating(recipes.get(pos).getRating());
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                viewHolder.gridCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Codes containing the link host are opened by MainActivity instead of
                            // a recipe screen.
                            if (recipes.get(pos).getShortCode().contains("shortlink.example")) {
                                ((MainActivity) outerAdapter().context).openRecipeByShortCode(recipes.get(pos).getShortCode(), recipes.get(pos).getRecipeName(), false, navController);
                                return;
                            }
                            try {
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    Recipe recipe = recipes.get(pos);
                                    try {
                                        // Attaches the current fragment's pop-in ad data to the
                                        // next recipe; a failure, such as null data, leaves the
                                        // recipe as it is.
                                        recipe.setmPopInAdString(recipeFragment.popInAdData.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putSerializable("recipe", recipe);
                                    navController.navigate(R.id.recipeFragmentDestination, bundle, new NavOptions.Builder()
                                            .setEnterAnim(android.R.anim.fade_in)
                                            .setExitAnim(android.R.anim.fade_out)
                                            .build());
                                } else {
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                    // this is the RecipeFragment
                                    Fragment fragment = new RecipeFragment();
                                    try {
                                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle data = new Bundle();
                                    Recipe recipe = recipes.get(pos);
                                    try {
                                        recipe.setmPopInAdString(recipeFragment.popInAdData.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    data.putSerializable("recipe", recipe);
                                    fragment.setArguments(data);
                                    fragmentTransaction.replace(R.id.frame_container, fragment);
                                    // The back-stack entry is named after the recipe.
                                    fragmentTransaction.addToBackStack(recipe.getRecipeName());
                                    try {
                                        BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ((MainActivity) context).relatedRecipeClickPosition = pos + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    fragmentTransaction.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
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
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null when inflation fails.
            RelatedRecipeViewHolder vh = null;

            try {
                android.view.View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_grid_card_related, parent, false);
                vh = new RelatedRecipeViewHolder(v);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vh;
        }

        class RelatedRecipeViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbImage;
            final TextView titleView;
            final TextView durationView;
            final RatingBar ratingBar;
            final CardView gridCard;

            public RelatedRecipeViewHolder(View v) {
                super(v);

                titleView = v.findViewById(R.id.dishname);
                durationView = v.findViewById(R.id.time_text_grid);
                ratingBar = v.findViewById(R.id.ratingBar);
                thumbImage = v.findViewById(R.id.thumb1);
                gridCard = v.findViewById(R.id.grid_card);
            }
        }

        /**
         * Gives code inside this class the enclosing adapter explicitly.
         */
        final RecipeDetailAdapter outerAdapter() {
            return RecipeDetailAdapter.this;
        }
    }

    /**
     * Horizontal list of MainActivity's categories in the explore row. A tap opens the category's
     * grid screen, or its link through MainActivity when the dbname holds the site host checked
     * below.
     */
    public class RelatedCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<Category> categories;

        public RelatedCategoryAdapter(ArrayList<Category> categories) {

            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            try {
                return categories.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                final CategoryCardHolder vHolder = (CategoryCardHolder) holder;

                vHolder.categoryCard.setVisibility(View.VISIBLE);

                try {
                    // A null or empty image URL hides that card's image view.
                    if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty()) {
                        vHolder.image.setVisibility(View.GONE);
                    } else {
                        imageLoader.displayImage(categories.get(position).getImgUrl(), vHolder.image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    vHolder.nameLabel.setText(categories.get(position).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                vHolder.categoryCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (categories.get(position).getDbname().contains("recipesite.example")) {
                                ((MainActivity) context).openDeeplink(
                                        categories.get(position).getDbname(), categories.get(position).getName(), false, navController);
                            } else {


                                if (BaseValues.newTransition) {
                                    Bundle args = new Bundle();
                                    Category category = categories.get(position);
                                    Log.d("itemcat", "mcategory: " + category.getDbname());
                                    Log.d("itemcat", "mcategory: " + category.getName());
                                    args.putSerializable("category", category);
                                    // The grid screen receives the category and the type
                                    // "category".
                                    args.putString("type", "category");
                                    navController.navigate(R.id.gridFragmentDestination, args, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());

                                } else {

                                    try {
                                        FragmentManager fragmentManager = RecipeDetailAdapter.this.fragmentManager;

                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                        Fragment fragment = new GridFragment();

                                        try {
                                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                                    android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Bundle bundle = new Bundle();
                                        Category category = categories.get(position);
                                        bundle.putSerializable("category", category);
                                        bundle.putString("type", "category");

                                        fragment.setArguments(bundle);

                                        fragmentTransaction.replace(R.id.frame_container, fragment);
                                        fragmentTransaction.addToBackStack(category.getName());

                                        try {

                                            BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        fragmentTransaction.commit();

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
            // Stays null when inflation fails.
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
            final TextView nameLabel;
            final ImageView image;
            final CardView categoryCard;

            public CategoryCardHolder(View itemView) {
                super(itemView);
                nameLabel = itemView.findViewById(R.id.recipe_count_label);
                image = itemView.findViewById(R.id.recipe_img);
                categoryCard = itemView.findViewById(R.id.favourite_button_layout);
            }
        }
    }

    /**
     * One text row per equipment entry, in split order.
     */
    public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> equipments;

        public EquipmentAdapter(ArrayList<String> equipments) {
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

                equipmentText = itemView.findViewById(R.id.cocktailEquipText);
            }
        }
    }

    /**
     * Builds and saves the PDF off the main thread, then prints it or offers to open it according
     * to action. success and document are written in doInBackground and read in onPostExecute,
     * which AsyncTask runs on the main thread after the background work returns.
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        String action;
        boolean success = false;
        PdfDocument document;

        public PdfExportTask(String action) {
            this.action = action;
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
                        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), memoryCache);
                        bitmap = bitmaps.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The link printed at the foot of the last page is built from the short code; the
                // ingredient and direction lists are passed as they stand.
                document = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), "http://recipesite.example/recipe/" + recipe.getShortCode(), bitmap, recipe.getIngredientsArrayList(), recipe.getDirectionsArrayList(), context);

                // null below Android 6, and then no save is tried.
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
                // On failure nothing is shown to the user.
                if (success) {
                    if (action.equals("print")) {
                        printRecipe(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        showOpenPdfDialog();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the ingredients in the converter dialog; the row count comes from the caller rather
     * than from the list.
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

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is not reused, so no state
            // carries from one position to another.
            View row = inflater.inflate(R.layout.converter_text_layout, null);

            try {
                final String item = items.get(position);

                TextView textView = row.findViewById(R.id.ingretextPOP);

                try {
                    row.findViewById(R.id.imagePlus).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textView.setText(item);


                // Even positions get a light grey background; fresh rows start with the layout's
                // own background, so odd rows need no reset.
                if (position % 2 == 0) {
                    row.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }

                // A tap closes the dialog and opens the converter web page for this ingredient,
                // with its text UTF-8 encoded, the short code and the shared parameters, then sets
                // busy and logs.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (BaseValues.newTransition) {
                                Bundle args = new Bundle();
                                args.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    if (BaseValues.debugging) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                args.putString("title", context.getString(R.string.convert));
                                navController.navigate(R.id.webViewFragmentDestination, args, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                Fragment fragment = new WebViewFragment();

                                Bundle bundle = new Bundle();

                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(item, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                try {
                                    if (BaseValues.debugging) {

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bundle.putString("title", context.getString(R.string.convert));

                                fragment.setArguments(bundle);

                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);

                                fragmentTransaction.replace(R.id.frame_container, fragment, "Convert");
                                fragmentTransaction.addToBackStack("Convert");
                                fragmentTransaction.commit();

                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }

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
     * Rescales the recipe to a new number of servings: asks the server for rescaled ingredients,
     * lets the recipe apply them, then saves them, updates MainActivity's copy and rewrites the
     * shopping list when the recipe is in it. adjustment is the chosen number of servings, e.g. 6
     * when the sixth entry is picked.
     */
    public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {

        int adjustment;
        boolean servingsUpdated = false;

        public ServingsUpdateTask(int adjust) {
            adjustment = adjust;
        }

        @Override
        protected void onPreExecute() {
            // Shows the calculating message before the request goes out.
            try {
                ((MainActivity) context).showMessage(context.getString(R.string.calculating), false, null, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                baseValues.get_syncObj().get(new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT)) + "&adjust=" + adjustment + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {


                            String result = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(result);

                            String ingredients = jsonObject.getString("ingredients");

                            // setNewIngredientsServing reports whether the recipe took the new
                            // list; false leads to the failure message.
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
                        commentsDataSource.open();
                        // Read again, because the shopping list may have changed since the
                        // constructor ran.
                        inShoppingList = commentsDataSource
                                .checkRecipeInShoppingList(recipe.getRecipeName());
                        commentsDataSource.close();

                        try {
                            baseValues.db_sqlite_operations.openWritable();
                            // Stores the new ingredients and servings under the short code, so the
                            // recipe loads rescaled next time.
                            baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
                            baseValues.db_sqlite_operations.close();
                            // The related strip opens MainActivity's copies, so this recipe's copy is kept in step.
                            for (Recipe copy : recipes) {
                                // When recipes is null this loop throws, and the catch covers it
                                // together with the database step.
                                if (copy.getShortCode().equals(recipe.getShortCode()))
                                    copy.setNewIngredientsServing(recipe.getIngredients(), adjustment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The shopping list is rewritten rather than patched: all of the recipe's
                        // entries are deleted and the flagged ingredients added again in their new
                        // wording. For example, flags [TRUE, FALSE, TRUE] re-add items 0 and 2, so
                        // the new list must keep the old count and order for the flags to line up.
                        if (inShoppingList) {
                            try {
                                message = message + " , " + context.getString(R.string.shoplist_updated);
                                commentsDataSource.open();
                                try {
                                    commentsDataSource.deleteRecipeIngredients(recipe.getRecipeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int i = 0;
                                for (String item : recipe.getIngredientsArrayList()) {

                                    if (ingredientChecked.get(i)) {
                                        commentsDataSource.addIngredient(APOSTROPHE.matcher(item).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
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
                        ((MainActivity) context).showMessage(message, false, null, "", "");

                    } else {
                        ((MainActivity) context).showMessage("Sorry, Failed to update servings", false, null, "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebinds every row, whether the update worked or not.
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Servings button of the header row: a dialog offers numbers of servings with the current one
     * marked, and the chosen count goes to ServingsUpdateTask.
     */
    static class servingsClickListener implements View.OnClickListener {
        final RecipeDetailAdapter adapter;
        final int servings;
        final boolean valid;

        /**
         * Static, so the adapter is passed in; the servings and valid values are fixed when the
         * header binds.
         */
        servingsClickListener(RecipeDetailAdapter adapter, int servings, boolean valid) {
            this.adapter = adapter;
            this.servings = servings;
            this.valid = valid;
        }

        @Override
        public void onClick(View v) {
            try {
                // 1 to 12, or up to the current count when that is larger.
                String[] counts = new String[Math.max(12, servings)];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = String.valueOf(i + 1);
                }
                new AlertDialog.Builder(adapter.context).setTitle(R.string.select_servings)
                        .setSingleChoiceItems(counts, valid ? servings - 1 : -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A pick closes the dialog and runs a new task for index + 1
                                // servings, e.g. index 5 for 6; picking the current count still
                                // runs it.
                                adapter.new ServingsUpdateTask(which + 1).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
