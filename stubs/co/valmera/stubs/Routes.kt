// The stand-in server's answers (see StubServer): one route for each call of the app's ApiService.
package co.valmera.stubs

import co.valmera.stubs.StubServer.Companion.array
import co.valmera.stubs.StubServer.Companion.data
import co.valmera.stubs.StubServer.Companion.message
import co.valmera.stubs.StubServer.Companion.string
import co.valmera.stubs.StubServer.HttpError
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object Routes {

    fun register(s: StubServer) {
        val state = s.state
        val org = state.getAsJsonObject("organization")
        val home = state.getAsJsonObject("home")
        fun find(list: String, key: String, value: String?) =
            state.array(list).map { it.asJsonObject }.firstOrNull { it.string(key).equals(value, ignoreCase = true) }

        // Session
        s.route("GET", "api/user/me") { r ->
            r.user.deepCopy().apply { remove("token"); addProperty("hasBatches", r.user.array("batches").size() > 0) }
        }
        s.route("GET", "api/organization") { org }

        // Student home
        s.route("GET", "api/home/state") { home }
        s.route("GET", "api/home/tabs") { data(JsonObject().apply { add("tabs", home.get("tabs")); add("subscription", home.get("subscription")) }) }
        s.route("GET", "api/lists/{}") { r ->
            val items = if (r.params[0] == "batches") {
                JsonArray().apply {
                    r.user.array("batches").forEach { code -> find("batches", "code", code.asString)?.let { add(JsonObject().apply { add("id", it.get("code")); add("title", it.get("name")) }) } }
                }
            } else {
                state.getAsJsonObject("lists").getAsJsonArray(r.params[0]) ?: throw HttpError(404, "No list ${r.params[0]}")
            }
            JsonObject().apply { add("items", items) }
        }
        s.route("GET", "api/home/sticky-card") { data(state.getAsJsonObject("stickyCard").takeUnless { home.get("stickyCardDismissed").asBoolean }) }
        s.route("POST", "api/home/sticky-card/dismiss") {
            home.addProperty("stickyCardDismissed", true)
            message("We won't show this course again")
        }

        // Checkout
        s.route("POST", "api/coupons/apply") { r ->
            val coupon = find("coupons", "code", r.body.string("couponCode"))
            if (coupon == null || coupon.get("isVisible")?.asBoolean == false) {
                JsonObject().apply { add("errors", JsonArray().apply { add(message("Coupon ${r.body.string("couponCode")} is not valid")) }) }
            } else {
                val redemptionId = "red_${s.nextId()}"
                coupon.array("redemptions").add(redemptionId)
                data(JsonObject().apply { addProperty("redemptionId", redemptionId) })
            }
        }
        s.route("POST", "api/coupons/remove") { r ->
            val coupon = find("coupons", "code", r.body.string("couponCode")) ?: throw HttpError(404, "No such coupon")
            coupon.add("redemptions", JsonArray())
            message("Coupon released")
        }
        s.route("GET", "api/payments/gateways") { JsonObject().apply { add("response", state.get("gateways")) } }
        s.route("POST", "api/payments/cart") { r ->
            val amount = r.body.get("amount")?.takeIf { !it.isJsonNull }?.asLong ?: 0
            if (amount <= 0) throw HttpError(400, "This course can't be bought right now")
            val gateway = r.body.string("gatewayType") ?: state.getAsJsonObject("gateways").string("defaultGatewayCode")
            val orderId = "order_${s.nextId()}"
            val cart = JsonObject().apply {
                addProperty("orderId", orderId)
                addProperty("gatewayCode", gateway)
                addProperty("gatewayOrderId", "gw_$orderId")
                addProperty("gatewayKey", "key_stand_in")
                addProperty("completeUrl", "https://pay.example.com/status?orderId=$orderId")
                addProperty("errorUrl", "https://pay.example.com/failed?orderId=$orderId")
                addProperty("gatewayTimeout", 300)
                add("deepLink", JsonObject().apply { addProperty("screen", "WEBVIEW"); addProperty("paramOne", "https://pay.example.com/$gateway/$orderId") })
            }
            state.array("carts").add(cart.deepCopy().apply { add("request", r.body) })
            cart
        }

        // Batches
        s.route("GET", "api/batches/{}/access") { r ->
            val batch = find("batches", "code", r.params[0]) ?: throw HttpError(404, "No batch with code ${r.params[0]}")
            data(JsonPrimitive(if (r.user.array("batches").contains(batch.get("code"))) "0" else "1"))
        }
        s.route("POST", "api/batches/join") { r ->
            val batch = find("batches", "code", r.body.string("code")) ?: throw HttpError(404, "No batch with code ${r.body.string("code")}")
            if (!r.user.array("batches").contains(batch.get("code"))) r.user.array("batches").add(batch.get("code"))
            data(JsonPrimitive("0"))
        }
        s.route("POST", "api/batches/{}/students") { r ->
            val batch = find("batches", "code", r.params[0]) ?: throw HttpError(404, "No batch with code ${r.params[0]}")
            val students = r.body.getAsJsonArray("students") ?: JsonArray()
            batch.array("students").addAll(students)
            message("${students.size()} students updated")
        }

        // KYC survey
        s.route("GET", "api/surveys/{}") { r -> state.getAsJsonObject("surveys").get(r.params[0]) ?: throw HttpError(404, "No such survey") }
        s.route("POST", "api/surveys/{}") { r ->
            val survey = state.getAsJsonObject("surveys").getAsJsonObject(r.params[0]) ?: throw HttpError(404, "No such survey")
            val answers = r.body.getAsJsonObject("answers") ?: JsonObject()
            for (q in survey.getAsJsonArray("questions").map { it.asJsonObject }) {
                val chosen = answers.getAsJsonArray(q.string("id"))
                if (chosen == null || chosen.size() == 0) throw HttpError(400, "Please answer: ${q.string("text")}")
                if (q.string("type") == "SINGLE_SELECT" && chosen.size() > 1) throw HttpError(400, "Pick one answer for: ${q.string("text")}")
            }
            state.array("surveyAnswers").add(JsonObject().apply { add("user", r.user.get("id")); addProperty("survey", r.params[0]); add("answers", answers) })
            message("Thank you for completing the survey")
        }

        // SMS and live recharge
        val sms = state.getAsJsonObject("sms")
        val live = state.getAsJsonObject("live")
        s.route("GET", "api/sms/details") { data(sms) }
        s.route("GET", "api/live/details") {
            data(live.deepCopy().apply { addProperty("durationLeft", "${live.get("hoursLeft").asLong} hrs") })
        }
        fun recharge(r: StubServer.Request, target: JsonObject, field: String): JsonObject {
            if (r.body.string("paymentId").isNullOrEmpty()) throw HttpError(400, "Payment not found")
            target.addProperty(field, target.get(field).asLong + r.body.get("units").asLong)
            state.array("payments").add(r.body)
            return message("Recharged ${r.body.get("units").asLong}")
        }
        s.route("POST", "api/sms/recharge") { r -> recharge(r, sms, "smsLeft") }
        s.route("POST", "api/live/recharge") { r -> recharge(r, live, "hoursLeft") }

        // Parents
        s.route("POST", "api/students/{}/parents") { r ->
            if (r.body.string("name").isNullOrBlank()) throw HttpError(400, "Name is required")
            state.array("parents").add(r.body.deepCopy().apply { addProperty("id", s.nextId()); addProperty("studentId", r.params[0].toInt()) })
            message("Parent added")
        }
        // Copies the request's fields onto the item that the path names.
        fun update(list: String, key: String, what: String) = { r: StubServer.Request ->
            val item = find(list, key, r.params[0]) ?: throw HttpError(404, "No such ${what.lowercase()}")
            r.body.entrySet().forEach { (k, v) -> item.add(k, v) }
            message("$what updated")
        }
        s.route("PUT", "api/parents/{}", update("parents", "id", "Parent"))

        // Coupons
        s.route("GET", "api/coupons/{}/availability") { r ->
            val taken = find("coupons", "code", r.params[0]) != null
            JsonObject().apply { addProperty("isAvailable", !taken); addProperty("message", if (taken) "Code already used" else "Code available") }
        }
        s.route("GET", "api/courses") { JsonObject().apply { add("items", state.get("courses")) } }
        s.route("POST", "api/coupons") { r ->
            if (find("coupons", "code", r.body.string("code")) != null) throw HttpError(409, "Code already used")
            state.array("coupons").add(r.body)
            message("Coupon created")
        }
        s.route("PUT", "api/coupons/{}", update("coupons", "code", "Coupon"))

        // Player updates
        s.route("POST", "api/content/{}/updates") { r ->
            state.array("contentUpdates").add(r.body.deepCopy().apply { addProperty("contentId", r.params[0]) })
            message("Saved")
        }
    }
}
