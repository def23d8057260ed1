package co.valmera.app.data.model.chatV2.events

/** An event pushed by the server's socket, e.g. context "chat" and type "message". */
class GlobalSocketEvent(val context: String?, val type: String?, val data: String? = null)
