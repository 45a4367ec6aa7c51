/*
 * Provides a comment composer for one post that either posts a new comment or edits an existing
 * one, depending on whether edit state is held. Initialization picks an enabled or a locked layout
 * from AppClass.canComment, and tapping the locked overlay checks that flag again. Sending routes
 * to the create or the edit request, and each one shows the progress holder until its callback
 * runs. startEdit stores the unsent draft in CommentEditData, and finishing the edit or losing
 * focus puts that draft back and clears the state.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.Utils.AlertDialogs
import com.zenderio.mia.Utils.Listeners
import com.zenderio.toolkit.kotlin.UI.BaseClasses.BaseLinearHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.hideKeyboard

import kotlinx.android.synthetic.main.element_comment_input.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsInputHolder
(context: Context, attrs: AttributeSet?) : BaseLinearHolder(context, attrs) {

    // Non-null only while an existing comment is being edited; its presence is what makes the send
    // button call editComment instead of postComment.
    var commentEditData: CommentEditData? = null
    // Sent as an empty string when null, so setData should supply the post ID before the user can
    // send.
    var mPostID: String? = null
    // Receives each newly posted comment through onCommentAdded; edits report back through the
    // callback passed to startEdit instead.
    var mClickedListener: Listeners.OnEditCommentListener? = null

    // oldText is the draft that was in the field before editing began and is restored afterwards;
    // editResponse receives the server's returned text and timestamp, either of which may be null.
    data class CommentEditData(val oldText: String, val text: String, val commentID: String, val editResponse: ((String?, String?) -> Unit))

    init {
        setView(R.layout.element_comment_input)
        setLayout()
    }

    private fun setLayout() {
        // An empty listener still makes the holder clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        setOnClickListener { }
        if (!AppClass.canComment) disableCommenting() else enableCommenting()
    }

    private fun enableCommenting() {
        etCommentInput.isEnabled = true
        bSendComment.isEnabled = true
        viewOverlay.visibility = View.GONE
        bSendComment.setOnClickListener {
            // Only a completely empty field is ignored; whitespace-only text is still sent.
            if (etCommentInput.text.toString().isEmpty()) return@setOnClickListener
            etCommentInput.hideKeyboard()
            if (commentEditData != null) {
                editComment(etCommentInput?.text?.toString() ?: "")
            } else {
                postComment(etCommentInput?.text?.toString() ?: "")
            }
        }
        etCommentInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Counts down from a 2000-character budget: at 1700 characters the remainder
                    // is 300 and the counter is hidden, at 1850 it shows 150 in black, and at 1950
                    // it shows 50 in red.
                    val remaining = 2000 - s.length
                    tvCharsCount?.text = remaining.toString()
                    if (remaining < 100) {
                        tvCharsCount.visibility = View.VISIBLE
                        tvCharsCount.setTextColor(GlobalParameters.COLOR_MIA_DEFAULT_RED)
                    } else if (remaining < 250) {
                        tvCharsCount.visibility = View.VISIBLE
                        tvCharsCount.setTextColor(GlobalParameters.COLOR_BLACK)
                    } else {
                        tvCharsCount.visibility = View.INVISIBLE
                    }
                }
            }

        })
        // Leaving the field mid-edit cancels the edit: the saved draft comes back and the edit
        // state is dropped, so the next send posts a new comment.
        etCommentInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && commentEditData != null) {
                etCommentInput?.setText(commentEditData?.oldText ?: "")
                commentEditData = null
            }
        }
    }

    private fun disableCommenting() {
        etCommentInput.isEnabled = false
        bSendComment.isEnabled = false
        viewOverlay.visibility = View.VISIBLE
        // Tapping the overlay reads canComment again, so a user who has become eligible can start
        // typing without the view being rebuilt.
        viewOverlay.setOnClickListener {
            if (AppClass.canComment) {
                enableCommenting()
                focusCommentEditor()
            } else {
                AlertDialogs.showIncompleteProfileDialog(context)
            }
        }
    }

    private fun postComment(commentBody: String) {
        showProgress()

        Network.API.postComment(mPostID ?: "", Network.createPostCommentRequest(commentBody)).enqueue(object : Callback<BackendResponse<ObjectModelComment>> {
            override fun onFailure(call: Call<BackendResponse<ObjectModelComment>>, t: Throwable) {
                hideProgress()
                AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }

            override fun onResponse(call: Call<BackendResponse<ObjectModelComment>>, response: Response<BackendResponse<ObjectModelComment>>?) {
                hideProgress()
                // The returned comment is marked as the user's own and given this post's ID before
                // the listener sees it; the listener is not called when the body or its data is
                // null.
                response?.body()?.data?.isMyComment = true
                response?.body()?.data?.mPostID = mPostID
                response?.body()?.data?.let {
                    mClickedListener?.onCommentAdded(it)
                }
                // Only a successful post reaches here (Network.API hands error statuses to
                // onFailure), so the field is cleared.
                etCommentInput.setText("")
            }
        })
    }

    private fun editComment(commentBody: String) {
        showProgress()
        Network.API.putEditComment(mPostID ?: "", commentEditData?.commentID
                ?: "", commentBody).enqueue(object : Callback<BackendResponse<ObjectModelComment>> {
            override fun onFailure(call: Call<BackendResponse<ObjectModelComment>>, t: Throwable) {
                hideProgress()
                AlertDialogHolder.show(context, Enums.AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }

            override fun onResponse(call: Call<BackendResponse<ObjectModelComment>>, response: Response<BackendResponse<ObjectModelComment>>) {
                hideProgress()
                // The callback runs before the draft is restored and the state cleared, because
                // all three steps read commentEditData.
                commentEditData?.editResponse?.invoke(response.body()?.data?.text, response.body()?.data?.mTimestamp)
                etCommentInput?.setText(commentEditData?.oldText ?: "")
                commentEditData = null
            }
        })
    }

    fun startEdit(text: String, commentID: String, editResponse: ((String?, String?) -> Unit)) {
        // Saves the draft currently in the field as oldText before replacing it with the comment's
        // text.
        commentEditData = CommentEditData(etCommentInput.text.toString(), text, commentID, editResponse)
        etCommentInput.setText(text)
        focusCommentEditor()
    }

    private fun focusCommentEditor() {
        // Clicking, focusing and toggling the soft input together bring up the keyboard on the
        // field, both after startEdit and after unlocking.
        etCommentInput.performClick()
        etCommentInput.requestFocus()
        etCommentInput.requestFocusFromTouch()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager?
        inputManager?.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT, 0)
    }

    fun setData(mPostID: String?) {
        this.mPostID = mPostID
    }

    fun showProgress() {
        progressHolder?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressHolder?.visibility = View.GONE
    }


}
