/*
 * Shows a swipeable pager of articles built from a list passed in an Intent or restored from saved
 * state, and acts as the host callback for those pages. The list and start position go through the
 * getIntent extras into onCreate, which builds the adapter and forwards page selections to it. A
 * media click builds a DownloadManager request and enqueues it, either at once or after a storage
 * permission prompt on API 28 and below. It then registers a receiver that opens the finished
 * file, and onDestroy unregisters it. Deeplinks open either a new ArticleActivity for one article
 * or MainActivity.
 */
package com.zenderio.mia.UI.Activity

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ModuleDataPass
import com.zenderio.mia.Models.ObjectModelArticleHtml
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelImageContainer
import com.zenderio.mia.Models.ObjectModelMedia
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.R
import com.zenderio.mia.UI.Adapters.ArticlePagerAdapter
import com.zenderio.mia.UI.Adapters.ParallaxPageTransformer
import com.zenderio.mia.UI.Elements.ArticleContentHolder
import com.zenderio.mia.UI.Elements.CommentsInputHolder
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.Logger.Logger

class ArticleActivity : GlobalActivity(), Listeners.OnArticlePagerFragmentListener, Listeners.IActivityPage {

    /**
     * Built in onCreate and shared with the ViewPager; page selections from the pager are
     * forwarded to it.
     */
    var adapter : ArticlePagerAdapter? = null
        private set

    /**
     * Articles shown by the pager. It is null when neither the intent nor the saved state carried
     * a list, and then no page is ever selected. checkItem also searches it.
     */
    var list : ArrayList<ObjectModelArticleListItem>? = null
        private set

    /**
     * Id of the download whose completion should open a viewer. It is cleared once that completion
     * arrives, so later broadcasts for the same id are ignored.
     */
    private var currentDownloadId: Long? = null
    /**
     * Set whenever the completion receiver is registered, so onDestroy only unregisters when
     * needed.
     */
    private var receiverRegistered = false

    /**
     * Last request built by onMediaItemClicked, kept so the permission callback can enqueue it
     * after the prompt returns.
     */
    private var downloadRequest: DownloadManager.Request? = null

    companion object {

        /**
         * The list is copied into an ArrayList because the extra must be Serializable and onCreate
         * reads it back as an ArrayList. position picks the first page shown.
         */
        fun getIntent(
            context: Context,
            position: Int = 0,
            list: List<ObjectModelArticleListItem>,
            pass: ModuleDataPass? = null
        ): Intent {

            return Intent(context, ArticleActivity::class.java)
                .apply {
                    putExtra("position", position)
                    putExtra("list", ArrayList(list))
                    putExtra("dataPass", pass)
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_no_toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mLoadingProgress = findViewById<ContentLoadingProgress>(R.id.loadingProgress)

        var position = 0
        var pass : ModuleDataPass? = null

        // Saved state takes priority over the intent; on recreation the data pass is not restored
        // and stays null.
        when{
            savedInstanceState != null -> {
                position = savedInstanceState.getInt("position", 0)
                list = savedInstanceState.getSerializable("list") as? ArrayList<ObjectModelArticleListItem>
            }
            else -> {
                pass = intent?.getSerializableExtra("dataPass") as? ModuleDataPass
                position = intent?.getIntExtra("position", 0) ?: 0
                list = intent?.getSerializableExtra("list") as? ArrayList<ObjectModelArticleListItem>
            }
        }

        adapter = ArticlePagerAdapter(
            supportFragmentManager, list, this, this, pass
        )

        findViewById<ViewPager>(R.id.viewpager)
            ?.apply {

                addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Only positions inside the list reach the adapter; with a three-item
                        // list, position 3 is ignored.
                        if (position < (list?.size ?: 0)) this@ArticleActivity.adapter?.pageSelected(position)
                    }
                })

                // Keeps up to three pages on each side alive, so nearby article pages are not
                // rebuilt on every swipe.
                setOffscreenPageLimit(3)
                setPageTransformer(true, ParallaxPageTransformer())
                adapter = this@ArticleActivity.adapter

                // Set after the adapter is attached so the pager has pages to select. A non-zero
                // position fires onPageSelected, but position 0 does not.
                setCurrentItem(position)

                // first page gets no selection callback, select it explicitly
                if (currentItem == 0 && !list.isNullOrEmpty()) this@ArticleActivity.adapter?.pageSelected(0)

            }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", 0)
        // The list is stored as Serializable so onCreate can rebuild the same pages after
        // recreation.
        outState.putSerializable("list", list)

        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelectedAfterDelegates(item: MenuItem, code: Int): Boolean{
        when (item.itemId){
            android.R.id.home -> {
                // Up navigation goes to the parent activity declared for this screen rather than
                // just finishing.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelectedAfterDelegates(item, code)
    }

    /**
     * Each article page supplies its own toolbar when it resumes, so the action bar is switched to
     * that toolbar and given an Up arrow.
     */
    override fun onFragmentResume(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onListItemClick(holder: ArticleContentHolder?) {
    }

    override fun onMediaItemClicked(media: ObjectModelMedia?) {

        // The extension comes from the media type found from the link. For example, fileFormat pdf
        // and fileName guide give the name guide.pdf.
        val ext = "." + Enums.MediaItemType.getMediaTypeFromUrl(media?.mediaLink)?.fileFormat

        val uri = media?.mediaLink?.let { Uri.parse(it) }
        // The same name is used for the notification title and for the file in the public
        // Downloads directory.
        val request = DownloadManager.Request(uri)
            .setTitle(
                "${media?.fileName}$ext"
            )
            .setMimeType(media?.mimeType)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"${media?.fileName}$ext") // download dir: /Downloads

        downloadRequest = request

        // On API 28 and below, writing to the public Downloads directory needs
        // WRITE_EXTERNAL_STORAGE, so the download waits until that is granted. From API 29 the
        // download is enqueued directly.
        if (Build.VERSION.SDK_INT <= 28) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // enqueue returns the id that the receiver later compares with the completion
                // broadcast.
                currentDownloadId = getDownloadManager().enqueue(request)

                receiverRegistered = true
                registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            } else {
                // If the user grants the permission, the launcher callback enqueues
                // downloadRequest.
                requestPermissionsLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            currentDownloadId = getDownloadManager().enqueue(request)

            receiverRegistered = true
            registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    /**
     * Completion broadcasts can carry other download ids, so it acts only on the one matching
     * currentDownloadId.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // The id is -1 when the broadcast has no download id extra.
            val id = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID,
                -1L,
            )

            if (currentDownloadId == null || currentDownloadId != id) return
            // Resolves the finished download to a content URI, which the viewer app is given
            // access to below.
            val file = getDownloadManager().getUriForDownloadedFile(id)

            currentDownloadId = null

            // Opens the file in an outside viewer; the grant flags let that app read the content
            // URI.
            val displayIntent = Intent(Intent.ACTION_VIEW)
            displayIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            displayIntent.setDataAndType(file, "application/pdf")
            displayIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(displayIntent)
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, since the
     * Activity Result API needs registration before the STARTED state.
     */
    private val requestPermissionsLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            when {
                isGranted -> {
                    // Uses the request stored before the permission prompt, which is the last
                    // media item clicked; a screen recreated meanwhile has none, and the user taps
                    // the file again.
                    val request = downloadRequest ?: return@registerForActivityResult
                    currentDownloadId = getDownloadManager().enqueue(request)
                    // Register the receiver
                    receiverRegistered = true
                    registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                }
                else -> {
                    // On denial nothing is enqueued, and the stored request stays until the next
                    // media click replaces it.
                    Toast.makeText(this, getString(R.string.alert_permission_not_granted), Toast.LENGTH_LONG).show()
                }
            }
        }

    override fun onCommentUserClicked(profile: ObjectModelUserProfile?) {
        val intent = Intent(this@ArticleActivity, ArticleIntentActivity::class.java)
        // The whole profile object is passed under the "userID" key.
        intent.putExtra("userID", profile)
        startActivity(intent)
    }

    override fun onEnlargeImageClicked(
        list: List<ObjectModelImageContainer>,
        position: Int
    ) {
        // Only the item at position decides the target. A video opens the YouTube player with its
        // URI alone, and an image opens the gallery with the full list and the start index. Items
        // that are neither are ignored.
        if (list[position].isVideo()) {
            val intent = Intent(this@ArticleActivity, FullYoutubeActivity::class.java)
            intent.putExtra("content", list[position].videoUri)
            startActivity(intent)
        } else if (list[position].isImage()) {
            val intent = Intent(this@ArticleActivity, FullGalleryActivity::class.java)
            intent.putExtra("gallery", list as ArrayList<ObjectModelImageContainer>) // 'as' is needed to cast
            // list to an arraylist
            intent.putExtra("item", position)
            startActivity(intent)
        }
    }

    override fun onDeeplinkItemClicked(html: ObjectModelArticleHtml?) {

        // Links without a type or id are ignored.
        if (html == null) return

        val linkType = html.linkType ?: return
        val from = Enums.ModuleFeaturesType.fromNotification(linkType)
        val linkId = html.linkId ?: return

        when (from) {

            Enums.ModuleFeaturesType.ARTICLES_CONTENT -> {
                // Article links open a new ArticleActivity holding only an item built from the id,
                // shown at position 0.
                startActivity(getIntent(this@ArticleActivity, list = listOf(ObjectModelArticleListItem(linkId))))
            }

            else -> {
                Intent(this, MainActivity::class.java)
                    .apply {
                        putExtra("deeplink", true)
                        putExtra("deeplink_type", from)
                        putExtra("deeplink_id", linkId)
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                        // delivers the deeplink extras to it instead of stacking a new one.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(this)
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregister the receiver
        if (receiverRegistered) {
            // If unregistering throws, the error is logged and the flag is still reset, so
            // destruction goes on.
            try {
                unregisterReceiver(onDownloadComplete)
            } catch (e: Exception) {
                Logger.e(e, "Error unregistering receiver")
            }

            receiverRegistered = false
        }
    }

    /**
     * Returns -1 when the layout has no pager.
     */
    override fun currentPage(): Int = findViewById<ViewPager?>(R.id.viewpager)?.currentItem ?: -1

    override fun checkItem(s: String?): ObjectModelArticleListItem? {
        // Matches the id without regard to case and returns the first match. It returns null when
        // the list is null or has no match.
        return list?.firstOrNull { it.ID?.equals(s, true) == true }
    }

    override fun getCommentInput(): CommentsInputHolder? {
        return null
    }

    private fun getDownloadManager() : DownloadManager{

        return getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * A tap outside the comment box's parent while that box has focus clears focus and hides the
     * keyboard. The event then goes on to normal dispatch, so the tap still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {

            val v = currentFocus
            if (v is EditText) {

                if (v.id == R.id.etCommentInput) {

                    // The parent's visible area is used, so taps on views beside the input in the
                    // same container keep the keyboard open.
                    val outRect = Rect()
                    (v.parent as View).getGlobalVisibleRect(outRect)

                    if (!outRect.contains(ev.x.toInt(), ev.y.toInt())) {
                        v.clearFocus()
                        val imm: InputMethodManager? =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

}
