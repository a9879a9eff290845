/*
 * Stand-in for the AppIntro library (com.github.appintro), which no registry here serves:
 * an activity showing the added slides one at a time above a bar with Skip, the page
 * indicator and Next/Done. Permissions given to askForPermissions are asked when the user
 * leaves that slide (numbered from 1); when required, the slide can't be left until they are
 * granted. Only the members IntroActivity calls are here.
 */
package com.github.appintro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST = 1;

    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;

    private String[] permissions = new String[0];
    private int permissionSlide;
    private boolean permissionRequired;

    private int selectedIndicatorColor, unselectedIndicatorColor;

    private FrameLayout container;
    private LinearLayout bar, indicator;
    private View separator;
    private Button skipButton, nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        separator = new View(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(slides.get(current)));
        indicator = new LinearLayout(this);
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> next());

        bar = new LinearLayout(this);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(nextButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty()) {
            show(0);
        }
    }

    protected void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
    }

    protected void setSkipButtonEnabled(boolean enabled) {
        skipButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    protected void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
    }

    /**
     * Always false in this stub; in the library the value is a property that a subclass can set to
     * true.
     */
    protected boolean isColorTransitionsEnabled() {
        return false;
    }

    protected void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    protected void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    protected void askForPermissions(String[] permissions, int slideNumber, boolean required) {
        this.permissions = permissions;
        this.permissionSlide = slideNumber;
        this.permissionRequired = required;
    }

    protected void onDonePressed(@Nullable Fragment currentFragment) {
    }

    protected void onSkipPressed(@Nullable Fragment currentFragment) {
    }

    protected void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    private void next() {
        if (current + 1 == permissionSlide && !granted()) {
            requestPermissions(permissions, PERMISSIONS_REQUEST);
        } else if (current == slides.size() - 1) {
            onDonePressed(slides.get(current));
        } else {
            show(current + 1);
        }
    }

    private boolean granted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST && (granted() || !permissionRequired)) {
            show(current + 1);
        }
    }

    private void show(int position) {
        Fragment old = current < 0 ? null : slides.get(current);
        current = position;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(position)).commitNow();
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
        indicator.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundColor(i == position ? selectedIndicatorColor : unselectedIndicatorColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            params.setMargins(8, 0, 8, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.addView(dot, params);
        }
        onSlideChanged(old, slides.get(position));
    }
}
