/*
 * Starts the libGDX game and does the parts of its requests that need Android: opening the
 * settings activity, asking for the metronome's beats per minute, and checking or requesting the
 * microphone permission. The dialog and the activity start are posted with runOnUiThread, while
 * permission checks and requests run on the caller's thread. The AppController built in
 * createAppController is kept in a field so that onRequestPermissionsResult can forward each
 * result to it, with a flag saying whether the launcher had asked exactly once.
 */
package com.fenranor.piano;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import dormeren.CS;

/**
 * Launcher activity: runs the AppController and does the Android side of what it asks for, on the
 * UI thread, since libGDX renders on a thread of its own.
 */
public class AndroidLauncher extends AndroidApplication {
    /**
     * The bpm is stored as an int in the shared preferences file, and 60 is read when nothing is
     * stored yet.
     */
    public static final String PREF_KEY_METRONOME_BPM = "pref_key_metronome_bpm";
    /**
     * This code is passed to requestPermissions, but results are forwarded whatever code they
     * carry.
     */
    private static final int RECORD_AUDIO_REQUEST = 1;

    private AppController appController;
    /**
     * Counts the askForPermission calls made by this activity instance, and a count of exactly 1
     * is reported to the game as the first request.
     */
    private int permissionRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAppController runs here, so the field is set before libGDX starts calling the
        // game.
        initialize(createAppController(), new AndroidApplicationConfiguration());
    }

    /**
     * The game that onCreate hands to libGDX.
     */
    AppController createAppController() {
        // The reference is kept because permission results arrive on the activity and must reach
        // the game.
        appController = new AppController(this);
        return appController;
    }

    void openNativeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AndroidLauncher.this, PianoNativeActivity.class));
            }
        });
    }

    /**
     * Asks for the metronome's beats per minute; an empty or non-numeric field keeps the old value.
     */
    void showMetronomeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = getSharedPreferences(CS.PREFS_NAME, Context.MODE_PRIVATE);
                final EditText bpmField = new EditText(AndroidLauncher.this);
                bpmField.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The field starts with the stored value, or 60 if none is stored, and
                // TYPE_CLASS_NUMBER brings up a numeric keyboard.
                bpmField.setText(String.valueOf(prefs.getInt(PREF_KEY_METRONOME_BPM, 60)));
                new AlertDialog.Builder(AndroidLauncher.this)
                        .setTitle(R.string.metronome_bpm)
                        .setView(bpmField)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // For example, "120" stores 120, while an empty field makes
                                    // parseInt throw, so nothing is written and the earlier value
                                    // stays.
                                    prefs.edit().putInt(PREF_KEY_METRONOME_BPM, Integer.parseInt(bpmField.getText().toString())).apply();
                                } catch (NumberFormatException e) {
                                    CS.debug("Metronome BPM kept: " + e.getMessage());
                                }
                            }
                        })
                        .show();
            }
        });
    }

    boolean isRecordingAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    void askForPermission() {
        // The counter goes up before the request, so the result of the first call sees a count of
        // 1.
        permissionRequests++;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission is paired with the grant result at the same index and passed on
        // separately.
        for (int i = 0; i < permissions.length; i++) {
            appController.onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED, permissionRequests == 1);
        }
    }
}
