/*
 * Shows the static block screen from activity_block with the action bar hidden.
 * Utils.adjustFontScale is applied to the current configuration at creation and to a copy of the
 * new one on each configuration change.
 */
package vn.torderix.xworkerbee.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.Utils;

/**
 * Package : vn.torderix.xworkerbee.activity
 * Class   : BlockActivity
 * Desc    : Présente l'écran de blocage de l'application
 */
public class BlockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.adjustFontScale(getResources().getConfiguration(), this);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_block);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.adjustFontScale(new Configuration(newConfig), this);
    }



}
