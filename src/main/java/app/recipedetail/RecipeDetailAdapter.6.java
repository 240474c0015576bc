package app.recipedetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.regex.Pattern;

import navigation.ImageState;
import navigation.TransitionOptions;
import tasty.egg.recipes.offline.R;

/**
 * Adapter for the recipe detail screen. It holds the recipe, its related recipes and the state
 * shared with the nested RelatedRecipesAdapter, which reads cartCount, imageLoader, recipeList,
 * recipeFragment, navController, fragmentManager and context from this instance.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Matches a literal apostrophe (flag 16 is Pattern.LITERAL)
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", 16);
    /**
     * Offset into the related list where RelatedRecipesAdapter starts, applied only when at least
     * four entries remain past it.
     */
    private int cartCount = 0;
    public boolean busy = false;
    private final BaseValues baseValues;
    RecipeFragment recipeFragment;
    boolean flagT;
    final ArrayList<String> collectionTitles;
    ArrayList<Collection> collections = new ArrayList<Collection>();
    ArrayList<String> collectionNames = new ArrayList<>();
    ImageState navController;
    ArrayList<Boolean> ingredientChecked;
    Activity activity;
    ArrayList<Recipe> recipeList;
    private final FragmentManager fragmentManager;
    Context context;
    private ImageLoader imageLoader;
    final Recipe recipe;
    DB_Sqlite_Operations dbOperations;

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        public CommentsViewHolder(View itemView) {
            super(itemView);
            TextView comment1, comment2, comment3, user1, user2, user3, headerText, commentsTitle, writetext;
            RelativeLayout comment1Rel, comment2Rel, comment3Rel;
            LinearLayout commentRel;
            comment1 = (TextView) itemView.findViewById(R.id.commentscomment1);
            comment2 = (TextView) itemView.findViewById(R.id.commentscomment2);
            comment3 = (TextView) itemView.findViewById(R.id.commentscomment3);
            user1 = (TextView) itemView.findViewById(R.id.commentsUser1);
            user2 = (TextView) itemView.findViewById(R.id.commentsUser2);
            user3 = (TextView) itemView.findViewById(R.id.commentsUser3);
            headerText = (TextView) itemView.findViewById(R.id.commentsHeader);
            commentsTitle = (TextView) itemView.findViewById(R.id.commentsTitle);
            writetext = (TextView) itemView.findViewById(R.id.commentsWriteNew);
            comment1Rel = (RelativeLayout) itemView.findViewById(R.id.comments_layout1);
            comment2Rel = (RelativeLayout) itemView.findViewById(R.id.comments_layout2);
            comment3Rel = (RelativeLayout) itemView.findViewById(R.id.comments_layout3);
            commentRel = (LinearLayout) itemView.findViewById(R.id.comment_rel);


        }
    }


    /**
     * Only reportLayout is kept. The subtitle view is looked up but held in a local.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View itemView) {
            super(itemView);
            TextView subtitleDir;

            subtitleDir = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.report_rel);

        }
    }


    public static class ImageSlideViewHolder extends RecyclerView.ViewHolder {

        public ImageSlideViewHolder(View itemView) {
            super(itemView);
            TextView imagesTitleText;
            LinearLayout linearLayout;
            linearLayout = (LinearLayout) itemView.findViewById(com.foodsearchx.R.id.linear);
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
            imagesTitleText = (TextView) itemView.findViewById(R.id.textView);
            TextView imagesTitle = (TextView) itemView.findViewById(R.id.imagesTitle);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.horizontal_scroll);
        }
    }

    /**
     * Keeps references to the title, write-new, description, comments container and custom view so
     * they can be set during binding.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        View customView;
        public TextView titleView;
        public TextView writeNewView;
        public TextView descView;
        LinearLayout commentsLayout;

        public InfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.commentsTitle);
            writeNewView = itemView.findViewById(R.id.commentsWriteNew);
            descView = itemView.findViewById(R.id.infoTitleDesc);
            commentsLayout = itemView.findViewById(R.id.comment_rel);
            customView = itemView.findViewById(R.id.cus_view_dir);

        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {

        public DirectionsTitleHolder(View itemView) {
            super(itemView);
            TextView titleDir;

            titleDir = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ingredientsLayout;

        public DirectionsViewHolder(View itemView) {
            super(itemView);
            TextView dirText;

            dirText = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            ingredientsLayout = (LinearLayout) itemView.findViewById(R.id.lindir);

        }
    }

    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitleDir;

        public RelatedTitleHolder(View itemView) {
            super(itemView);
            subtitleDir = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * categoryRecyclerView hosts a nested list inside this header row. The other views found here
     * are held only in locals.
     */
    public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
        public TextView heading;
        public RelativeLayout categoryLayout;
        public  RecyclerView categoryRecyclerView;


        public CategoryHeaderHolder(View view) {
            super(view);
            heading = view.findViewById(R.id.catHeading);
            categoryLayout = view.findViewById(R.id.catRelLayout);
            RelativeLayout catRel2 = view.findViewById(R.id.cat_rel2);
            LinearLayout linearCardsContainer = view.findViewById(R.id.lin_cards_container);
            CardView moreCardView = view.findViewById(R.id.moreCardView);
            categoryRecyclerView = view.findViewById(R.id.catlist_recycleView);
        }
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareLayout;

        public ShareViewHolder(View itemView) {
            super(itemView);
            TextView shareText = (TextView) itemView.findViewById(R.id.sharerecipe_1);
            shareLayout = (RelativeLayout) itemView.findViewById(R.id.shareView);

        }
    }

    public static class NativeAdPopupViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public RelativeLayout adLayout;

        public NativeAdPopupViewHolder(View itemView) {
            super(itemView);

            adLayout = (RelativeLayout) itemView.findViewById(R.id.relTapNativeAd);
            adImage = (ImageView) itemView.findViewById(R.id.nativeAdImg);

        }
    }

    /**
     * Holds the converter, follow, servings and favourite button areas plus the recipe image and
     * count label for the action row.
     */
    public static class ActionButtonsHolder extends RecyclerView.ViewHolder {
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;
        TextView countLabel;
        public ActionButtonsHolder(View itemView) {
            super(itemView);
            countLabel = (TextView) itemView.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) itemView.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) itemView.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) itemView.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) itemView.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) itemView.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Inner, not static, so it can read the enclosing adapter's fields when binding rows and
     * handling taps.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int count = 0;
        private final ArrayList<Recipe> recipes;
        boolean newCart;

        public RelatedRecipesAdapter(ArrayList<Recipe> relatedRecipes) {
            newCart = true;
            recipes = relatedRecipes;

            // count is how many entries remain past the cartCount offset. For example, 10 related
            // recipes with cartCount 3 give count 7, and the list starts at recipes[3]. 5 recipes
            // with cartCount 3 give 2, which is under 4, so all 5 are shown from index 0 and
            // newCart is cleared.
            count = recipes.size() - cartCount;

            // Too few entries past the offset: show the whole list from the start
            if (count < 4) {
                count = recipes.size();
                newCart = false;
            }

        }


        @Override
        public int getItemCount() {
            // count is fixed in the constructor. Later changes to the list are not reflected until
            // a new adapter is built.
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

                // Every position gets its own view type, so a holder is never recycled into a
                // different position. onCreateViewHolder ignores viewType and always inflates the
                // same card.
                return position;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return position;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // With newCart set, the adapter position is shifted by cartCount before indexing
            // recipes. For example, cartCount 3 and position 0 bind recipes[3]. Without newCart
            // the position is used unchanged, matching the full-list count set in the constructor.
            final int originalPsotion = cartCount + position;
            try {
                if (!newCart)
                    position = position;
                else
                    position = originalPsotion;
            } catch (Exception e) {
                e.printStackTrace();

            }


            try {
                int pos = position;
                final RelatedRecipeViewHolder viewHolder = (RelatedRecipeViewHolder) holder;
                viewHolder.gridCard.setVisibility(View.VISIBLE);
                try {
                    // Each field is filled in its own try block, so one missing value leaves only
                    // that view unset and the rest of the card still binds.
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
                    // Visibility is set only after setRating succeeds. If reading the rating
                    // throws, the bar keeps whatever visibility it already had.
                    viewHolder.ratingBar.setRating(recipes.get(pos).getRating());
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // The index is captured when the row is bound. Because the listener is replaced on
                // every bind, a reused holder always opens the entry it currently shows.
                int finalPos = pos;
                viewHolder.gridCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Short codes containing this host skip both in-app navigation paths
                            // and are handed to MainActivity by code and name. A null short code
                            // throws here, the outer catch swallows it, and the tap does nothing.
                            if (recipes.get(finalPos).getShortCode().contains("shortlink.example")) {
                                ((MainActivity) outerAdapter().context).openRecipeByShortCode(recipes.get(finalPos).getShortCode(), recipes.get(finalPos).getRecipeName(), false, navController);
                                return;
                            }
                            try {
                                // BaseValues.newTransition selects the route. When set, navigation
                                // goes through navController with fade animations. Otherwise a
                                // fragment transaction replaces the content with a new
                                // RecipeFragment using slide animations.
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    Recipe recipe = recipeList.get(finalPos);
                                    try {
                                        // The pop-in ad data is copied onto the recipe before it
                                        // is put in the bundle. If recipeFragment or its ad data
                                        // is null, the exception is caught and navigation still
                                        // goes ahead without it.
                                        recipe.setmPopInAdString(recipeFragment.popInAdData.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putSerializable("recipe", recipe);
                                    navController.navigate(R.id.recipeFragmentDestination, bundle, new TransitionOptions.Builder()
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
                                    Recipe recipe = recipeList.get(finalPos);
                                    try {
                                        recipe.setmPopInAdString(recipeFragment.popInAdData.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    data.putSerializable("recipe", recipe);
                                    fragment.setArguments(data);
                                    fragmentTransaction.r(R.id.frame_container, fragment);
                                    fragmentTransaction.h(recipe.getRecipeName());
                                    try {
                                        // A failed analytics call is caught so it never blocks
                                        // opening the recipe.
                                        BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ((MainActivity) context).relatedRecipeClickPosition = finalPos + 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    fragmentTransaction.i();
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
            // vh stays null if inflation throws.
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

        /**
         * Holds the views of one related-recipe grid card. The fields are final and set once from
         * the inflated layout.
         */
        class RelatedRecipeViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbImage;
            final TextView titleView;
            final TextView durationView;
            final RatingBar ratingBar;
            final CardView gridCard;

            public RelatedRecipeViewHolder(View v) {
                super(v);

                titleView = (TextView) v.findViewById(R.id.dishname);
                durationView = (TextView) v.findViewById(R.id.time_text_grid);
                ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
                thumbImage = (ImageView) v.findViewById(R.id.thumb1);
                gridCard = (CardView) v.findViewById(R.id.grid_card);
            }
        }

        /**
         * Returns the enclosing adapter, so the short-code path can reach its context from inside
         * the anonymous listener.
         */
        final RecipeDetailAdapter outerAdapter() {
            return RecipeDetailAdapter.this;
        }
    }


}
