package co.valmera.app.utils.events

/** Sent on the app bus when a checkout returns, so an open course web screen closes. */
class CloseWebviewRewardedAd
