/*
 * Shows approved sessions in three tabs, each backed by its own SessionFragment, and keeps a
 * background fetch task running only while the screen is in the foreground. onCreate inflates the
 * binding, gets the task from ScheduledFetchEventsTask.getInstance with the view model, and then
 * builds the tabs. A tab's position is used directly as an index into the fragments list. onResume
 * starts the task if it is not running and onPause stops it, so both rely on onCreate having set
 * the lateinit task first.
 */
package com.landario.plusapp.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import app.logging.Logger
import com.landario.plusapp.data.SessionDao
import app.ui.binding.SessionActivityBinding
import activation.ScheduledFetchEventsTask
import sessionview.SessionFragment
import sessionview.SessionViewModel
import sessionview.SessionViewModelFactory
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionsActivity : PlusAppBaseActivity() {
    companion object {
        /**
         * The fully qualified class name, used as the tag for every Logger call in this activity.
         */
        private val LOG_ID: String = SessionsActivity::class.java.name

        /**
         * Builds the factory from the app container, so the application must be a
         * LandarioApplication or this cast throws ClassCastException.
         */
        private fun createViewModelFactory(activity: SessionsActivity): ViewModelProvider.Factory {
            val app = activity.application as LandarioApplication
            val sessionDao: SessionDao = app.database.sessionDao()
            return SessionViewModelFactory(sessionDao)
        }
    }

    /**
     * Built lazily on first access, which happens in onCreate. The factory runs only when the
     * activity's ViewModel store has no SessionViewModel yet, so a recreated activity reuses the
     * existing one.
     */
    private val viewModel: SessionViewModel by viewModels { 
        createViewModelFactory(this) 
    }

    private lateinit var binding: SessionActivityBinding
    private lateinit var scheduledFetchEventsTask: ScheduledFetchEventsTask
    /**
     * Each entry's index matches its tab position, and showFragmentAt reads the list with no
     * bounds check.
     */
    private lateinit var fragments: List<SessionFragment>

    private fun setupTabs() {
        // One fragment per tab: all, online, history
        val sessionFragments = arrayOf(
            SessionFragment.newInstance(0),
            SessionFragment.newInstance(1),
            SessionFragment.newInstance(2))
            
        fragments = listOf(*sessionFragments)

        val tabLayout = binding.sessionTabLayout
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.ApprovedSessions_Tab_All)), 0, true)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.ApprovedSessions_Tab_Online)), 1, false)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.ApprovedSessions_Tab_History)), 2, false)

        // The first tab is added already selected before the listener exists, so no onTabSelected
        // fires for it and its fragment must be shown here.
        showFragment(fragments[0])

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setSelectedTabBackground(tab)
                showFragmentAt(tab.position)
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab) {
                setUnselectedTabBackground(tab)
            }
            
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setSelectedTabBackground(tab: TabLayout.Tab) {
        val view: View = tab.view
        // Position 1 gets green, 2 gets red, and any other position, including 0, gets blue.
        view.background = when (tab.position) {
            1 -> ContextCompat.getDrawable(this, R.drawable.session_tab_green)
            2 -> ContextCompat.getDrawable(this, R.drawable.session_tab_red)
            else -> ContextCompat.getDrawable(this, R.drawable.session_tab_blue)
        }
    }

    private fun setUnselectedTabBackground(tab: TabLayout.Tab) {
        tab.view.background = ContextCompat.getDrawable(this, R.color.tab_background)
    }

    private fun showFragment(fragment: SessionFragment) {
        // replace drops whatever fragment the container holds, but the instances stay in the list,
        // so returning to a tab reuses the same object. commit() is queued rather than applied at
        // once.
        supportFragmentManager.beginTransaction()
            .replace(R.id.sessionFragmentContainer, fragment)
            .commit()
    }

    private fun showFragmentAt(position: Int) {
        // A position outside 0..2 throws IndexOutOfBoundsException, so a new tab needs a matching
        // fragment in setupTabs.
        showFragment(fragments[position])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug(LOG_ID, "onCreate")

        super.onCreate(savedInstanceState)

        // The binding must exist before setupTabs, which reads sessionTabLayout from it.
        binding = SessionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This is the first access to viewModel, which builds it through the factory. The task
        // must be set here because onResume and onPause read the lateinit field without checking
        // it.
        scheduledFetchEventsTask = ScheduledFetchEventsTask.getInstance(viewModel)

        setupTabs()

        val actionBarTitle = getString(R.string.ApprovedSessions_PageTitle)
        setActionBarTitle(actionBarTitle)
    }

    override fun onCreateOptionsMenu(pMenu: Menu): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up button closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        Logger.debug(LOG_ID, "onPause")

        super.onPause()
        if (scheduledFetchEventsTask.isRunning()) {
            Logger.debug(LOG_ID, "Stop ScheduledFetchEventsTask")
            scheduledFetchEventsTask.stop()
        }
    }

    override fun onResume() {
        Logger.debug(LOG_ID, "onResume")
        super.onResume()
        // The check and the start's running flag run at once on the main thread, so a pause that
        // follows always sees the task running; after its first suspension the task goes on in
        // the IO dispatcher. lifecycleScope cancels it if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            if (!scheduledFetchEventsTask.isRunning()) {
                Logger.debug(LOG_ID, "Start ScheduledFetchEventsTask")
                scheduledFetchEventsTask.start()
            }
        }
    }
}
