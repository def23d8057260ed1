package co.valmera.app.ui.base

/** A server error: its HTTP status and the message from its body. */
class RetrofitException(val code: Int?, val errorMessage: String?)

class ApiErrorException(val retrofitException: RetrofitException?) : Exception(retrofitException?.errorMessage)
