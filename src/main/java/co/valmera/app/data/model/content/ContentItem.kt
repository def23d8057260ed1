package co.valmera.app.data.model.content

import java.io.Serializable

/** A video handed to the player. The limits use AppConstants.YesNo values; durations and seeks are in ms. */
class ContentItem(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null,
    val drmUrl: String? = null,
    val licenseUrl: String? = null,
    val assetId: String? = null,
    val streamToken: String? = null,
    val streamFlag: Int? = null,
    val streamId: Int? = null,
    val hasDurationLimit: Int? = null,
    val hasCountLimit: Int? = null,
    val remainingDuration: Long? = null,
    val remainingCount: Int? = null,
    val lastSeek: Long? = null
) : Serializable
