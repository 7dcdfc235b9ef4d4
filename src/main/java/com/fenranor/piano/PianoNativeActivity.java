/*
 * Hosts the app's tabbed Android screen. onCreate inflates the layout, binds a
 * SectionsPagerAdapter to the ViewPager and then links the TabLayout to that pager. Each lifecycle
 * step is logged through CS.Native.debug, and the shared CSSoundPlayer media player is stopped on
 * both pause and stop.
 */
package com.fenranor.piano;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenranor.piano.ui.main.SectionsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import cs.CS;
import cs.sound.CSSoundPlayer;

public class PianoNativeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CS.Native.debug("Creating native activity");

        setContentView(R.layout.activity_piano_native);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // The adapter is set before the tabs are linked, so the tabs are built from the adapter's
        // pages.
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CS.Native.debug("Resuming native activity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        CS.Native.debug("Pausing native activity");

        // Playback halts as soon as the activity leaves the foreground; onStop calls stop again
        // afterwards.
        CSSoundPlayer.getMediaPlayer().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CS.Native.debug("Stopping native activity");

        CSSoundPlayer.getMediaPlayer().stop();
    }
}
