package app.recipedetail;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import q9.e_2;
import tasty.egg.recipes.offline.R;

// Adapter for the recipe detail list: printing a recipe's PDF, the background tasks that
// fetch comments and attributes, and the view holders of the list.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View holder for the recipe header: category, images, time, action buttons and rating
    public static class RecipeHeaderHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView mainImage;
        ImageView recipeImage;
        TextView  timeText;
        View favouriteButtonLayout;
        View mealplanButtonLayout;
        View servingsButtonLayout;
        View converterButtonLayout;
        RatingBar ratingBar;

        RecipeHeaderHolder(View v) {
            super(v);
            categoryName = v.findViewById(R.id.category_name);
            mainImage = v.findViewById(R.id.mainimg);
            recipeImage = v.findViewById(R.id.recipe_img);
            timeText = v.findViewById(R.id.time_text_grid);
            favouriteButtonLayout = v.findViewById(R.id.favourite_button_layout);
            mealplanButtonLayout = v.findViewById(R.id.mealplan_button_layout);
            servingsButtonLayout = v.findViewById(R.id.servings_button_layout);
            converterButtonLayout = v.findViewById(R.id.converter_button_layout);
            ratingBar = v.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Comments fetched for the recipe
     */
    private UserComments userComments;

    private final BaseValues baseValues;

    final Recipe recipe;
    /**
     * Used by the print adapter to locate the downloaded PDF.
     */
    Context context;
    // Matches a literal apostrophe
    private static final Pattern apostrophePattern = Pattern.compile("'", Pattern.LITERAL);
    /**
     * A view holder for the multiply count text
     */
    public static class MultiplyCountHolder extends RecyclerView.ViewHolder {
        public MultiplyCountHolder(View v) {
            super(v);

            TextView  multiplyCount = v.findViewById(R.id.multiply_count);

        }
    }


    /**
     * View holder for the app install ad view
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View v) {
            super(v);
            ImageView appIcon = v.findViewById(R.id.appinstall_app_icon);
            TextView headline = v.findViewById(R.id.appinstall_headline);
            TextView price = v.findViewById(R.id.appinstall_price);
            RatingBar stars = v.findViewById(R.id.appinstall_stars);
            CardView moreCardView = v.findViewById(R.id.moreCardView);
            TextView callToAction = v.findViewById(R.id.appinstall_call_to_action);

            LinearLayout adViewLinear = v.findViewById(R.id.adviewLinear);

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


        public CalorieViewHolder(View v) {
            super(v);

            caloriesValue = v.findViewById(R.id.val_cal);
            TextView calText = v.findViewById(R.id.text_cal);
            fatValue = v.findViewById(R.id.val_fat);
            TextView fatText = v.findViewById(R.id.text_fat);
            proteinValue= v.findViewById(R.id.val_protien);
            TextView proteinText = v.findViewById(R.id.text_protien);
            carbsValue = v.findViewById(R.id.val_carbs);
            TextView carbsText = v.findViewById(R.id.text_carbs);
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
            RelativeLayout strengthLayout = v.findViewById(R.id.strength_layout);
            strengthCard = v.findViewById(R.id.strength_card);
            originCard = v.findViewById(R.id.origin_card);
            potSizeCard = v.findViewById(R.id.pot_size_card);
            bakingMethodCard = v.findViewById(R.id.baking_method_card);
            dietTypeCard = v.findViewById(R.id.diet_type_card);
            difficultyCard = v.findViewById(R.id.difficulty_card);
            headingText = v.findViewById(R.id.headingText);
            TextView tempHeadingText = v.findViewById(R.id.tempText);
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

        public CompositionViewHolder(View v) {
            super(v);

            carbsPercentage = v.findViewById(R.id.carbs_perentage);
            carbsProgressBar = v.findViewById(R.id.carbsProgressBar);
            proteinPercentage = v.findViewById(R.id.protein_perentage);
            proteinProgressBar = v.findViewById(R.id.proteinProgressBar);
            fatPercentage = v.findViewById(R.id.fat_perentage);
            fatProgressBar = v.findViewById(R.id.fatProgressBar);
            TextView compositionText = v.findViewById(R.id.compositionText);
            CardView carbsCard =v.findViewById(R.id.carbs_card);
            CardView proteinCard =v.findViewById(R.id.protein_card);
            CardView fatCard =v.findViewById(R.id.fat_card);


        }
    }

    /**
     * A view holder for a subtitle
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View v) {
            super(v);

            TextView subtitle = v.findViewById(R.id.subtitle);
        }
    }

     /**
     * View holder for a title with its favourite icon and time text
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View v) {
            super(v);
            TextView maintitle = v.findViewById(R.id.maintitle);
            ImageView favButton = v.findViewById(R.id.imagefav1sd);
            TextView timeText = v.findViewById(R.id.timetext);


        }
    }

    /**
     * When set, the fetch tasks no longer refresh their rows
     */
    boolean done = false;

    /**
     * Fetches the recipe's comments and refreshes the comments row
     */
    public class CommentsTask  extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {


        }
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // A new empty object replaces any earlier comments before the request, so a
                // failed, empty or unparsable response leaves no comments, not stale ones.
                userComments = new UserComments();



                // The short code is appended without encoding, followed by the shared parameters
                // from baseValues.
                String url = "https://recipes.example/app/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, e_2[] headers, byte[] responseBody)
                    {


                        try {
                            String result;
                            // A null body leaves the comments empty; any JSON error below is
                            // swallowed, keeping the comments parsed before the failing entry.
                            if (responseBody != null) {
                                result = new String(responseBody);
                                JSONObject jo = new JSONObject(result);
                                // The total count is kept as the string from the response, and a
                                // missing "count" key abandons the whole parse before any comment
                                // is stored.
                                userComments.setTotal_count(jo.getString("count"));
                                JSONArray commentsArray = jo.getJSONArray("comments");
                                for (int j = 0; j < commentsArray.length(); j++) {
                                    JSONObject jsonComment = commentsArray.getJSONObject(j);
                                    // The loop index is passed as the comment's position, so
                                    // comments keep the order of the response array.
                                    userComments.setUserComment(jsonComment.getString("name"), jsonComment.getString("value"), j);
                                }   //end of for


                            }
                        }   //end of try
                        catch (Exception ignored) {}

                    }

                    // On failure nothing is stored, and onPostExecute still refreshes the row.
                    @Override
                    public void onFailure(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
                    }


                });
            }
            catch (Exception ex)
            {
                // Errors while building the URL or starting the request are only printed, and
                // onPostExecute still runs.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void  aVoid)
        {
            try
            {
                // Once done is set, finished tasks leave the list untouched.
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
     * Adapter positions of the comments and attributes rows; the tasks refresh whichever row these
     * hold when they finish.
     */
    int commentsPosition,attrPosition;

    /**
     * Fetches the recipe's attributes and refreshes the attributes row
     */
    public class AttributesTask  extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {


        }
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {

                // The base URL is stored Base64-encoded and decoded with flag 0, the default
                // alphabet.
                String url =  new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                // The query asks for the "attr" type of the page named by the recipe's short code,
                // then adds the shared parameters.
                url = url +"?page=" + recipe.getShortCode() + "&type=attr" +baseValues.append_UrlParameters();

                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, e_2[] headers, byte[] responseBody)
                    {


                        try {
                            String result;
                            if (responseBody != null) {
                                result = new String(responseBody);
                                JSONObject jo = new JSONObject(result);
                            	// The "attr" value must be a JSON object; it is stored as its JSON
                            	// text, and if it is missing the recipe's info is left unchanged.
                            	recipe.setInfoJsonArray(jo.getJSONObject("attr").toString());
                            }

                        }   //end of try
                        catch (Exception ignored) {}

                    }

                    @Override
                    public void onFailure(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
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
        // The PDF is looked up by the recipe name plus ".pdf", for example "Pancakes" becomes
        // "Pancakes.pdf", so the downloaded file must be saved under exactly that name.
        final String fileName = recipeName+".pdf";//Local name to the file

        try {
            // Printing does nothing below API 23 (M), even though the method is marked for KitKat.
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
                    // A cancelled layout must be reported through onLayoutCancelled and must not
                    // also finish.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }

                    // The document info sets no page count, so the print framework treats the page
                    // count as unknown.
                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

                    // Reporting the layout as changed makes the print framework request a fresh
                    // write instead of reusing earlier output.
                    callback.onLayoutFinished(pdi, true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        // The PDF is read from the app-specific external Downloads folder through
                        // the adapter's own context field, not the context passed to printRecipe,
                        // so that field must be set before printing.
                        File file =  new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                        input = new FileInputStream(file);
                        output = new FileOutputStream(destination.getFileDescriptor());
                        byte[] buf = new byte[1024];
                        int bytesRead;

                        // read returns -1 at end of stream, so the loop stops there; each pass
                        // copies at most 1024 bytes.
                        while ((bytesRead = input.read(buf)) > 0) {
                            output.write(buf, 0, bytesRead);
                        }
                        // The whole file is reported as written, whatever page ranges were
                        // requested, and this callback is reached only after the full copy
                        // succeeds.
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                    } catch (FileNotFoundException ee){
                    } catch (Exception e) {
                    } finally {
                        // Both streams are closed whether the copy succeeded or threw, and each is
                        // closed only if it was opened.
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
    /**
     * A view holder for the count items : fork and recipe count
     */
    public static class CountViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButtonLayout;
        CardView forkButtonLayout;

        public CountViewHolder(View v) {
            super(v);

            TextView recipeCountLabel = v.findViewById(R.id.recipe_count_label);
            TextView forkCountLabel = v.findViewById(R.id.fork_count_label);
            favouriteButtonLayout = v.findViewById(R.id.favourite_button_layout);
            forkButtonLayout = v.findViewById(R.id.fork_button_layout);

        }
    }


    /**
     * A view holder for an ingredient row
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout ingredientRow;
        public ImageView plusImage;
        public TextView ingredientText;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View v) {
            super(v);
            plusImage = v.findViewById(R.id.imagePlus);
            ingredientText = v.findViewById(R.id.ingretextPOP);
            ingredientRow = v.findViewById(R.id.rel_ingretext);
            ingredientBackground = v.findViewById(R.id.rel_ingretextBG);



        }
    }

}
