/*
 * Stand-in for the AppIntro library (com.github.appintro), which no registry here serves:
 * one slide, showing a SliderPage's image, title and description on its background colour.
 */
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage page) {
        Bundle args = new Bundle();
        args.putCharSequence("title", page.getTitle());
        args.putCharSequence("description", page.getDescription());
        args.putInt("image", page.getImageDrawable());
        args.putInt("titleColor", page.getTitleColor());
        args.putInt("descriptionColor", page.getDescriptionColor());
        args.putInt("backgroundColor", page.getBackgroundColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Unlike AppIntro, which inflates its own slide layout, this stub builds a plain vertical
        // LinearLayout in code with fixed text sizes and padding, so none of the library's slide
        // styling is applied.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(args.getInt("backgroundColor"));

        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("image"));
        TextView description = text(args, "description", 16);
        description.setPadding(48, 48, 48, 48);

        root.addView(text(args, "title", 24));
        root.addView(image);
        root.addView(description);
        return root;
    }

    /** The slide's text under the key, in the colour under key + "Color". */
    private TextView text(Bundle args, String key, float size) {
        TextView view = new TextView(getContext());
        view.setText(args.getCharSequence(key));
        view.setTextColor(args.getInt(key + "Color"));
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
