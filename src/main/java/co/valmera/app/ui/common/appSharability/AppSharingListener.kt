package co.valmera.app.ui.common.appSharability

/** A screen that shows the app-sharing prompt. */
interface AppSharingListener
