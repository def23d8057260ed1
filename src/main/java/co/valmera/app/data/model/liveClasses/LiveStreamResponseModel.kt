package co.valmera.app.data.model.liveClasses

class LiveStreamResponseModel(val data: Data? = null) {
    /** perLiveCost is in rupees an hour; tax is a percentage. */
    class Data(
        val minimumLive: Int? = null,
        val negativeCredits: Int? = null,
        val perLiveCost: Float? = null,
        val tax: Float? = null,
        val durationLeft: String? = null,
        val text: String? = null
    )
}
