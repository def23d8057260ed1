/*
 * Lets the user pick a phone number from the device contacts. onCreate sets the title from the
 * parent flag and either lists the contacts at once or first asks for READ_CONTACTS;
 * onRequestPermissionsResult then lists them or closes the screen. showContacts reads every name
 * and number pair into one list that both the adapter rows and the tap handler index, so a row
 * position always maps to the same contact.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/** Lists the phone's contact numbers; a tap returns RESULT_OK with the contact's "name" and "number". */
class AddParentFromContactsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the title falls back to the general contact prompt.
        title = getString(if (intent.getBooleanExtra(EXTRA_IS_PARENT, false)) R.string.choose_parent_contact else R.string.choose_contact)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without access to the contacts there is nothing to pick from.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) showContacts() else finish()
    }

    private fun showContacts() {
        val contacts = ArrayList<Pair<String?, String?>>()
        // Rows are sorted by display name, and a contact with several numbers gives one row per
        // number. If the query returns null, the list stays empty.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME)?.use { cursor ->
            while (cursor.moveToNext()) contacts.add(cursor.getString(0) to cursor.getString(1))
        }
        val list = ListView(this)
        // Each row shows the name above the number, and a null name or number prints as "null".
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, contacts.map { "${it.first}\n${it.second}" })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("name", contacts[position].first).putExtra("number", contacts[position].second))
            // Finishing here hands the result back to the caller at once.
            finish()
        }
        setContentView(list)
    }

    companion object {
        private const val EXTRA_IS_PARENT = "EXTRA_IS_PARENT"
        private const val REQUEST_CONTACTS = 1

        /** isParent: the contact picked is a parent's, which the title says. */
        fun createIntent(context: Context, isParent: Boolean): Intent =
            Intent(context, AddParentFromContactsActivity::class.java).putExtra(EXTRA_IS_PARENT, isParent)
    }
}
