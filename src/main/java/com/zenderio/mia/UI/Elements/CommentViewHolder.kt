/*
 * Shows one comment row with the author's name, time, text and avatar, plus a popup menu to edit,
 * delete or view the author. onDataReady fills the row from a comment. Taps on the name, the
 * avatar or "view profile" pass this row to the listener's onListItemClick. Editing hands the text
 * and ID to the listener's CommentsInputHolder, whose callback writes the result back into this
 * row. Deleting asks for confirmation, calls the backend, and on success asks the listener to drop
 * the row. mData.mEditing marks edit mode: startEdit sets it and blockEdit clears it.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.UI.BaseClasses.LinearListItem
import com.zenderio.toolkit.kotlin.Utils.extensions.hideKeyboard
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.squareup.picasso.Picasso
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentViewHolder: LinearListItem<ObjectModelComment, CommentViewHolder, Listeners.OnEditCommentListener> {

    /**
     * setView must come first, because the tint and setLayout look up views that exist only once
     * the row layout is inflated.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setView(R.layout.element_comment)
        findViewById<TextView>(R.id.tvName)?.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
        setLayout()
    }

    override fun onClick(v: View?) {}

    /**
     * A missing name or text shows as an empty string.
     */
    override fun onDataReady(data: ObjectModelComment) {
        findViewById<TextView>(R.id.tvName)?.text = data.author?.name ?: ""
        findViewById<TextView>(R.id.tvTime)?.text = AppClass.getTime(data.timestamp)
        setText(data.text ?: "")
        findViewById<BorderImageView>(R.id.ivImage)?.let { image ->
            if(data.author?.image?.validate() == true){
                Picasso.get().load(data.author?.image?.imageUri).error(R.drawable.profile_button).into(image)
            }else{
                Picasso.get().load(R.drawable.profile_button).into(image)
            }
        }
        // Every bind ends in read mode, so a reused row never keeps an edit field open.
        blockEdit()
    }

    private fun setLayout() {
        findViewById<ImageButton>(R.id.menuButton)?.setOnClickListener {
            onMenuClick()
        }

        findViewById<TextView>(R.id.tvName).setOnClickListener {
            mListener?.onListItemClick(this)
        }
        findViewById<BorderImageView>(R.id.ivImage).setOnClickListener {
            mListener?.onListItemClick(this)
        }

    }


    /**
     * The flag is set even when there is no ID, but the input holder is called only when both the
     * ID and the listener's holder exist. In the callback, a valid edit is shown and anything else
     * restores the stored text. A timestamp string is parsed as a decimal and truncated, so
     * "1700.9" gives 1700, and an unparsable one gives 0.
     */
    fun startEdit(){
        mData?.mEditing = true
        mData?.ID?.let { id ->
            mListener?.commentInput()?.startEdit(mData?.text ?: "", id){ editedText, timestamp ->
                if(editedText.valid()){
                    setText(editedText ?: "")
                }else{
                    setText(mData?.text ?: "")
                }
                if(timestamp != null){
                    findViewById<TextView>(R.id.tvTime)?.text = AppClass.getTime(timestamp.toDoubleOrNull()?.toLong() ?: 0)
                }
            }
        }
    }

    /**
     * Edit and delete are hidden unless the comment is the user's own and AppClass.canComment is
     * exactly true. A null mData or a null flag counts as not allowed, and "view profile" always
     * stays.
     */
    private fun onMenuClick() {
        val popup = PopupMenu(context, findViewById<ImageButton>(R.id.menuButton))
        popup.menuInflater.inflate(R.menu.comment_action, popup.menu)
        if(mData?.isMyComment != true || AppClass.canComment != true){
            popup.menu.findItem(R.id.deleteComment).isVisible = false
            popup.menu.findItem(R.id.editComment).isVisible = false
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.editComment -> {
                    startEdit()
                    true
                }
                R.id.deleteComment -> {
                    // Only the positive button deletes; any other button closes the dialog without
                    // action.
                    AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_DELETE_COMMENT){ button ->
                        if(button == Enums.AlertDialogButton.BUTTON_POSITIVE)
                            deleteComment()
                    }
                    true
                }
                R.id.viewProfile -> {
                    // The click is consumed even when there is no author to open.
                    if(mData?.author != null) mListener?.onListItemClick(this)
                    true
                }
                else -> false
            }
        }
        popup.show()

    }

    /**
     * Sends the post ID and comment ID, using an empty string for either one when it is missing.
     * On failure the row stays in place.
     */
    internal fun deleteComment() {
        showProgress()
        Network.API.deleteComment(mData?.mPostID ?: "", mData?.ID ?: "")
            .enqueue(object : Callback<BackendResponse<ResponseBody>> {
                override fun onResponse(
                    call: Call<BackendResponse<ResponseBody>>,
                    response: Response<BackendResponse<ResponseBody>>
                ) {
                    // Only a successful delete reaches here (Network.API hands error statuses to
                    // onFailure, which shows the error dialog), so the row is removed.
                    hideProgress()
                    mListener?.onCommentDeleted(this@CommentViewHolder)
                }

                override fun onFailure(call: Call<BackendResponse<ResponseBody>>, t: Throwable) {
                    hideProgress()
                    AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
                }
            })
    }

    /**
     * Also sets the text view visible, hides the edit field and shows the menu button again.
     */
    fun blockEdit() {
        findViewById<AppCompatTextView>(R.id.tvComment)?.visibility = View.VISIBLE
        findViewById<EditText>(R.id.etComment)?.visibility = View.GONE
        mData?.mEditing = false
        findViewById<ImageButton>(R.id.menuButton)?.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvComment).hideKeyboard()
    }

    /**
     * Changes only the displayed text, not mData.
     */
    fun setText(text: String) {
        findViewById<TextView>(R.id.tvComment)?.text = text
    }

    fun showProgress(){

    }
    fun hideProgress(){

    }

}
