/*
 * Pages through a ViewPager that builds one SampleSlide fragment for each layout id in slides, in
 * array order.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.fragment.SampleSlide;

/**
 * Opened from the payment reminder: pages through the intro slides; each slide's skip goes to the
 * splash screen.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Page order and page count both come from this array, so adding a layout id here adds a page.
     */
    private final int[] slides = {R.layout.intro_slide1, R.layout.intro_slide2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ((ViewPager) findViewById(R.id.intro_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position runs from 0 to getCount() - 1, so it stays inside slides.
                return SampleSlide.newInstance(slides[position]);
            }

            @Override
            public int getCount() {
                return slides.length;
            }
        });
    }
}
