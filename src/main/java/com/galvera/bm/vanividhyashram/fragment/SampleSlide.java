/*
 * Intro slide that inflates whichever layout its creator passed through the arguments bundle, so
 * the layout id survives when the fragment is recreated. Every layout given to it must contain a
 * view with id skip, whose tap leaves the intro flow for SplashscreenActivity.
 */
package com.galvera.bm.vanividhyashram.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;

public class SampleSlide extends Fragment {

    private int layoutResId;
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private static Typeface typeface;


    /**
     * Stores the layout id in the arguments bundle, which the framework restores when it recreates
     * the fragment; a field set only through a constructor would be lost.
     */
    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide intro = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        intro.setArguments(args);

        return intro;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the argument is missing, layoutResId stays 0, which inflate cannot resolve to a
        // layout.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        Log.d("onCreateView","layoutResId : " + layoutResId);
        ((TextView) view.findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SplashscreenActivity and finishes the host activity, so Back does not
                // return to the slides.
                Intent intent = new Intent(getActivity(),SplashscreenActivity.class);
                startActivity(intent);
                getActivity().finish();

            }
        });
        return view;
    }
}
