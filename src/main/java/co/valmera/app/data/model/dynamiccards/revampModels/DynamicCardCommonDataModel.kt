/*
 * Pairs a card with the background colour shown behind it.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import co.valmera.app.data.model.dynamiccards.CardResponseModel

class DynamicCardCommonDataModel(val card: CardResponseModel? = null, val bgColor: String? = null)
