package co.valmera.app.ui.common

import co.valmera.app.ui.base.BaseFragment

/** The page of a tab this program has no screen for. */
class EmptyFragment : BaseFragment()
