/*
 * Shows a help message built by filling the helpText string with the last update value and the
 * current environment. The last update is read straight from the shared preferences file that
 * PreferenceStore names, while the environment comes from PreferenceStore itself. Up in the action
 * bar closes the screen.
 */
package com.landario.plusapp.activities

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.landario.plusapp.R
import com.landario.plusapp.config.PreferenceStore

public class SettingsHelpActivity : PlusAppBaseActivity() {

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        setContentView( R.layout.settings_help )
        // Opens the same private preferences file as PreferenceStore, so the key from
        // lastUpdateKey() finds the value stored there.
        val sharedPref = getSharedPreferences( PreferenceStore.preferencesName(), Context.MODE_PRIVATE )
        val text = findViewById( R.id.info_message ) as TextView
        // A missing last update key formats as 0, and a null environment formats as an empty
        // string.
        text.setText( String.format( getResources().getString( R.string.helpText ),
                sharedPref.getLong( PreferenceStore.lastUpdateKey(), 0 ),
                PreferenceStore.environment() ?: "" ) )
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled( true )
        setTitle( R.string.helpTitle )
        actionBar.setIcon( android.R.color.transparent )
    }

    override fun onOptionsItemSelected( item: MenuItem ): Boolean {
        return when ( item.getItemId() ) {
            // The Up arrow finishes the activity and marks the event handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected( item )
        }
    }

    companion object {
        private val TAG = SettingsHelpActivity::class.java.name
    }
}
