package app.recipedetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import java.io.File;
import java.util.ArrayList;

import tasty.egg.recipes.offline.R;

// Adapter for the recipe detail page; each row's view type is looked up as a string in collectionTitles.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    boolean flag;
    int currentIndex;
    int infoPosition;
    int commentsPosition;
    Context context;
    final ArrayList<String> collectionTitles;
    DB_Sqlite_Operations dbOperations;

    public static class NativeAdmobViewHolder extends RecyclerView.ViewHolder {
        public NativeAdmobViewHolder(View v) {
            super(v);
            ImageView appIcon = (ImageView) v.findViewById(R.id.appinstall_app_icon);
            TextView headline = (TextView) v.findViewById(R.id.appinstall_headline);
            TextView price = (TextView) v.findViewById(R.id.appinstall_price);
            RatingBar stars = (RatingBar) v.findViewById(R.id.appinstall_stars);
            CardView moreCard = (CardView) v.findViewById(R.id.moreCardView);
            TextView callToAction = (TextView) v.findViewById(R.id.appinstall_call_to_action);
            LinearLayout adViewLayout = (LinearLayout) v.findViewById(R.id.adviewLinear);
        }
    }

    public static class MainVideoViewHolder extends RecyclerView.ViewHolder {
        public MainVideoViewHolder(View v) {
            super(v);
            TextView mainTitle = (TextView) v.findViewById(R.id.maintitle);
            ImageView favouriteImage = (ImageView) v.findViewById(R.id.imagefav1sd);
            TextView timeText = (TextView) v.findViewById(R.id.timetext);
        }
    }

    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {
        public MultiplyCountViewHolder(View v) {
            super(v);
            TextView multiplyCount = (TextView) v.findViewById(R.id.multiply_count);
        }
    }

    public static class StartCookingViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButton;
        CardView forkButton;

        public StartCookingViewHolder(View v) {
            super(v);
            TextView recipeCountLabel = (TextView) v.findViewById(R.id.recipe_count_label);
            TextView forkCountLabel = (TextView) v.findViewById(R.id.fork_count_label);
            // The same id is cast to RelativeLayout in MealPlanOptionsViewHolder. Each cast must
            // match the root type in its own layout, or a ClassCastException is thrown at
            // creation.
            favouriteButton = (CardView) v.findViewById(R.id.favourite_button_layout);
            forkButton = (CardView) v.findViewById(R.id.fork_button_layout);
        }
    }

    public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {
        public IngredientsTitleHolder(View v) {
            super(v);
            TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        }
    }

    /**
     * Holds the ingredient row views as public fields so binding code can set text and toggle the
     * plus icon and background per row.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public TextView ingredientText;
        public RelativeLayout ingredientRow;
        public ImageView plusImage;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View v) {
            super(v);
            plusImage = (ImageView) v.findViewById(R.id.imagePlus);
            ingredientText = (TextView) v.findViewById(R.id.ingretextPOP);
            ingredientRow = (RelativeLayout) v.findViewById(R.id.rel_ingretext);
            ingredientBackground = (LinearLayout) v.findViewById(R.id.rel_ingretextBG);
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
            recipeCountLabel = (TextView) v.findViewById(R.id.recipe_count_label);
            converterButton = (RelativeLayout) v.findViewById(R.id.converter_button_layout);
            followButton = (RelativeLayout) v.findViewById(R.id.follow_button_layout);
            servingsButton = (RelativeLayout) v.findViewById(R.id.servings_button_layout);
            favouriteButton = (RelativeLayout) v.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) v.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Keeps the comment and info views as fields so the rows stored in commentsPosition and
     * infoPosition can be updated after binding.
     */
    public static class RecipeInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        public TextView writeNewComment;
        public TextView infoDescription;
        LinearLayout commentLayout;
        View directionsView;

        public RecipeInfoViewHolder(View v) {
            super(v);
            commentsTitle = (TextView) v.findViewById(R.id.commentsTitle);
            writeNewComment = (TextView) v.findViewById(R.id.commentsWriteNew);
            infoDescription = (TextView) v.findViewById(R.id.infoTitleDesc);
            commentLayout = (LinearLayout) v.findViewById(R.id.comment_rel);
            directionsView = v.findViewById(R.id.cus_view_dir);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type doubles as an index into collectionTitles, so every viewType reaching here
        // must lie between 0 and collectionTitles.size() - 1, or get() throws
        // IndexOutOfBoundsException.
        String type = collectionTitles.get(viewType);
        RecyclerView.ViewHolder holder;
        // Keys are matched exactly and case-sensitively: "RelatedTitle" is capitalised and
        // "multiplycount" is all lower case, and "nativead" and "nativeAdmobAd" are separate rows
        // with separate layouts.
        switch (type) {
            case "ingredients": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_ingredient_text_layout, parent, false);
                holder = new IngredientViewHolder(view);
                break;
            }
            // Not the same row as "nativead", which uses the popup-style ad layout.
            case "nativeAdmobAd": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_recipe_page_nativead, parent, false);
                holder = new NativeAdmobViewHolder(view);
                break;
            }
            case "optionsStartCooking": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_like_to_cook, parent, false);
                holder = new StartCookingViewHolder(view);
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
                // Records which collectionTitles index holds the comments row. It stays 0 until a
                // comments holder has been created.
                commentsPosition = viewType;
                break;
            }
            case "optionsMealPlan": {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_recipe_button_set2, parent, false);
                holder = new MealPlanOptionsViewHolder(view);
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
                holder = new MultiplyCountViewHolder(view);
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
                holder = new RecipeInfoViewHolder(view);
                // Records which collectionTitles index holds the info row. Like commentsPosition,
                // it is only set when that holder is first created.
                infoPosition = viewType;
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
            // Uses the same layout and holder class as "explore", so both rows are bound the same
            // way.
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
                holder = new IngredientsTitleHolder(view);
                break;
            }
            // Any title string not listed above produces no holder.
            default:
                return null;
        }
        return holder;
    }

    // Fades the view out briefly, then performs its click once the animation ends.
    void fadeAndClick(final View view) {
        try {
            // Fades to 25% opacity over 200 ms. With no fill-after set, the view snaps back to
            // full opacity when the animation ends.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.25f);
            animation.setDuration(200L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    try {
                        // The click is deferred until the fade finishes, so the visual feedback is
                        // seen before the action runs. callOnClick does nothing if the view has no
                        // click listener.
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

    public void exportPdf(String fileName) {
        try {
            // Analytics runs in its own try block so a logging failure cannot stop the export.
            BaseValues.logAnalytics("Improvements", fileName + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // PDF export only runs on API 23 and above. Older devices get the "feature not
            // available" message instead.
            if (Build.VERSION.SDK_INT >= 23) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                new PdfExportTask(fileName).execute();
                return;
            }
            Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds every ingredient not yet checked to the shopping list and marks it checked.
    public void addAllToShoppingList() {
        try {
            commentsDataSource.open();
            int index = 0;
            // If an insert throws midway, the ingredients before it stay stored and checked, and
            // allInShoppingList is not set.
            for (String ingredient : recipe.getIngredientsArrayList()) {
                // ingredientChecked runs in parallel with the ingredient list by index, so it
                // needs at least as many entries as there are ingredients. Checked entries are
                // skipped, which keeps repeated calls from adding duplicates.
                if (!ingredientChecked.get(index).booleanValue()) {
                    // Text matching INGREDIENT_PATTERN is stripped before storing, so the shopping
                    // list gets the cleaned ingredient string.
                    commentsDataSource.createComment(INGREDIENT_PATTERN.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(index, Boolean.TRUE);
                }
                index++;
            }
            commentsDataSource.close();
            allInShoppingList = Boolean.TRUE;
            Log.e("notify", "notify data set changed");
            // Rebinds every row so the checked state and the allInShoppingList flag show at once.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOpenPdfDialog() {
        // Uses the same API 23 gate as exportPdf, so the dialog never offers to open a file that
        // was not produced.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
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

    public void openPdf() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            try {
                // This path must match where the export wrote the file: the app-specific Downloads
                // directory, named after the recipe. For example, a recipe named "Omelette" opens
                // "Omelette.pdf". Renaming the recipe between export and open breaks the lookup.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                // The authority must equal the one declared for the FileProvider in the manifest,
                // or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                if (sdkInt >= 21) {
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Grant read access to every app that can open the PDF.
                try {
                    // Grants read access to each activity that can view the PDF, so the viewer can
                    // open the content URI whatever flags reach it.
                    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        String packageName = info.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setFlags replaces every flag set so far, including
                // FLAG_GRANT_READ_URI_PERMISSION added above. Read access then rests on the
                // per-package grants from the loop.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // If no app can handle application/pdf, the resulting exception is swallowed by
                // the outer catch and nothing is shown.
                context.startActivity(intent);
            } catch (Exception e) {}
        }
    }
}
