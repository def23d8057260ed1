/*
 * A target screen name plus up to five optional string parameters, all mutable.
 */
package co.valmera.app.data.model.common.deeplink

class DeeplinkModel {
    var screen: String? = null
    var paramOne: String? = null
    var paramTwo: String? = null
    var paramThree: String? = null
    var paramFour: String? = null
    var paramFive: String? = null
}
