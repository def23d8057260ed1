/*
 * Draws its page's server rows as titles in a ListView it creates itself. loadData() only records
 * that rows are wanted; the request starts at once if the view exists, or from onViewCreated
 * otherwise. A reply replaces items, redraws the list, then calls onItemsLoaded, while a failure
 * is logged and passed to onLoadFailed. Requests are held in disposables, which are cleared with
 * the view, so a reply after onDestroyView is never delivered.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.common.ListItemsResponse.ListItem
import co.valmera.app.utils.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A home page: the rows of its server list (listName) in a plain list, loaded the first time the
 * page is shown. A page asked to load before it is attached loads once its view exists.
 */
abstract class BaseFragment : androidx.fragment.app.Fragment() {

    protected open val listName: String? = null

    protected var items: List<ListItem> = emptyList()
    /**
     * Set when loading is requested, not when it ends, so isDataLoaded() is already true while the
     * request runs or after it fails.
     */
    private var dataLoaded = false
    private var listView: ListView? = null
    private val disposables = CompositeDisposable()

    protected val dataManager: DataManager
        get() = (requireContext().applicationContext as ValmeraApplication).appComponent.dataManager()

    fun isDataLoaded(): Boolean = dataLoaded

    fun loadData() {
        dataLoaded = true
        if (listView != null) fetchItems()
    }

    /**
     * Clicks index into shownItems(), the list the adapter was built from, so an override must
     * return the same rows until showItems runs again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).also { list ->
            list.setOnItemClickListener { _, _, position, _ -> onItemClick(shownItems()[position]) }
            listView = list
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a pending load, the current items are drawn, so a recreated view keeps its
        // earlier rows.
        if (dataLoaded) fetchItems() else showItems()
    }

    override fun onDestroyView() {
        listView = null
        disposables.clear()
        super.onDestroyView()
    }

    protected fun fetchItems() {
        // A page with no listName just draws its current items.
        val name = listName ?: return showItems()
        disposables.add(
            dataManager.api.getList(name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    items = it.items
                    showItems()
                    onItemsLoaded()
                }, {
                    // Throwables that are not Exceptions are wrapped, so the logger always
                    // receives an Exception.
                    AppUtils.logException(it as? Exception ?: Exception(it))
                    onLoadFailed()
                })
        )
    }

    /** The rows shown; a page that filters its rows narrows this. */
    protected open fun shownItems(): List<ListItem> = items

    protected fun showItems() {
        val list = listView ?: return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, shownItems().map { it.title })
    }

    protected open fun onItemClick(item: ListItem) {
    }

    protected open fun onItemsLoaded() {
    }

    protected open fun onLoadFailed() {
    }
}
