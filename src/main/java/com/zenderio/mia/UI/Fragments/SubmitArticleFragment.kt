/*
 * Collects an article form (title, text, author name, optional department and store, optional
 * cropped image) and posts it through Network.API. Tapping the select button opens the picker;
 * onActivityResult hands the picked image to beginCrop and the cropped result to handleCrop.
 * handleCrop loads the crop through Picasso into this fragment as a Target, so onBitmapLoaded
 * stores the bitmap and reveals the image section. Submitting runs validateData, hands the
 * listener a data snapshot, shows progress and enqueues startPosting. The chosen department and
 * store live in their TextViews' tags, and the bitmap field is shared between the image methods,
 * data and onDestroy.
 */
package com.zenderio.mia.UI.Fragments

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelDepartment
import com.zenderio.mia.Models.ObjectModelSubmitArticle
import com.zenderio.mia.Models.SubmitArticleResponse
import com.zenderio.mia.Net.Analytics
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.BorderImageView
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.MainTitleHolder
import com.zenderio.mia.UI.Elements.ProfessionPickerDialog
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.Utils.extensions.hideKeyboard
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.soundcloud.android.crop.Crop
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Picasso's Target lets the decoded cropped image arrive in onBitmapLoaded as a
 * Bitmap that can be kept for upload.
 */
class SubmitArticleFragment : GlobalFragment(), Target {    
    /**
     * The cropped image kept for upload. It is replaced in onBitmapLoaded and recycled by
     * clearImage, and data reads it only while the image section is visible.
     */
    private var bitmap: Bitmap? = null

    /**
     * When this is null, submitting still validates and posts; only the notification is skipped.
     */
    private var mOnSubmitArticleClickedListener: Listeners.OnSubmitArticleClickedListener? = null

    /**
     * Reveals the image section after 300 ms on the shared handler. The LayoutTransition is set on
     * the section's parent before the visibility change, so the change animates. Its listener
     * scrolls to the bottom once the APPEARING start delay plus duration have passed, so the new
     * image ends up in view. Lookups use view?., so nothing happens if the view is already gone.
     */
    private fun showImage() {
        handler.postDelayed({
            val transition = LayoutTransition()
            transition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                    val scrollView = requireView().findViewById<ScrollView>(R.id.scroll)
                    scrollView.postDelayed({ requireView().findViewById<ScrollView>(R.id.scroll).fullScroll(View.FOCUS_DOWN) },
                            transition.getDuration(LayoutTransition.APPEARING) +
                                    transition.getStartDelay(LayoutTransition.APPEARING)
                    )
                }

                override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {}
            })
            (view?.findViewById<View>(R.id.rlImageParent)?.parent as? LinearLayout)?.layoutTransition = transition
            (view?.findViewById<RelativeLayout>(R.id.rlImageParent))?.visibility = View.VISIBLE
        }, 300)
    }

    /**
     * Mirrors showImage with a 100 ms delay and DISAPPEARING timing. It also empties ivImage and
     * then drops the stored bitmap, so later reads of data carry no image. It uses requireView, so
     * the view must still exist when the delayed block runs.
     */
    private fun hideImage() {
        handler.postDelayed({
            val transition = LayoutTransition()
            transition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                    val scrollView = requireView().findViewById<ScrollView>(R.id.scroll)
                    scrollView.postDelayed({ requireView().findViewById<ScrollView>(R.id.scroll).fullScroll(View.FOCUS_DOWN) },
                            transition.getDuration(LayoutTransition.DISAPPEARING) +
                                    transition.getStartDelay(LayoutTransition.DISAPPEARING)
                    )
                }

                override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {}
            })
            (requireView().findViewById<View>(R.id.rlImageParent).parent as? LinearLayout)?.layoutTransition = transition
            (requireView().findViewById<RelativeLayout>(R.id.rlImageParent))?.visibility = View.GONE
            (requireView().findViewById<BorderImageView>(R.id.ivImage))?.setImageResource(0)
            clearImage()
        }, 100)
    }

    /**
     * Returns true only when title, text, first name and last name are non-empty after trimming
     * every character up to ' ', so whitespace-only input counts as empty. A department is also
     * required when the settings list any, and a store when the user is DM. For example, a title
     * of "   " trims to "", validData becomes false, and the missing-info alert is shown.
     */
    private fun validateData(): Boolean {
        var validData = true

        //Get trimmed values from article form
        val tempTitle: String = requireView().findViewById<EditText>(R.id.etTitle).text.toString().trim { it <= ' ' }
        val tempArticle: String = requireView().findViewById<EditText>(R.id.etText).text.toString().trim { it <= ' ' }
        val tempFirstName: String = requireView().findViewById<EditText>(R.id.etFirstName).text.toString().trim { it <= ' ' }
        val tempLastName: String = requireView().findViewById<EditText>(R.id.etLastName).text.toString().trim { it <= ' ' }
        //Check if departments are enabled and current user selected one
        if ((AppClass.settingsData?.departments.isNullOrEmpty())){
            validData = tempTitle.isNotEmpty() &&
                    tempArticle.isNotEmpty() &&
                    tempFirstName.isNotEmpty() &&
                    tempLastName.isNotEmpty()
        }
        else{
            // The tag is set by the picker or by clearForm; the as? cast gives null when nothing
            // is selected, and that null ID is what valid receives.
            val tempDepartment: ObjectModelDepartment? = requireView().findViewById<TextView>(R.id.tvDepartment).tag as? ObjectModelDepartment
            validData = tempTitle.isNotEmpty() &&
                    tempArticle.isNotEmpty() &&
                    tempFirstName.isNotEmpty() &&
                    tempLastName.isNotEmpty() &&
                    valid(tempDepartment?.ID)
        }

        // The store check is applied after either department branch and is ANDed onto its result.
        val tempStore: ObjectModelDepartment? = requireView().findViewById<TextView>(R.id.tvStoreAddress).tag as? ObjectModelDepartment
        if (ConfigurationManager.isDM()) {
            validData = validData && valid(tempStore?.ID)
        }

        if (!validData) {
            activity?.let {
                AlertDialog.Builder(it).apply {
                    setTitle(R.string.alert_title_default)
                    setMessage(R.string.writeArticle_error_missingInfo_message)
                    setPositiveButton(R.string.button_ok, null)
                    show()
                }
            }
        }
        return validData
    }

    //Inflate the fragment layout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setView from GlobalFragment inflates create_article.
        return setView(R.layout.create_article, inflater, container)
    }

    //Initialize  fragment views and values
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Steps run in order: focus setup, then clearForm, which needs the inflated views, then
        // the click listeners.
        super.onViewCreated(view, savedInstanceState)

        //Setting scrollView to take focus
        requireView().findViewById<ScrollView>(R.id.scroll).descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        // With FOCUS_BEFORE_DESCENDANTS and focusable set, a touch can move focus off the text
        // fields onto the scroll view itself.
        requireView().findViewById<ScrollView>(R.id.scroll).isFocusable = true
        requireView().findViewById<ScrollView>(R.id.scroll).isFocusableInTouchMode = true

        //Focus the scrollView on touch
        requireView().findViewById<ScrollView>(R.id.scroll).setOnTouchListener { view: View, _: MotionEvent ->
            view.requestFocusFromTouch()
            // Returning false leaves the touch unconsumed, so scrolling still works after focus is
            // requested.
            false
        }

        //Setting title parameters
        requireView().findViewById<MainTitleHolder>(R.id.mainTitle).setDividerColor(GlobalParameters.COLOR_MIA_DEFAULT)

        //check if  user is dm
        requireView().findViewById<TextView>(R.id.tvStoreTitle)?.visibility = if (ConfigurationManager.isDM()) View.VISIBLE else View.GONE
        (requireView().findViewById<TextView>(R.id.tvStoreAddress).parent as View).visibility = if (ConfigurationManager.isDM()) View.VISIBLE else View.GONE

        //Clearing form parameters
        clearForm()

        //Select Image button listener
        requireView().findViewById<MainButtonHolder>(R.id.btSelectImage).setOnClickListener {
            try {
                // Passing this fragment routes the result to its onActivityResult with
                // Crop.REQUEST_PICK. Any exception from launching the picker is logged, and the
                // click then does nothing.
                Crop.pickImage(activity, this)
            } catch (e: Exception) {
                LogUtil.log("SubmitArticleFragment", e)
            }
        }

        //Submit article button listener
        requireView().findViewById<MainButtonHolder>(R.id.btSubmitArticle).setOnClickListener {
            if (validateData()) {
                // The listener gets its own snapshot of the form before posting; startPosting
                // reads the views again to build the request.
                mOnSubmitArticleClickedListener?.onSubmitButtonClicked(data)
                // Progress is shown before the request is enqueued; both callbacks hide it again.
                showDialogProgress()
                startPosting()
            }
        }

        //Remove Image button
        requireView().findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
            hideImage()
        }

        //Department picker listener
        (requireView().findViewById<TextView>(R.id.tvDepartment).parent as View).setOnClickListener {
            activity?.let {
                // The same dialog class serves both departments and stores. The picked item's name
                // is shown and the item is stored as the tag, which validateData and data read
                // back. An empty list is passed when settings are null.
                ProfessionPickerDialog(
                    it,
                    getString(R.string.profile_professions_input_title),
                    AppClass.settingsData?.departments ?: listOf(),
                    object : GlobalListItemListener<ObjectModelDepartment> {
                        override fun onListItemClick(item: ObjectModelDepartment?) {
                            requireView().findViewById<TextView>(R.id.tvDepartment).text = item?.name
                            requireView().findViewById<TextView>(R.id.tvDepartment).tag = item
                        }
                    }
                ).show()
            }
        }
        //Store picker listener
        (requireView().findViewById<TextView>(R.id.tvStoreAddress).parent as View).setOnClickListener {
            activity?.let {
                ProfessionPickerDialog(
                    it,
                    getString(R.string.profile_store_input_title),
                    AppClass.settingsData?.branches ?: listOf(),
                    object : GlobalListItemListener<ObjectModelDepartment> {
                        override fun onListItemClick(item: ObjectModelDepartment?) {
                            requireView().findViewById<TextView>(R.id.tvStoreAddress).text = item?.name
                            requireView().findViewById<TextView>(R.id.tvStoreAddress).tag = item
                        }
                    }
                ).show()
            }
        }


        //Log page view
        Analytics.trackScreen("article_write")
    }

    override fun onPause() {
        // Hiding the keyboard before pausing keeps it from staying open over the next screen.
        activity?.hideKeyboard()

        super.onPause()
    }

    //Called when an activity you launched from this fragment(crop activity) exits, giving you the requestCode you started it with,
    //the resultCode it returned, and any additional data from it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick with a URI starts cropping. A cancelled or failed pick is ignored.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            data?.data?.let { beginCrop(it) }
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            handleCrop(resultCode, data)
        }
    }

    private fun beginCrop(source: Uri) {
        activity?.let {
            // Every crop is written to the same "cropped" file in the cache dir, so each new crop
            // overwrites the previous one.
            val destination: Uri = Uri.fromFile(File(it.cacheDir, "cropped"))
            Crop.of(source, destination).start(it, this)
        }
    }

    /**
     * Loads the cropped file twice. The first load goes into this Target to get a full bitmap for
     * upload; the second is center-cropped and fitted into ivImage for display. NO_CACHE and
     * NO_STORE keep Picasso from serving an earlier crop, since every crop has the same URI.
     */
    fun handleCrop(resultCode: Int, result: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Getting the cropped image uri
                val output = Crop.getOutput(result)

                //Loading image using picasso
                Picasso.get()
                    .load(output)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(this)

                //Display the ImageView with the cropped image
                val ivSubmitArticle = requireView().findViewById<BorderImageView>(R.id.ivImage)
                Picasso.get()
                    .load(output)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .centerCrop()
                    .fit()
                    .into(ivSubmitArticle)
            }

            // Shows the crop library's error message as a short toast.
            Crop.RESULT_ERROR -> Toast.makeText(activity, Crop.getError(result).message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a new model from the current views on every read. The text is not trimmed, unlike in
     * validateData. Department and branch are null when no item is tagged. The bitmap is attached
     * only while the image section is visible, so a removed image is not sent.
     */
    private val data: ObjectModelSubmitArticle
        get() {
            val data = ObjectModelSubmitArticle().apply {
                title = requireView().findViewById<EditText>(R.id.etTitle).text.toString()
                text = requireView().findViewById<EditText>(R.id.etText).text.toString()
                firstName = requireView().findViewById<EditText>(R.id.etFirstName).text.toString()
                lastName = requireView().findViewById<EditText>(R.id.etLastName).text.toString()
                department = (requireView().findViewById<TextView>(R.id.tvDepartment).tag as? ObjectModelDepartment)?.ID
                branch = (requireView().findViewById<TextView>(R.id.tvStoreAddress).tag as? ObjectModelDepartment)?.ID
                if (requireView().findViewById<RelativeLayout>(R.id.rlImageParent).visibility == View.VISIBLE) {
                    image = bitmap
                }
            }
            return data
        }

    fun setOnSubmitArticleClickedListener(onSubmitArticleClickedListener: Listeners.OnSubmitArticleClickedListener) {
        mOnSubmitArticleClickedListener = onSubmitArticleClickedListener
    }

    private fun startPosting() {
        // The request is built by Network.createPostArticleRequest from a fresh snapshot of data.
        val call: Call<BackendResponse<SubmitArticleResponse>> = Network.API.postTopic(Network.createPostArticleRequest(data))
        call.enqueue(object : Callback<BackendResponse<SubmitArticleResponse>> {
            // Retrofit's enqueue delivers callbacks on the Android main thread, so the UI calls
            // here run there.
            override fun onResponse(call: Call<BackendResponse<SubmitArticleResponse>>, response: Response<BackendResponse<SubmitArticleResponse>>) {
                // Only a successful post reaches here: Network.API hands error statuses and error
                // bodies to onFailure, which shows the error.
                hideDialogProgress()
                AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_SUBMIT_ARTICLE, null)
                // Clearing the form also hides and recycles the attached image, ready for a new
                // article. Once the user has left the screen there is no form to clear.
                if (view != null) clearForm()

                LogUtil.log("SUBMIT ARTICLE", "Post OK")
            }

            override fun onFailure(call: Call<BackendResponse<SubmitArticleResponse>>, t: Throwable) {
                // Every failure goes through onError, which hides progress and shows the general
                // error dialog.
                onError()
            }
        })
    }

    /**
     * Resets the form for a new article. Names are prefilled from the user profile or left empty.
     * The department section is visible only when departments are configured.
     */
    private fun clearForm() {
        //Clearing all views for new article
        requireView().findViewById<TextView>(R.id.etTitle)?.text = ""
        requireView().findViewById<TextView>(R.id.etText)?.text = ""
        requireView().findViewById<TextView>(R.id.etFirstName)?.text = AppClass.userProfile?.firstName ?: ""
        requireView().findViewById<TextView>(R.id.etLastName)?.text = AppClass.userProfile?.lastName ?: ""
        requireView().findViewById<LinearLayout>(R.id.departmentSection)?.visibility = if (AppClass.settingsData?.departments.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Preselects the profile's department when its ID passes valid, falling back to the prompt
        // text if the name is null. Otherwise it shows the prompt and clears the tag, so
        // validation fails until the user picks one.
        if (valid(AppClass.userProfile?.department?.ID)) {
            requireView().findViewById<TextView>(R.id.tvDepartment).text = AppClass.userProfile?.department?.name ?: getString(R.string.profile_professions_input_title)
            requireView().findViewById<TextView>(R.id.tvDepartment).tag = AppClass.userProfile?.department
        } else {
            requireView().findViewById<TextView>(R.id.tvDepartment).setText(R.string.profile_professions_input_title)
            requireView().findViewById<TextView>(R.id.tvDepartment).tag = null
        }

        // The store follows the same rule, using the profile's branch and the store prompt.
        if (valid(AppClass.userProfile?.branch?.ID)) {
            requireView().findViewById<TextView>(R.id.tvStoreAddress).text = AppClass.userProfile?.branch?.name ?: getString(R.string.profile_store_input_title)
            requireView().findViewById<TextView>(R.id.tvStoreAddress).tag = AppClass.userProfile?.branch
        } else {
            requireView().findViewById<TextView>(R.id.tvStoreAddress).setText(R.string.profile_store_input_title)
            requireView().findViewById<TextView>(R.id.tvStoreAddress).tag = null
        }

        // Also hides and frees any attached image, through hideImage's delayed block.
        hideImage()
    }

    /**
     * Shared failure path: it hides the progress dialog opened on submit, then shows the general
     * error dialog.
     */
    private fun onError() {
        hideDialogProgress()
        AlertDialogHolder.show(activity, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        // Recycles the previous bitmap before storing the new one, so picking a second image does
        // not keep the first in memory.
        clearImage()
        this.bitmap = bitmap
        showImage()
    }

    /**
     * A failed load leaves the stored bitmap and the image section as they were.
     */
    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    /**
     * Recycles the stored bitmap and clears the reference. Does nothing when no bitmap is stored.
     */
    private fun clearImage() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun onDestroy() {
        // Frees the kept bitmap when the fragment itself is destroyed, not only when the image is
        // removed.
        clearImage()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
