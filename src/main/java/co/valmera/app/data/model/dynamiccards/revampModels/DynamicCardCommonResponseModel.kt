/*
 * A response envelope around one card and its background colour.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

class DynamicCardCommonResponseModel(val data: DynamicCardCommonDataModel? = null)
