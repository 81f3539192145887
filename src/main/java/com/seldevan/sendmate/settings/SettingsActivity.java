package com.seldevan.sendmate.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.seldevan.sendmate.paidOk.R;

// The six settings the file server reads from the default preferences.
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.settings);
    }
}
