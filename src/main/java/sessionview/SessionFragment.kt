/*
 * Shows the login sessions of one tab in a swipeable RecyclerView, with a details dialog and a
 * confirm dialog for closing a session. onCreate reads the tab id from the arguments that
 * newInstance stores, creates the adapter and starts observing the view model's list for that tab,
 * so it must run before onCreateView binds that adapter. Swipe buttons, row taps and the details
 * dialog all lead to showCloseSessionModal, whose yes button asks the view model to kill the
 * session on the IO dispatcher. The search field passes every text change to the view model, and
 * both dialogs are built once and reused for each session.
 */
package sessionview

import android.app.AlertDialog
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBinding
import com.landario.plusapp.LandarioApplication
import com.landario.plusapp.R
import com.landario.plusapp.activities.PlusAppBaseActivity
import ui.ToastLevel
import app.telephony.LocalizedStrings
import app.ui.binding.AdditionalChallengeRowBinding
import app.ui.binding.ModalConfirmBinding
import app.ui.binding.ModalSessionDetailBinding
import app.logging.Logger
import com.landario.plusapp.data.AssistedLoginSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SessionFragment : Fragment(), SessionSwipeCallback.ButtonActions, SessionAdapter.SessionListener {

    /**
     * Inflated once and reused; each show rewrites the texts and click listeners, so every new
     * listener replaces the previous session's listener instead of adding to it.
     */
    private val confirmBinding by lazy { ModalConfirmBinding.inflate(LayoutInflater.from(activity), null, false) }
    private val detailBinding by lazy { ModalSessionDetailBinding.inflate(LayoutInflater.from(activity), null, false) }

    private val cancelDialog: AlertDialog by lazy {
        createDialog(confirmBinding)
    }

    private val detailsDialog: AlertDialog by lazy {
        createDialog(detailBinding).apply {
            window?.attributes?.windowAnimations = R.style.Theme_Landario_m_dialog_animation
        }
    }

    /**
     * The factory hands the view model the session DAO from the application's database; the cast
     * needs the hosting application to be a LandarioApplication and throws otherwise.
     */
    private val viewModel: SessionViewModel by viewModels { createViewModelFactory() }

    private lateinit var sessionView: RecyclerView
    private lateinit var sessionAdapter: SessionAdapter
    private lateinit var swipeController: SessionSwipeCallback

    /**
     * Read from the "tabId" argument in onCreate; it stays 0 until then.
     */
    private var tabId: Int = 0

    private val searchListener = object : SearchView.OnQueryTextListener {
        // Submitting does nothing extra, because filtering already follows every text change.
        override fun onQueryTextSubmit(query: String?): Boolean = true
        override fun onQueryTextChange(newText: String?): Boolean {
            // A null text is sent as an empty string, so the view model always receives a non-null
            // query.
            viewModel.setSearchText(newText ?: "")
            return true
        }
    }

    private fun createViewModelFactory(): SessionViewModelFactory {
        val sessionDao = (requireActivity().application as LandarioApplication)
            .database.sessionDao()

        return SessionViewModelFactory(sessionDao)
    }

    private fun createDialog(viewBinding: ViewBinding): AlertDialog {
        return AlertDialog.Builder(activity, R.style.Theme_Landario_m_alert)
            .setView(viewBinding.root)
            .create()
    }


    private fun bindSessionView(root: View) {
        sessionView = root.findViewById(R.id.session_view)

        sessionView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        sessionView.adapter = sessionAdapter

        (sessionView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        swipeController = SessionSwipeCallback(context, this)
        val itemTouchHelper = ItemTouchHelper(swipeController)
        itemTouchHelper.attachToRecyclerView(sessionView)
        // onDraw runs on every RecyclerView draw, before the rows, so the swipe controller can
        // paint its action buttons beneath the swiped row.
        sessionView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                swipeController.drawCurrentButtons(c)
            }
        })

    }

    override fun onCloseClicked(position: Int) {
        // Positions outside 0 until itemCount are logged and ignored; with three rows, position 3
        // is skipped.
        if (position < 0 || position >= sessionAdapter.itemCount) {
            Logger.log(TAG,"Skip invalid index in session list.")
            return
        }
        val session = sessionAdapter.currentList[position]
        showCloseSessionModal(session)
    }

    override fun onSessionSelected(session: AssistedLoginSession) {
        showSessionDetails(session)
    }

    override fun onDetailsClicked(position: Int) {
        if (position < 0 || position >= sessionAdapter.itemCount) {
            Logger.log(TAG,"Skip invalid index in session list.")
            return
        }
        val session = sessionAdapter.currentList[position]
        showSessionDetails(session)
    }

    private fun populateAdditionalChallenges(
        detailBinding: ModalSessionDetailBinding,
        additionalChallengeString: String,
    ) {
        val adContainer = detailBinding.additionalChallengesContainer
        adContainer.removeAllViews()

        // The expected format is comma-separated "question:answer" pairs; empty pieces from ",,"
        // or a trailing comma are dropped.
        val additionalChallengeList = additionalChallengeString.split(",").filter { it.isNotEmpty() }

        for (chals in additionalChallengeList) {
            // Entries without a colon add no row; "City:Paris:x" shows question "City:" and answer
            // "Paris", and any further parts are ignored.
            if (chals.contains(':')) {
                val acList = chals.split(":")
                AdditionalChallengeRowBinding.inflate(LayoutInflater.from(context), null, false).apply {
                    question.setText("${acList[0]}:")
                    answer.setText(acList[1])
                    adContainer.addView(root)
                }
            }
        }
    }

    private fun showCloseSessionModal(session: AssistedLoginSession) {
        confirmBinding.confirmTitle.setText(getString(R.string.ApprovedSessions_AlertHeader_DisconnectRequest))
        confirmBinding.confirmText.setText(String.format(getString(R.string.ApprovedSessions_AlertMessage_DisconnectRequest),
            session.username ))

        confirmBinding.confirmYesButton.setOnClickListener { onCloseConfirmed(session, it) }
        confirmBinding.confirmNoButton.setOnClickListener { onCloseCancelled(it) }
        
        cancelDialog.show()
    }

    private fun onCloseConfirmed(session: AssistedLoginSession, view: View) {
        // launch returns at once, so the dialog is dismissed below before killSession finishes,
        // and a failure shows up later as an error toast on the hosting PlusAppBaseActivity.
        lifecycleScope.launch {
            val success = async(Dispatchers.IO) {
                viewModel.killSession(session)
            }.await()
            if (!success) {
                (activity as PlusAppBaseActivity).showToast(ToastLevel.ERROR, "Failed to close session.")
            }
        }

        cancelDialog.dismiss()
    }

    private fun onCloseCancelled(view: View) {
        cancelDialog.cancel()
    }

    private fun showSessionDetails(session: AssistedLoginSession) {
        // While the dialog is open, further taps neither rebind nor reopen it, so its content
        // stays on the session first shown.
        if (detailsDialog.isShowing) return

        detailBinding.apply {
            username.text = session.username ?: ""
            clientName.text = session.clientName ?: ""
            startedAt.text = TimeFormatter.formatTimestamp(session.createdAt)
            maxTime.text =
                TimeFormatter.formatSessionTime(session.expiresAt, session.createdAt)
            closedAt.text = TimeFormatter.formatTimestamp(session.closedAt)
            info.text =
                LocalizedStrings.getLocalizedString(session.info, context)

            // Rows of the previously shown session go, also when this one has none.
            additionalChallengesContainer.removeAllViews()
            // A null or empty string leaves the container with no rows.
            if (session.additionalChallenges != null && session.additionalChallenges!!.isNotEmpty()) {
                populateAdditionalChallenges(detailBinding, session.additionalChallenges!!)
            }
            // A "CLOSED" session shows its closing time instead of its maximum time; every other
            // status shows the maximum time.
            detailBinding.maxTimeContainer.visibility = if (session.status == "CLOSED") View.GONE else View.VISIBLE
            detailBinding.closedAtContainer.visibility = if (session.status == "CLOSED") View.VISIBLE else View.GONE

            closeButton.setOnClickListener { onDetailsDismissed(it) }
            // The close button appears only for "ONGOING" sessions whose supportDm is true; a null
            // supportDm counts as false.
            if ("ONGOING" == session.status && session.supportDm == true) {
                detailBinding.sessionCloseButton.setOnClickListener { onCloseClicked(session, it) }
                detailBinding.sessionCloseButton.visibility = View.VISIBLE
            } else {
                detailBinding.sessionCloseButton.visibility = View.GONE
            }
        }
        detailsDialog.show()
    }

    private fun onDetailsDismissed(view: View) {
        detailsDialog.cancel()

    }

    private fun onCloseClicked(session: AssistedLoginSession, view: View) {
        // The confirm dialog opens first and the details dialog is then cancelled, so only the
        // confirmation stays on screen.
        showCloseSessionModal(session)
        detailsDialog.cancel()

    }

    private fun observeSessions(list: List<AssistedLoginSession>) {
        // Submit the new list, then refresh all rows after a short delay.
        viewLifecycleOwner.lifecycleScope.launch {
            sessionAdapter.submitList(list)
            delay(300)
            sessionAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        private val TAG = SessionFragment::class.java.name

        /**
         * Keeping the tab id in the arguments bundle lets it survive the fragment being recreated,
         * since arguments are restored with the fragment.
         */
        fun newInstance(tabId: Int): SessionFragment {
            val fragment = SessionFragment()
            val args = Bundle().apply {
                putInt("tabId", tabId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle and RESUMED, the menu is added only while the fragment is
        // resumed and is removed when its view is destroyed.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.options_menu_session, menu)
                    val searchView = menu.findItem(R.id.session_search).actionView as SearchView
                    searchView.setOnQueryTextListener(searchListener)
                    // Clearing focus keeps the search field from starting out focused when the
                    // menu is built.
                    searchView.clearFocus()
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    // Every menu item selection is reported as handled.
                    return true
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    /**
     * Called by the adapter when rows are inserted; scrolling to position 0 brings the first row
     * into view.
     */
    override fun onItemsInserted() {
        sessionView.scrollToPosition(
            0
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabId = requireArguments().getInt("tabId")
        sessionAdapter = SessionAdapter(this, tabId)

        // The observer is tied to the fragment's own lifecycle rather than the view's, and each
        // list it receives for this tab goes to observeSessions.
        viewModel.getSessionsForTab(tabId).observe(this) { list ->
            observeSessions(list)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.session_fragment,
            container,
            false
        )

        // Relies on sessionAdapter already being created in onCreate, since bindSessionView
        // attaches it to the RecyclerView.
        bindSessionView(root)

        return root
    }


}
