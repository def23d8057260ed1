package co.valmera.app.data.model.dynamiccards.Fixed

/** The subscription configuration the server sends with the tabs, handed to the home pages. */
class FixedModel(val title: String? = null, val deeplink: String? = null)
