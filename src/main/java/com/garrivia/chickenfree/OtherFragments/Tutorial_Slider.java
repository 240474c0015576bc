/*
 * Activity that steps through a string array of tutorial slides one at a time. The slide field
 * counts Next clicks and indexes the array. Next advances the text and hides itself on the last
 * slide, while Close finishes the activity at any point.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tasty.egg.recipes.offline.R;

/**
 * The forking tutorial: slides of text, Next to go on, Close to leave.
 */
public class Tutorial_Slider extends AppCompatActivity {
    /**
     * Index into slides; it starts at 0 to match the text set in onCreate.
     */
    int slide = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        final String[] slides = getResources().getStringArray(R.array.fork_tutorial_slides);
        final TextView text = findViewById(R.id.tutorialText);
        final View next = findViewById(R.id.tutorialNext);
        text.setText(slides[0]);
        next.setOnClickListener(v -> {
            slide++;
            text.setText(slides[slide]);
            // Hiding Next at the last index stops further clicks from stepping past the end of the
            // array.
            if (slide == slides.length - 1) {
                next.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tutorialClose).setOnClickListener(v -> finish());
    }
}
