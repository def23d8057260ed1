package co.valmera.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The README's start: signs in (-Duser=student|tutor), opens the manifest's launcher activity, or
 * -Dactivity=<class> with -Dextras=key=value,... (true and false as booleans), against the stand-in server, and prints the texts
 * the screen shows. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        if (System.getProperty("user") == "tutor") signInTutor() else signInStudent()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
        val intent = Intent(app, Class.forName(System.getProperty("activity")?.takeIf { it.isNotEmpty() } ?: launcher))
        System.getProperty("extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            val flag = value.toBooleanStrictOrNull()
            if (flag != null) intent.putExtra(key, flag) else intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
