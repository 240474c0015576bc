/*
 * Shows a premium prompt built from the dialog_premium layout. Upgrade hands a premium link and
 * the dialog's title to MainActivity's openDeeplink, using the navigation controller of
 * frame_container, and then closes the dialog. Close only dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import tasty.egg.recipes.offline.R;

/**
 * Tells that a feature is premium: Upgrade opens the premium page, Close dismisses.
 * It changes no premium state.
 */
public class PremiumDialog extends Dialog {
    private final Activity activity;

    public PremiumDialog(Context context, RecyclerView recyclerView, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.premium_dialog_title);
        setContentView(R.layout.dialog_premium);
        // The cast needs the dialog to have been built with a MainActivity. An exception from the
        // cast, the navigation lookup or openDeeplink is printed and not rethrown, and dismiss
        // runs either way.
        findViewById(R.id.premiumUpgrade).setOnClickListener(v -> {
            try {
                ((MainActivity) activity).openDeeplink("recipes.example/premium", getContext().getString(R.string.premium_dialog_title),
                        false, Navigation.findNavController(activity, R.id.frame_container));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });
        findViewById(R.id.premiumClose).setOnClickListener(v -> dismiss());
    }
}
