/*
 * Shows the stored API version, environment and gateway choice in three labels, and lets handlers
 * that take a View change each setting. Each handler writes the new value through PreferenceStore,
 * then reads it back and reformats its label with the same format string that onCreate uses, so
 * the screen always shows what the store holds. Up in the action bar closes the screen.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.landario.plusapp.R
import com.landario.plusapp.config.PreferenceStore

/**
 * Activity for debug info and settings.
 */
public class DebugActivity : PlusAppBaseActivity() {

    fun changeApiVersion( view: View ) {
        // Toggles between API version 1 and 2
        PreferenceStore.setApiVersion( PreferenceStore.apiVersion() % 2 + 1 )
        // The label reads the value back from the store rather than reusing the computed one.
        // Stored 1 gives 1 % 2 + 1 = 2, stored 2 gives 1, and any other value such as 3 also gives
        // 2.
        val apiInfo = findViewById( R.id.info_api_version ) as TextView
        apiInfo.text = String.format( getResources().getString( R.string.debugLayoutAppVersionText ), PreferenceStore.apiVersion() )
    }

    fun changeEnvironment( view: View ) {
        val environmentEditor = findViewById( R.id.environmentEditor ) as EditText
        val environment = environmentEditor.text.toString()
        // An empty field leaves the store, the field and the label unchanged. Text made only of
        // spaces is not empty and is saved as it is.
        if ( environment.length == 0 ) return
        PreferenceStore.setEnvironment( environment )
        // The field is cleared only after a save, so the next entry starts empty.
        environmentEditor.setText( "" )
        val environmentInfo = findViewById( R.id.info_app_environment ) as TextView
        environmentInfo.text = String.format( getResources().getString( R.string.debugLayoutEnvironmentText ), PreferenceStore.environment() )
    }

    fun changePrimaryGateway( view: View ) {
        PreferenceStore.setPrimaryGateway( !PreferenceStore.isPrimaryGateway() )
        val gatewayInfo = findViewById( R.id.info_gateway ) as TextView
        // The label shows "02" when isPrimaryGateway() is true and "01" when it is false.
        gatewayInfo.text = String.format( getResources().getString( R.string.debugLayoutGatewayText ), if ( PreferenceStore.isPrimaryGateway() ) "02" else "01" )
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        setContentView( R.layout.debug_layout )

        val apiInfo = findViewById( R.id.info_api_version ) as TextView
        apiInfo.text = String.format( getResources().getString( R.string.debugLayoutAppVersionText ), PreferenceStore.apiVersion() )

        val environmentInfo = findViewById( R.id.info_app_environment ) as TextView
        environmentInfo.text = String.format( getResources().getString( R.string.debugLayoutEnvironmentText ), PreferenceStore.environment() )

        val gatewayInfo = findViewById( R.id.info_gateway ) as TextView
        gatewayInfo.text = String.format( getResources().getString( R.string.debugLayoutGatewayText ), if ( PreferenceStore.isPrimaryGateway() ) "02" else "01" )

        // The !! throws if the activity has no support action bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled( true )
        setTitle( R.string.debugTitle )
        actionBar.setIcon( android.R.color.transparent )
    }

    override fun onOptionsItemSelected( item: MenuItem ): Boolean {
        return when ( item.getItemId() ) {
            // The Up arrow finishes this activity and returns true to mark the event handled.
            // Other items go to the base class.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected( item )
        }
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {
        private val TAG = DebugActivity::class.java.name
    }
}
