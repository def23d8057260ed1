package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.Toast
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.ui.base.BaseFragment
import com.google.gson.Gson

/** The student's chat groups from the server. */
class ChatsListFragment : BaseFragment() {

    /** The host screen; it says whether groups can be picked several at a time. */
    interface Listener {
        fun isMultiSelectEnabled(): Boolean = false
    }

    override val listName = "chats"

    private var pendingMessage: DbMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingMessage = Gson().fromJson(arguments?.getString(ARG_MESSAGE), DbMessage::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as ListView).choiceMode =
            if ((activity as? Listener)?.isMultiSelectEnabled() == true) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_NONE
        super.onViewCreated(view, savedInstanceState)
        // Outside the home pager nothing asks the page to load, so it loads itself.
        if (arguments?.getBoolean(ARG_LOAD_ON_CREATE) == true && !isDataLoaded()) loadData()
    }

    /** Shows the message that opened the chats, once. */
    fun onTabVisible() {
        pendingMessage?.text?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        pendingMessage = null
    }

    fun refreshOnPageChange() {
        if (isDataLoaded() && view != null) fetchItems()
    }

    fun refreshChats() {
        fetchItems()
    }

    companion object {
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_LOAD_ON_CREATE = "ARG_LOAD_ON_CREATE"

        fun newInstance(message: DbMessage?): ChatsListFragment = ChatsListFragment().apply {
            arguments = Bundle().apply { putString(ARG_MESSAGE, Gson().toJson(message)) }
        }

        /** type is the kind of chat list; the student's groups are the only kind this program lists. */
        fun newInstance(loadOnCreate: Boolean, type: Int): ChatsListFragment = ChatsListFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_LOAD_ON_CREATE, loadOnCreate) }
        }
    }
}
