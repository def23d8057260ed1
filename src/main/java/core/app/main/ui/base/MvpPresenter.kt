/*
 * Presenters receive their view in onAttach and drop it in onDetach.
 */
package core.app.main.ui.base

interface MvpPresenter<V> {

    fun onAttach(view: V)

    fun onDetach()
}
