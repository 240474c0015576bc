/*
 * Loads recipes from the main recipe database when its view is created, either all of them or
 * those of the category passed as an argument. It shows them two per row in a RecyclerView with an
 * inline adapter. The list is read once into a final local list that the adapter closes over, so
 * the grid does not change until the view is rebuilt. Tapping a card passes the Recipe object
 * itself to the recipe screen, while links look recipes up by short code.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import java.util.ArrayList;

import tasty.egg.recipes.offline.R;

/**
 * The recipes of the "category" argument as cards; without one it is the home screen with every
 * recipe. Tapping a card opens the recipe screen.
 */
public class GridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Category category = getArguments() == null ? null : (Category) getArguments().getSerializable("category");
        // Without a category, the title falls back to the app name, which marks the home screen.
        requireActivity().setTitle(category == null ? getString(R.string.app_name) : category.getName());
        // The helper lives in MainActivity's BaseValues, so this fragment must be hosted there;
        // the database is opened only for the query and closed before the adapter is set up.
        DB_Sqlite_Operations db = ((MainActivity) requireActivity()).baseValues.db_sqlite_operations;
        db.openReadable();
        // A category is queried by its database name, not by the name shown in the title.
        final ArrayList<Recipe> recipes = category == null ? db.getAllRecipes() : db.getRecipesOfCategory(category.getDbname());
        db.close();
        RecyclerView grid = view.findViewById(R.id.gridRecycler);
        grid.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough;
                // the card's views are looked up by id on each bind instead of being kept in the
                // holder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_card, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Recipe recipe = recipes.get(position);
                View card = holder.itemView;
                ((TextView) card.findViewById(R.id.gridName)).setText(recipe.getRecipeName());
                ((TextView) card.findViewById(R.id.gridDuration)).setText(recipe.getDuration());
                ((RatingBar) card.findViewById(R.id.gridRating)).setRating(recipe.getRating());
                // The listener is set again on every bind, so a recycled card always opens the
                // recipe it now shows, not the one it held before.
                card.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // The whole Recipe goes into the bundle as Serializable, so the recipe screen
                    // gets this copy without another database read.
                    bundle.putSerializable("recipe", recipe);
                    NavHostFragment.findNavController(GridFragment.this).navigate(R.id.recipeFragmentDestination, bundle);
                });
            }

            @Override
            public int getItemCount() {
                return recipes.size();
            }
        });
    }
}
