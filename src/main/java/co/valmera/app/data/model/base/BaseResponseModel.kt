/*
 * A response base carrying only an optional server message, open for subclassing.
 */
package co.valmera.app.data.model.base

open class BaseResponseModel(val message: String? = null)
