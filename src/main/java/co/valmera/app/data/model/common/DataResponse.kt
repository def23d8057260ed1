/*
 * A generic envelope whose data is null when the server omits it.
 */
package co.valmera.app.data.model.common

class DataResponse<T>(val data: T? = null)
