/*
 * Lets the user pick the folder that holds call recordings through the system document-tree
 * picker, and keeps the Done button disabled until a folder is known. On create it styles the
 * toolbar, shows the current folder and wires the buttons. getSavedCallFolder both returns the
 * label text and sets isSelectedFolder, so it must run before anything reads that flag. A picked
 * tree URI is cut down to a relative path, then saved with the URI string and a persisted read
 * grant before the label and button are refreshed.
 */
package com.tm.androidcopy

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.microsoft.intune.mam.client.app.MAMAppCompatActivity
import com.tm.androidcopysdk.AudioSettingsManager
import com.tm.androidcopysdk.CommonUtils
import com.tm.androidcopysdk.utils.PrefManager
import com.tm.logger.Log
import java.io.File

/**
 * Matched in onMAMActivityResult to recognise the picker's result.
 */
const val RECORDED_CALLS_ACTIVITY_REQUEST_CODE = 123

class RecordedCallsActivity : MAMAppCompatActivity() {

    val TAG = "RecordedCallsActivity"
    /**
     * Set only as a side effect of getSavedCallFolder; true when either the saved folder
     * preference or the audio settings path is non-empty.
     */
    var isSelectedFolder = true

    override fun onMAMCreate(savedInstanceState: Bundle?) {
        super.onMAMCreate(savedInstanceState)
        setContentView(R.layout.activity_recorded_calls)
        init()
    }

    private fun init() {

        setToolBar()

        findViewById<TextView>(R.id.readMoreTextView).movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.recordingFolderTextView).text = getSavedCallFolder()

        findViewById<Button>(R.id.selectFolderButton).setOnClickListener {
            // With a folder already known, a dialog naming the device maker asks first; Cancel
            // leaves the choice unchanged.
            if (isSelectedFolder) {
                // already selected folder
                val dialog = AlertDialog.Builder(this)
                    .setMessage(
                        getString(
                            R.string.call_recordings_folder_already_configured,
                            Build.MANUFACTURER
                        )
                    )
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(
                        R.string.change_folder_positive_button
                    ) { _, _ ->
                        openChooser()
                    }
                    .create()
                dialog.show()
            } else {
                openChooser()
            }
        }

        findViewById<Button>(R.id.doneButton).setOnClickListener {
            finish()
        }

        // Runs after the label is set; it re-reads the preferences itself, so the flag matches
        // what is shown.
        refreshDoneButton()
    }

    private fun refreshDoneButton() {
        // Called only to update isSelectedFolder; the returned text is discarded.
        getSavedCallFolder()
        if (isSelectedFolder) {
            findViewById<Button>(R.id.doneButton).setBackgroundColor(resources.getColor(R.color.activity_recorded_button_color))
        } else {
            findViewById<Button>(R.id.doneButton).setBackgroundColor(resources.getColor(R.color.greySelectedBtn))
        }
        // With Back ignored, a disabled Done keeps the user here until a folder is chosen.
        findViewById<Button>(R.id.doneButton).isEnabled = isSelectedFolder
    }

    override fun onMAMResume() {
        super.onMAMResume()
    }

    private fun openChooser() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // Only read access is asked for, matching the read grant persisted in onMAMActivityResult.
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivityForResult(
            Intent.createChooser(intent, "Choose directory"),
            RECORDED_CALLS_ACTIVITY_REQUEST_CODE
        )
    }

    private fun getSavedCallFolder(): String {
        // The saved folder preference takes priority over the audio settings path.
        return if (CommonUtils.getSavedCallFolderPref(this).isNotEmpty()) {
            isSelectedFolder = true
            CommonUtils.getSavedCallFolderPref(this)
        } else if (AudioSettingsManager.getInstance(this).audioSettings.path_to_recorded_files.isNotEmpty()) {
            isSelectedFolder = true
            AudioSettingsManager.getInstance(this).audioSettings.path_to_recorded_files
        } else {
            isSelectedFolder = false
            // The placeholder is only displayed, never saved.
            getString(R.string.not_selected_recorded_folder)
        }
    }


    private fun setToolBar() {

        val colorDrawable = ColorDrawable()
        colorDrawable.color = 0xffffffff.toInt()
        // The non-null assertion throws if the activity's theme provides no action bar.
        supportActionBar!!.setBackgroundDrawable(colorDrawable)

        val titleString = supportActionBar!!.title
        val spannableTitle = SpannableString(titleString)

        val color = Color.parseColor("#27b2e7")

        spannableTitle.setSpan(
            ForegroundColorSpan(color),
            0,
            spannableTitle.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableTitle.setSpan(
            TypefaceSpan("ProximaSoft-Bold.otf"),
            0,
            spannableTitle.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        supportActionBar!!.title = spannableTitle
    }

    override fun onMAMActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes go straight to the super call, leaving
        // preferences untouched.
        if (requestCode == RECORDED_CALLS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            val treeUri: Uri? = data?.data
            Log.d(TAG, "treeUri  = $treeUri ")
            // For example, a tree path "/tree/primary:Recordings" yields "Recordings"; an empty
            // result means nothing below is saved.
            val pathForFile = getUriToFile(treeUri)
            if (pathForFile.isNotEmpty()) {
                // The wizard flag, folder path, URI string and grant are stored together, only
                // when a path was extracted.
                PrefManager.setBooleanPref(this, "wizard_shown", true)
                CommonUtils.setSavedCallFolderPref(this, pathForFile)
                CommonUtils.setSavedUriFolderPref(this, treeUri.toString())
                // Persisting the grant keeps read access to the tree after the app restarts; it
                // relies on the read flag the picker returned.
                treeUri?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            }
            // Refreshed even when nothing was saved, so the label falls back to the earlier folder
            // or the placeholder.
            findViewById<TextView>(R.id.recordingFolderTextView).text = getSavedCallFolder()
            refreshDoneButton()

        }
        super.onMAMActivityResult(requestCode, resultCode, data) // pass any ActivityResult
    }

   fun getUriToFile(uri: Uri?): String {
        val filePath = File(uri?.path)
       // Keeps the text between the first and second ':' of the path. For example,
       // "/tree/primary:Recordings" gives "Recordings". A path without a colon gives "".
       return  filePath.path.split(":").getOrElse(1) { "" }
    }

    /**
     * Not calling super means Back never closes this screen; only Done finishes it.
     */
    override fun onBackPressed() {
        // do nothing
    }
}
