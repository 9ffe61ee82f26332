/*
 * Hosts a BabyInfoFragment that creates, syncs or shows a child's profile, with the title and back
 * behaviour chosen by a start type read from the launching intent. initViews reads that type and
 * an optional ChildEntity, sets up the title bar, builds the fragment from both values, then
 * requests any camera or storage permission not yet granted. The left title area and the system
 * back button both go through the fragment's unsaved-change check, and activity results go
 * straight to the fragment. In first-create mode neither back control does anything.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.manager.AppRouter.BabyInfoIntentKeys
import ai.ling.luka.app.repo.entity.ChildEntity
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View

class BabyInfoActivity : BaseActivity() {
    private lateinit var fragment: BabyInfoFragment
    /**
     * Starts as the sync type but is overwritten in initViews by the intent's start type before
     * anything reads it.
     */
    private var type = BabyInfoIntentKeys.getTypeSync()
    /**
     * Identifies the permission request made at the end of initViews.
     */
    private val permissionRequestCode = 123

    private var child: ChildEntity? = null

    override fun initViews() {
        super.initViews()

        type = intent.getStringExtra(BabyInfoIntentKeys.getStartTypeKey())
        // A failed cast yields null instead of a crash; create modes may launch without any child.
        child = try {
            intent.getSerializableExtra(BabyInfoIntentKeys.getKeyChildEntity()) as ChildEntity?
        } catch (e: Exception) {
            null
        }

        when (type) {
            BabyInfoIntentKeys.getTypeFirstCreate(),
            BabyInfoIntentKeys.getTypeCreate() -> titleBar.titleText =
                    getAppString(R.string.baby_info_title_create_baby)
            BabyInfoIntentKeys.getTypeSync() -> titleBar.titleText =
                    getAppString(R.string.baby_info_title_sync_baby_info)
            BabyInfoIntentKeys.getTypeNormal() -> titleBar.titleText =
                    getAppString(R.string.baby_info_title_baby_info)
            else -> titleBar.titleText = getAppString(R.string.baby_info_title_baby_info)
        }

        // Hidden in first-create mode, and the click handler below also ignores clicks in that
        // mode.
        titleBar.setLeftAreaVisibility(if (type == BabyInfoIntentKeys.getTypeFirstCreate())
            View.INVISIBLE else View.VISIBLE)
        titleBar.onLeftClick = {
            if (type != BabyInfoIntentKeys.getTypeFirstCreate()) {
                // With unsaved edits the fragment handles the request; otherwise the screen
                // closes.
                if (fragment.hasUnsavedChanges()) {
                    fragment.onBackRequested()
                } else {
                    finish()
                }
            }
        }

        // Runs after type and child are read, because the fragment is built from them.
        setupFragment()

        // Runtime permissions apply only from API 23; the missing ones go in one request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val missing = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toTypedArray(), permissionRequestCode)
            }
        }
    }

    private fun setupFragment() {
        fragment = BabyInfoFragment().apply {
            entryMode = type
            setInitialChild(child)
        }
        addFragment(fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the fragment, and super is not called.
        fragment.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // In first-create mode the press is swallowed.
        if (type != BabyInfoIntentKeys.getTypeFirstCreate()) {
            if (fragment.hasUnsavedChanges()) {
                fragment.onBackRequested()
            } else {
                super.onBackPressed()
            }
        }
    }
}
