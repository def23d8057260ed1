package co.valmera.app.utils.livedata

/** The outcome of a one-off server call: its data when it succeeded. */
class ResultEvent<T>(val isSuccess: Boolean, val data: T?)
