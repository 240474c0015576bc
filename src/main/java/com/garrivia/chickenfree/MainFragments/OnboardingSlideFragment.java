/*
 * Runs the first-launch onboarding flow, or a one-page sign-in screen when the arguments carry
 * signUp set to "true". In carousel mode a background task fetches groups of category chips as
 * JSON and records the outcome in loadState. A three-page pager that cannot be swiped then moves
 * from a welcome page to a chip picker and a sign-in page, and only button and timer handlers
 * change its page. Chip taps update selectedCategories at once and send a follow or unfollow
 * request; the result is written to the local store only when the request succeeds. The skip, next
 * and failed-load exits go through completeOnboarding, which in carousel mode sets the onboarding
 * preference and restarts MainActivity, and in sign-up mode navigates back. Both adapters return
 * POSITION_NONE, so notifyDataSetChanged rebuilds their pages from the shared fields.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.foodsearchx.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.util.CustomViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class OnboardingSlideFragment extends Fragment {


    /**
     * Adapter for the three-page first-launch flow. It is also created in sign-up mode, where it
     * is the fallback if the sign-up adapter cannot be set.
     */
    CarouselPagerAdapter carouselPagerAdapter;
    /**
     * Single-page sign-in adapter. It stays null unless signUpMode is on, and refreshSignUpPager
     * checks signUpMode before touching it.
     */
    SignUpPagerAdapter signUpPagerAdapter;
    /**
     * Indefinite wait bar. advanceSlides shows it while the chip load is still pending and
     * dismisses it once the load resolves.
     */
    Snackbar snackbar;
    /**
     * Paging is turned off in onViewCreated, so this pager changes page only through
     * setCurrentItem calls in the click and timer handlers.
     */
    public CustomViewPager viewPager;
    /**
     * Shared helper taken from MainActivity when available, otherwise built locally. It supplies
     * URL parameters, HTTP clients, login flags and the local follow store.
     */
    BaseValues baseValues;
    /**
     * Image loader and display options for the banner image on the welcome and sign-in pages. Both
     * are set in onViewCreated before any page is built.
     */
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Chip load outcome read by advanceSlides: 0 while pending, 1 after a successful parse with at
     * least one group, 2 on failure or an empty list. LoadTopChipsTask resets it to 0 on each run.
     */
    int loadState = 0;
    /**
     * Set from the signUp argument before the adapter is chosen. True selects SignUpPagerAdapter
     * and skips the chip load.
     */
    public boolean signUpMode = false;
    /**
     * Ensures promptGoogleLogin runs at most once per fragment instance, even though pages are
     * rebuilt on every notifyDataSetChanged.
     */
    boolean hasPromptedLogin = false;
    /**
     * Sum of child chips across all loaded groups. The load resets it to 0, recounts it, and then
     * compares it with 16 to pick minSelections.
     */
    int totalChipCount = 10;
    /**
     * Number of chips the user must select before Next proceeds. It starts at 5 and drops to 3
     * when fewer than 16 chips were loaded; for example, 13 chips gives 3.
     */
    int minSelections = 5;

    /**
     * Chip groups parsed from the server. It stays null until a load reaches its parse step, and
     * page 1 shows its progress wheel while it is null or empty.
     */
    ArrayList<CatList> categories = null;
    /**
     * Database names of the selected chips, the key that follow requests and the local store use.
     * It lives on the fragment so selections survive page rebuilds, and contains checks keep each
     * name in it only once.
     */
    ArrayList<String> selectedCategories = new ArrayList<String>();


    /**
     * Sends the system back action to MainActivity.handleBackPressed. The callback is registered
     * with the fragment as lifecycle owner, so it acts only while the fragment is at least
     * started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // A failed cast or a detached activity is only logged, and the back event then
                    // has no effect.
                    try {
                        ((MainActivity) getActivity()).handleBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved language before inflating, so the view's strings resolve in that locale.
     * English, which is also the default when no "lang" preference exists, leaves the current
     * locale untouched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        try {
            String current_lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                    .getString("lang", "en");
            Locale myLocale = new Locale(current_lang);
            if (!current_lang.equals("en"))
                MainActivity.setLocale(getActivity(), myLocale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflates only the pager container; the adapter's instantiateItem adds the page contents
        // later.
        v = inflater.inflate(tasty.egg.recipes.offline.R.layout.onboarding_viewpager, container, false);
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * On every resume, hides MainActivity's top and bottom bars, collapses the app bar without
     * animation and removes the up arrow. Returning from another screen therefore restores the
     * full-screen look.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).topBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
            // Guarded on its own so that a failure here does not stop the up-arrow change that
            // follows.
            try {
                ((MainActivity) getActivity()).appBarLayout.setExpanded(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own block so it still runs when any of the bar changes above throws.
        try {
            ((MainActivity) getActivity()).updateToolbar(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the shared helpers, picks the adapter from the signUp argument, starts the chip load
     * in carousel mode and locks paging. The order matters: baseValues, displayOptions and
     * imageLoader must exist before the adapter builds pages that use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Fetched only when unset, so a recreated view reuses the existing instance.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {

                try {
                    // Built here, but shown only by advanceSlides when Get started is tapped
                    // before the load finishes.
                    snackbar = Snackbar.make(((MainActivity) getActivity()).rootLayout, tasty.egg.recipes.offline.R.string.pls_wait_recomendations, Snackbar.LENGTH_INDEFINITE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Falls back to a local BaseValues both when MainActivity has none and when
                    // reading it throws, so later code can use baseValues without a null check.
                    baseValues = ((MainActivity) getActivity()).baseValues;
                    if (baseValues == null) {
                        baseValues = new BaseValues(getActivity(), null, null);
                    }
                } catch (Exception e) {
                    baseValues = new BaseValues(getActivity(), null, null);
                }

                try {
                    // Caches banners on disk and in memory. The FadeInBitmapDisplayer flags fade
                    // images in over 800 ms only when they come from the network, and each view is
                    // cleared before its load starts.
                    displayOptions = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                            .resetViewBeforeLoading(true).build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only the exact string "true" turns sign-up mode on. Missing arguments throw
                    // inside this block, and the fragment stays in carousel mode.
                    if (getArguments().containsKey("signUp")) {
                        if (getArguments().getString("signUp") != null && getArguments().getString("signUp").equals("true")) {
                            signUpMode = true;
                        }
                    }
                } catch (Exception e) {
                }


                // Sign-up mode shows no chips, so the load and its offline dialog are skipped
                // there.
                if (!signUpMode) {
                    try {
                        // When offline at start, the no-connection dialog appears and its Retry
                        // starts the same task. Until then loadState stays 0.
                        if (BaseValues.isOnline(getContext(), true)) {
                            new LoadTopChipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            createNoConnectionDialog().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                try {
                    // Created in both modes so that the sign-up branch can fall back to it.
                    carouselPagerAdapter = new CarouselPagerAdapter(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    BaseValues.logAnalytics("On boarding", "On boarding page shown", BaseValues.selected_language, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The adapter and listener attached below depend on signUpMode, which is already
                // set at this point.
                viewPager = view.findViewById(tasty.egg.recipes.offline.R.id.viewpager);

                if (!signUpMode) {
                    viewPager.setAdapter(carouselPagerAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }

                        @Override
                        public void onPageSelected(int i) {
                            // Page 2 is the sign-in page. Reaching it prompts Google login once,
                            // and only for a user who is not logged in.
                            if(i == 2) {
                                // prompt google account login
                                try {
                                  if(!hasPromptedLogin && !BaseValues.logged_in) {
                                      ((MainActivity) getActivity()).promptGoogleLogin();
                                      hasPromptedLogin = true;
                                  }
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                            }
                        }
                    });
                } else {
                    // The sign-up listener ignores all page events because its adapter has a
                    // single page.
                    try {
                        signUpPagerAdapter = new SignUpPagerAdapter(getContext());
                        viewPager.setAdapter(signUpPagerAdapter);
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building or attaching the sign-up adapter throws, the carousel
                        // adapter is attached instead.
                        viewPager.setAdapter(carouselPagerAdapter);
                    }
                }


                try {
                    // With swiping off, users move between pages only through the Get started,
                    // Next and sign-in handlers.
                    viewPager.setPagingEnabled(false); // disallow user to scroll to viewpager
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


    /**
     * Serves the three carousel pages: 0 is the welcome page with Get started, 1 is the chip
     * picker and 2 is sign-in. Each page is built fresh in instantiateItem, added to the container
     * and returned as its own key.
     */
    private class CarouselPagerAdapter extends PagerAdapter {

        private Context context;

        public CarouselPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns the inflated view itself, which isViewFromObject compares by identity and
         * destroyItem removes. A failed inflation returns null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = null;
            if (position == 0) {

                try {
                    layout = (ViewGroup) LayoutInflater.from(context).inflate(
                            tasty.egg.recipes.offline.R.layout.onbarding_layout0, container, false);
                    container.addView(layout);
                } catch (Exception e) {
                    e.printStackTrace();
                    return layout;
                }

                try {
                    ImageView largeImage = layout.findViewById(tasty.egg.recipes.offline.R.id.largeImg);
                    // The banner URL is a Base64-decoded base address plus the onboarding=home
                    // query and the shared URL parameters. Load errors are only logged.
                    imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=home" + baseValues.append_UrlParameters(), largeImage, displayOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    TextView cookbook = layout.findViewById(tasty.egg.recipes.offline.R.id.cookbooktxt);
                    TextView terms = layout.findViewById(tasty.egg.recipes.offline.R.id.textSmall1);
                    TextView privacy = layout.findViewById(tasty.egg.recipes.offline.R.id.textSmall12);
                    // Replaces the heading with the app_name string whenever the package name
                    // differs from the fixed value compared here.
                    if (!getContext().getPackageName().equals("com.example.cookbook")) {
                        cookbook.setText(getContext().getString(R.string.app_name));
                    }

                    terms.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // Opens the terms page in MainActivity's web view with the shared URL
                    // parameters appended and a title from the termsofuse string, then logs the
                    // click. Each step has its own try, so a web view failure still gets logged.
                    terms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String text = getString(tasty.egg.recipes.offline.R.string.termsofuse);
                                ((MainActivity) getActivity()).openWebView("http://recipes.example/openurl/http://recipes.example/terms.php" + baseValues.getUrlParameters(), text, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "terms of use clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Same flow as the terms link, for the privacy page and its own analytics
                    // event.
                    privacy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String text = getString(tasty.egg.recipes.offline.R.string.privacy_policy);
                                ((MainActivity) getActivity()).openWebView("http://recipes.example/openurl/http://recipes.example/privacy.php" + baseValues.getUrlParameters(), text, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("On boarding", "privacy policy clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Get started does not change pages itself. advanceSlides waits for the chip
                    // load and then either opens page 1 or finishes onboarding.
                    CardView startingGetStarted = layout.findViewById(tasty.egg.recipes.offline.R.id.cardSingleList);
                    startingGetStarted.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                advanceSlides();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (position == 1) {


                // Chip picker page. It is rebuilt whenever the adapter is notified, so it always
                // renders from categories and selectedCategories and keeps no state of its own.
                ViewGroup layouttopchips = null;
                LinearLayout chipGroupList;
                try {
                    LayoutInflater inflaterchips = LayoutInflater.from(context);
                    layouttopchips = (ViewGroup) inflaterchips.inflate(
                            tasty.egg.recipes.offline.R.layout.onbarding_layout1, container, false);
                    final ScrollView scrollViewChips = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.scrollViewChips);
                    chipGroupList = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.banner_rel_main);
                    final LinearLayout linSingleList = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.linSingleList);
                    container.addView(layouttopchips);

                    final TextView nextText = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.cattitletext1);
                    final TextView selectionHint = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.subheader1);
                    final CardView nextCard = layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.cardSingleList);
                    // The hint text and Next colour reflect the count at build time. With
                    // minSelections 5: no selection asks for at least 5, 2 selected asks for 3
                    // more, and 5 or more clears the hint and turns Next to the accent colour.
                    int required_selection = minSelections - selectedCategories.size();
                    if (selectedCategories.size() == 0) {
                        selectionHint.setText(getString(tasty.egg.recipes.offline.R.string.select_atleast) + " " + minSelections + " " + getString(tasty.egg.recipes.offline.R.string.collections_from_above));
                        nextText.setBackgroundColor(Color.parseColor("#999999"));
                    } else if (selectedCategories.size() > minSelections - 1) {
                        selectionHint.setText("");
                        nextText.setBackgroundColor(Color.parseColor("#FD525A"));
                    } else {
                        selectionHint.setText(getString(tasty.egg.recipes.offline.R.string.please_sel) + " " + required_selection + " " + getString(tasty.egg.recipes.offline.R.string.more_txt));
                        nextText.setBackgroundColor(Color.parseColor("#999999"));
                    }
                    // Recomputes the shortfall at tap time, because chip taps change the selection
                    // after this page was built.
                    nextCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int required_selection = minSelections - selectedCategories.size();
                                if (required_selection <= 0) {
                                    // Delays the move by 500 ms; onTick does nothing.
                                    new CountDownTimer(500, 500) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            // A logged-out user goes to the sign-in page. A
                                            // logged-in user finishes onboarding directly, with
                                            // verified_load true so no skip confirmation appears.
                                            if(!BaseValues.logged_in) {
                                                try {
                                                    viewPager.setCurrentItem(2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    BaseValues.logAnalytics("On boarding", "next clicked", BaseValues.selected_language, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    completeOnboarding(true, true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }.start();
                                } else
                                    Toast.makeText(getContext(), getString(tasty.egg.recipes.offline.R.string.please_sel) + " " + required_selection + " " + getString(tasty.egg.recipes.offline.R.string.more_txt),
                                            Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Before a successful load the page shows only its progress wheel. The
                    // notifyDataSetChanged in onPostExecute rebuilds the page once categories is
                    // filled.
                    if (categories != null
                            && categories.size() > 0) {
                        // Categories

                        for (int i = 0; i < categories
                                .size(); i++) {
                            try {
                                // Inflated with the page as parent for its layout params but not
                                // attached. It is added to chipGroupList after its chips are
                                // filled.
                                ViewGroup chipGroupView = (ViewGroup) inflaterchips.inflate(
                                        tasty.egg.recipes.offline.R.layout.onboard_topchip_wrap_view, layouttopchips, false);
                                final CatList cat = categories
                                        .get(i);
                                try {
                                    TextView groupTitle = chipGroupView.findViewById(tasty.egg.recipes.offline.R.id.our_newTxt);
                                    groupTitle.setText(cat.getName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                FlexboxLayout chipFlexbox = chipGroupView.findViewById(tasty.egg.recipes.offline.R.id.flexibox);
                                // One chip per child category. The chip shows the child's name,
                                // while its database name is what selection and follow requests
                                // use.
                                for (int j = 0; j < cat.getChildCatArrayList().size(); j++) {
                                    final Category category = cat.getChildCatArrayList().get(j);
                                    ViewGroup chipView = (ViewGroup) inflaterchips.inflate(
                                            tasty.egg.recipes.offline.R.layout.onboard_topchip_new_chips, chipFlexbox, false);
                                    final TextView topchiptext = chipView.findViewById(tasty.egg.recipes.offline.R.id.topchiptext);
                                    topchiptext.setText(category.getName());

                                    try {
                                        // Pre-selects chips that the local store already marks as
                                        // followed. This adds them to the selection without
                                        // sending a follow request, and the contains check stops
                                        // rebuilds from adding a name twice.
                                        if (!selectedCategories.contains(category.getDbname())) {
                                            if (baseValues.db_sqlite_operations_clearables.isFollowing(category.getDbname())) {
                                                // Default select this
                                                selectedCategories.add(category.getDbname());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Only selected chips are recoloured; unselected ones keep the
                                    // layout's default colours.
                                    if (selectedCategories.contains(category.getDbname())) {
                                        topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                        topchiptext.setTextColor(Color.parseColor("#FFFFFF"));
                                    }

                                    CardView cardView = chipView.findViewById(tasty.egg.recipes.offline.R.id.topchipview);
                                    cardView.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
                                    // Toggles the chip. Selecting highlights it and sends a follow
                                    // request; deselecting greys it and sends an unfollow. The
                                    // selection list changes immediately, while the local store
                                    // changes only if the request succeeds.
                                    chipView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            try {
                                                if (!selectedCategories.contains(category.getDbname())) {
                                                    selectedCategories.add(category.getDbname());
                                                    topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                                    topchiptext.setTextColor(Color.parseColor("#FFFFFF"));
                                                    followCategory(true, category.getDbname(), category.getName());
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "top chip selected", BaseValues.selected_language, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                       // On the first selection on a phone, scrolls the
                                                       // chip list down by the height of linSingleList.
                                                       if(selectedCategories.size() == 1 && BaseValues.isPhone) {
                                                           scrollViewChips.smoothScrollBy(0, linSingleList.getHeight());
                                                       }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    selectedCategories.remove(category.getDbname());
                                                    topchiptext.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                    topchiptext.setTextColor(Color.parseColor("#5A5A5A"));
                                                    followCategory(false, category.getDbname(), category.getName());
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "top chip removed", BaseValues.selected_language, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Applies the same hint rules as at page build to
                                                // the updated count. For example, with minSelections
                                                // 3, going from 3 selected down to 2 brings back the
                                                // request for 1 more.
                                                int required_selection = minSelections - selectedCategories.size();

                                                if (selectedCategories.size() == 0) {
                                                    selectionHint.setText(getString(tasty.egg.recipes.offline.R.string.select_atleast) + " " + minSelections + " " + getString(tasty.egg.recipes.offline.R.string.collections_from_above));
                                                    nextText.setBackgroundColor(Color.parseColor("#999999"));
                                                } else if (selectedCategories.size() > minSelections - 1) {
                                                    selectionHint.setText("");
                                                    nextText.setBackgroundColor(Color.parseColor("#FD525A"));
                                                } else {
                                                    selectionHint.setText(getString(tasty.egg.recipes.offline.R.string.please_sel) + " " + required_selection + " " + getString(tasty.egg.recipes.offline.R.string.more_txt));
                                                    nextText.setBackgroundColor(Color.parseColor("#999999"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                    chipFlexbox.addView(chipView);
                                }

                                chipGroupList.addView(chipGroupView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Hides the wheel with INVISIBLE, so it still takes up its space in the
                        // layout.
                        try {
                            layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.progress_wheel).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            layouttopchips.findViewById(tasty.egg.recipes.offline.R.id.progress_wheel).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returned even if a later step threw, as long as inflation worked. If
                    // inflation failed, this is null.
                    return layouttopchips;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return layouttopchips;

            } else if (position == 2) {


                // Sign-in page of the carousel, reached from the chip picker's Next button when
                // the user is not logged in.
                ViewGroup signInLayout = null;
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    signInLayout = (ViewGroup) inflater.inflate(
                            tasty.egg.recipes.offline.R.layout.onbarding_layout2, container, false);

                    container.addView(signInLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                    return signInLayout;
                }

                try {
                    ImageView largeImage = signInLayout.findViewById(tasty.egg.recipes.offline.R.id.largeImg);
                    // Same banner source as the welcome page, but with the onboarding=signup
                    // query.
                    imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), largeImage, displayOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    TextView skip = signInLayout.findViewById(tasty.egg.recipes.offline.R.id.textSmall2);
                    // Skip calls completeOnboarding with verified_load false, which in carousel
                    // mode asks for confirmation before finishing.
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                completeOnboarding(false,true);
                                BaseValues.logAnalytics("On boarding", "skip clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The visible card forwards taps to the SDK LoginButton, which is given five
                    // read permissions and handed to MainActivity's registerFacebookLogin.
                    final FrameLayout cardFacebook = signInLayout.findViewById(tasty.egg.recipes.offline.R.id.cardFacebook);
                    final LoginButton authButton = signInLayout.findViewById(tasty.egg.recipes.offline.R.id.authButton);
                    try {
                        authButton.setReadPermissions("email");
                        authButton.setReadPermissions("user_friends");
                        authButton.setReadPermissions("public_profile");
                        authButton.setReadPermissions("user_birthday");
                        authButton.setReadPermissions("user_location");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    authButton.setReadPermissions(Arrays.asList(
                            "public_profile", "user_friends", "email", "user_location", "user_birthday"));
                    ((MainActivity) getActivity()).registerFacebookLogin(authButton);

                    cardFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                authButton.performClick();
                                try {
                                    BaseValues.logAnalytics("On boarding", "fb signin clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Google sign-in is handled by MainActivity. The click is logged only when
                    // that call returns without throwing.
                    CardView cardGoogle = signInLayout.findViewById(tasty.egg.recipes.offline.R.id.cardGoogle);
                    cardGoogle.performClick();
                    cardGoogle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ((MainActivity) getActivity()).signInWithGoogle();
                                try {
                                    BaseValues.logAnalytics("On boarding", "google sign in clicked", BaseValues.selected_language, false);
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

                return signInLayout;

            } else
                return null;

            // Only page 0 reaches this return; pages 1 and 2 return from their own branches.
            return layout;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Fixed at three pages whether or not the chip load has succeeded.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Pages are keyed by their own views, matching what instantiateItem returns.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages.
         * This is how page 1 picks up the loaded chips.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Removes the view added in instantiateItem. Because of POSITION_NONE, this runs for each
         * live page on every refresh.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }


    /**
     * Single sign-in page used in sign-up mode. Its buttons reflect the current Google and
     * Facebook login flags, and refreshSignUpPager rebuilds it so they update after the login
     * state changes.
     */
    private class SignUpPagerAdapter extends PagerAdapter {

        private Context context;

        public SignUpPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = null;
            if (position == 0) {
                // prompt google account login
                try {
                    // Building the page triggers the Google login prompt. hasPromptedLogin stops
                    // the rebuilds caused by refreshSignUpPager from prompting again.
                    if(!hasPromptedLogin && !BaseValues.logged_in) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).promptGoogleLogin();
                        hasPromptedLogin = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // Uses a different layout from carousel page 2, one with text views for the
                    // login button labels.
                    layout = (ViewGroup) LayoutInflater.from(context).inflate(
                            tasty.egg.recipes.offline.R.layout.new_onbarding_layout2, container, false);
                    container.addView(layout);

                    try {
                        ImageView largeImage = layout.findViewById(tasty.egg.recipes.offline.R.id.largeImg);
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), largeImage, displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView skip = layout.findViewById(tasty.egg.recipes.offline.R.id.textSmall2);
                        // In sign-up mode, skip makes completeOnboarding navigate back instead of
                        // asking for confirmation.
                        skip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    completeOnboarding(false, true);
                                    BaseValues.logAnalytics("Sign in page", "skip clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView fbTxt = layout.findViewById(tasty.egg.recipes.offline.R.id.fbTxt);
                    final FrameLayout cardFacebook = layout.findViewById(tasty.egg.recipes.offline.R.id.cardFacebook);
                    // The Facebook card stays hidden; the visibility block below sets it to GONE
                    // in every login state.
                    cardFacebook.setVisibility(View.GONE);
                    try {
                        LoginButton authButton = layout.findViewById(tasty.egg.recipes.offline.R.id.authButton);
                        try {
                            authButton.setReadPermissions("email");
                            authButton.setReadPermissions("user_friends");
                            authButton.setReadPermissions("public_profile");
                            authButton.setReadPermissions("user_birthday");
                            authButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The SDK button is still configured and registered, and taps on the
                        // hidden card would be forwarded to it.
                        authButton.setReadPermissions(Arrays.asList(
                                "public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        ((MainActivity) getActivity()).registerFacebookLogin(authButton);

                        cardFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    authButton.performClick();
                                    try {
                                        BaseValues.logAnalytics("Sign in page", "fb signin clicked", BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView googleTxt = layout.findViewById(tasty.egg.recipes.offline.R.id.googleTxt);
                    final CardView cardGoogle = layout.findViewById(tasty.egg.recipes.offline.R.id.cardGoogle);
                    try {
                        cardGoogle.performClick();
                        cardGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The same card signs in when the user is logged out of Google
                                    // and signs out when logged in.
                                    if (!baseValues.google_logged_in)
                                        ((MainActivity) getActivity()).signInWithGoogle();
                                    else
                                        ((MainActivity) getActivity()).signOutFromGoogle();

                                    try {
                                        BaseValues.logAnalytics("Sign in page", "google sign in clicked", BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Login state is checked once, 2000 ms after the click. If
                                    // Google sign-in is complete by then and the page is still
                                    // attached, it is left through back navigation. A sign-in
                                    // that finishes later leaves the page open.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (baseValues.google_logged_in && getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 2000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With neither login, the Google card is visible. With Facebook login, the
                    // Google card becomes INVISIBLE but keeps its space, and fbTxt switches to
                    // logout_fb. With Google login only, the card stays visible and googleTxt is
                    // set to logout_fb, matching the sign-out branch of its click handler.
                    // Facebook login wins when both flags are set.
                    if (!baseValues.google_logged_in && !baseValues.fb_logged_in) {
                        cardFacebook.setVisibility(View.GONE);
                        cardGoogle.setVisibility(View.VISIBLE);
                    } else if (baseValues.fb_logged_in) {
                        cardFacebook.setVisibility(View.GONE);
                        cardGoogle.setVisibility(View.INVISIBLE);
                        fbTxt.setText(tasty.egg.recipes.offline.R.string.logout_fb);
                    } else if (baseValues.google_logged_in) {
                        cardFacebook.setVisibility(View.GONE);
                        cardGoogle.setVisibility(View.VISIBLE);
                        googleTxt.setText(tasty.egg.recipes.offline.R.string.logout_fb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                return null;

            return layout;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // Always one page; other positions return null from instantiateItem.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Rebuilds the sign-in page so its buttons match the login flags. It does nothing in carousel
     * mode, where signUpPagerAdapter is null.
     */
    public void refreshSignUpPager() {
        try {
            if(signUpMode) {
                signUpPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the chip load every 500 ms after Get started. Each call starts a timer whose onFinish
     * reads loadState: 1 opens the chip picker, 2 finishes onboarding without it, and 0 shows the
     * wait bar and calls advanceSlides again. For example, if the load succeeds 1.2 s after the
     * tap, the checks at about 0.5 s and 1.0 s see 0, and the check at about 1.5 s moves to page
     * 1.
     */
    void advanceSlides() {
        try {
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        if (loadState == 1) {
                            try {
                               snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                BaseValues.logAnalytics("On boarding", "get started clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (loadState == 2) {
                            // we could not load
                            try {
                                snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed or empty load goes straight to completeOnboarding with
                            // verified_load true and skipped false. Onboarding is recorded as
                            // done, but the completed events are not logged.
                            completeOnboarding(true,false);

                        } else if (loadState == 0) {

                            // Each pending round shows the wait bar and schedules the next check.
                            try {
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // load not finished
                            advanceSlides();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finishes onboarding. With verified_load true it leaves at once: in sign-up mode by back
     * navigation, otherwise by setting the "onboarding" preference and restarting MainActivity.
     * With verified_load false, carousel mode asks for confirmation first. skipped only decides
     * whether the completed events are logged on the verified path.
     */
    public void completeOnboarding(boolean verified_load, final boolean skipped) {
        try {
            // Rebuilds the sign-in page first so it matches the current login state; this has no
            // effect in carousel mode.
            refreshSignUpPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (verified_load) {
                if (signUpMode) {
                    // SignUp load
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // redirect user
                        BaseValues.prefs.edit().putBoolean("onboarding", true).apply();
                        // Restarts MainActivity with CLEAR_TOP and NEW_TASK and a target extra of
                        // "none". The current activity is finished before the new one starts.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("target", "none");
                        getActivity().finish();
                        startActivity(intent);


                        // The Next button passes skipped true and a failed chip load passes false,
                        // so only the Next path logs these events.
                        if(skipped) {
                            try {
                                BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                BaseValues.logAnalytics("On boarding","signup completed", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }

            } else {
                if (signUpMode) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // In carousel mode the skip asks first. The positive button performs the
                        // same preference write and restart as the verified path and logs signup
                        // skipped. The negative button only closes the dialog, leaving the sign-in
                        // page showing.
                        new AlertDialog.Builder(getContext())
                                .setMessage(tasty.egg.recipes.offline.R.string.skip_signup)
                                .setPositiveButton(tasty.egg.recipes.offline.R.string.skip,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    BaseValues.prefs.edit().putBoolean("onboarding", true).apply();
                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("target", "none");
                                                    getActivity().finish();
                                                    startActivity(intent);
                                                    try {
                                                        BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                                        BaseValues.logAnalytics("On boarding","signup skipped", BaseValues.selected_language, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                )
                                .setNegativeButton(tasty.egg.recipes.offline.R.string.signup2,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the dialog shown when the chip load cannot start offline. Retry re-checks the
     * connection and either shows a fresh copy of this dialog or starts LoadTopChipsTask. Exit
     * finishes the activity, and cancelling by back or outside touch, allowed by
     * setCancelable(true), runs the activity's back action.
     */
    public AlertDialog createNoConnectionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(tasty.egg.recipes.offline.R.string.no_connection))
                .setMessage(getString(tasty.egg.recipes.offline.R.string.no_internet))
                .setPositiveButton(getString(tasty.egg.recipes.offline.R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A new dialog is created for each retry that finds the device still
                            // offline.
                            if (!BaseValues.isOnline(getActivity(), true)) {
                                createNoConnectionDialog().show();
                                return;
                            } else {
                                new LoadTopChipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        return builder.create();
    }


    /**
     * Same dialog as createNoConnectionDialog, except that Retry re-sends the follow or unfollow
     * with the same arguments. If the device is still offline, it shows the general no-connection
     * dialog, whose Retry starts the chip load instead of this request.
     */
    public AlertDialog createFollowRetryDialog(final boolean following, final String category, final String name) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(tasty.egg.recipes.offline.R.string.no_connection))
                .setMessage(getString(tasty.egg.recipes.offline.R.string.no_internet))
                .setPositiveButton(getString(tasty.egg.recipes.offline.R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (!BaseValues.isOnline(getActivity(), true)) {
                                createNoConnectionDialog().show();
                                return;
                            } else
                                followCategory(following, category, name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        return builder.create();
    }

    /**
     * Sends a follow or unfollow for one chip. On a response containing "true", it records the new
     * state in the local store. Offline calls show the follow retry dialog instead of sending
     * anything.
     */
    private void followCategory(final boolean following, final String category, final String name) {
        try {
            // Follow state is sent twice, as followCat and as follow, and the two are always both
            // true or both false.
            String followParam = "&follow=true";
            if (!following) {
                followParam = "&follow=false";
            }
            String url;

            if (following) {
                // Category names are encoded with the one-argument URLEncoder.encode; for example,
                // "Soups & Stews" becomes "Soups+%26+Stews".
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT))
                        + "?followCat=true&category=" + URLEncoder.encode(category)
                        + followParam + baseValues.append_UrlParameters();
            } else {
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT))
                        + "?followCat=false&category=" + URLEncoder.encode(category)
                        + followParam + baseValues.append_UrlParameters();
            }

            if (BaseValues.isOnline(getContext(), true)) {
                baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onStart() {
                    }

                    // Failures are ignored, and the local store keeps its previous state for this
                    // category.
                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {

                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] rawJsonResponse) {
                        try {
                            // Any response containing "true" in any letter case counts as success,
                            // for example a body of TRUE. The store is opened writable, given the
                            // new follow flag and closed again.
                            if (new String(rawJsonResponse).toLowerCase().contains("true")) {
                                baseValues.db_sqlite_operations_clearables.openWritable();
                                baseValues.db_sqlite_operations_clearables.insertFollowing(category, name, following);
                                baseValues.db_sqlite_operations_clearables.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // While offline, no request is sent; the retry dialog repeats this call with the
                // same arguments.
                try {
                    AlertDialog alert = createFollowRetryDialog(following, category, name);
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the chip groups, fills categories, totalChipCount and minSelections, and sets
     * loadState for advanceSlides. onPostExecute then refreshes the carousel so page 1 can draw
     * the chips.
     */
    public class LoadTopChipsTask extends AsyncTask<Void, Void, Void> {


        public LoadTopChipsTask() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The request address is a Base64-decoded base plus the page=home&type=onboard
                // query. The shared URL parameters are appended when available, and the request
                // still goes out if that step throws.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))
                        + "?page=home&type=onboard";
                try {
                    url = url + baseValues.append_UrlParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset before each request, so a retry after an earlier failure counts as pending
                // again.
                loadState = 0;
                // Sent with the hosting activity as the request context; the handler below writes
                // loadState and the shared chip fields.
                baseValues.get_syncObj().get(getActivity(), url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        try {
                            // A network failure sets loadState to 2, and advanceSlides then
                            // finishes onboarding without the chip picker.
                            loadState = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] rawJsonResponse) {
                        try {
                            String response = new String(rawJsonResponse);
                            JSONObject obj = new JSONObject(response);
                            JSONObject obj_home = obj.getJSONObject("home");
                            JSONArray chips = obj_home.getJSONArray("topChips");
                            // Expects {home:{topChips:[{name, children:[{name, category}]}]}}. A
                            // missing key throws and sets loadState to 2, which can leave
                            // categories partly filled.
                            categories = new ArrayList<CatList>();
                            if (chips != null) {
                                totalChipCount = 0;
                                for (int i = 0; i < chips.length(); i++) {
                                    // creating collections one by one
                                    CatList cat = new CatList();
                                    JSONObject obj_cat = chips.getJSONObject(i);
                                    cat.setName(obj_cat.getString("name"));
                                    // Groups use their display name as their database name as
                                    // well.
                                    cat.setDbName(obj_cat.getString("name"));
                                    ArrayList<Category> children = new ArrayList<Category>();
                                    JSONArray childArray = obj_cat
                                            .getJSONArray("children");

                                    for (int j = 0; j < childArray.length(); j++) {
                                        // add childtree view
                                        try {
                                            Category category = new Category();
                                            category.setName(childArray
                                                    .getJSONObject(j).getString("name"));
                                            // A child's category field becomes its database name,
                                            // the value that selection and follow requests use.
                                            category.setDbname(childArray
                                                    .getJSONObject(j).getString("category"));
                                            children.add(category);
                                        } catch (JSONException e) {
                                            // A malformed child is skipped, and the rest of its
                                            // group still loads.
                                            e.printStackTrace();
                                        }
                                    }
                                    cat.setChildCatArrayList(children);
                                    try {
                                        // Counts only the children that parsed, so skipped ones do
                                        // not raise the total.
                                        totalChipCount += children.size();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    categories.add(cat);
                                }
                                // An empty topChips array leaves nothing to pick, so it counts as
                                // a failed load and Get started finishes onboarding.
                                loadState = categories.isEmpty() ? 2 : 1;
                            }
                            try {
                                // Lowers the requirement for small chip sets: 13 chips gives
                                // minSelections 3, while 16 or more keeps the default of 5.
                                if (totalChipCount < 16) {
                                    minSelections = 3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // Any parse failure, such as a body that is not JSON, marks the load
                            // as failed, so Get started finishes onboarding.
                            loadState = 2;
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground and rebuilds the carousel pages through
         * POSITION_NONE.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                carouselPagerAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
