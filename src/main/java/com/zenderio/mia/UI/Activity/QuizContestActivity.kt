/*
 * Shows a quiz contest screen in one of two modes chosen by intent extras: an entry screen with
 * title, body and a terms checkbox, or a solution-word screen with instructions and a finish
 * button. onCreate reads the contest, the id and the mode flag, and finishes at once if the data
 * it needs is missing. Otherwise it stores the mode and hands off to setupUi. In entry mode, the
 * checkbox drives the participate button through checkButtonState and validateFields. A clickable
 * span in the terms sentence opens the contest's terms in a web view fragment. The companion start
 * packs the extras and launches for a result, with a request code that depends on the mode.
 */
package com.zenderio.mia.UI.Activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.ObjectModelQuizContest
import com.zenderio.mia.Models.ObjectModelQuizContestParticipation
import com.zenderio.mia.R
import com.zenderio.mia.UI.Fragments.EmptyWebViewFragment
import com.zenderio.mia.UI.Fragments.WebViewData
import com.zenderio.mia.UI.Fragments.WebViewDataType
import com.zenderio.toolkit.kotlin.animation.ToolkitAnimationUtils
import kotlinx.android.synthetic.main.activity_quiz_contest.*

class QuizContestActivity : GlobalActivity() {

    // Receives the terms-accepted state each time the checkbox listener runs; no other field of it
    // is written in this class.
    private var participationModel = ObjectModelQuizContestParticipation()
    // Nullable so that it can hold the intent value as read; setupUi treats anything other than
    // true as entry mode.
    private var isSolutionScreen : Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The safe cast yields null when the extra is missing or of another type, which sends the
        // activity down the finish branch.
        val quizData = intent?.getSerializableExtra(QuizContestActivity.KEY_DATA) as? ObjectModelQuizContest
        val quizId = intent?.getStringExtra(QuizContestActivity.KEY_ID)
        // Shadows the field. A missing extra defaults to false (entry mode); the value is null
        // only when intent itself is null, and then quizData is null too.
        val isSolutionScreen = intent?.getBooleanExtra(QuizContestActivity.KEY_SOLUTION_TYPE,false)

        // Contest data is required; a quiz id is required unless this is the solution word screen
        if (quizData == null || (isSolutionScreen == false && quizId.isNullOrEmpty())) {

            finish()

            return
        }
        else{

            // The result is set once, before any UI is built, and nothing in this class changes it
            // afterwards.
            setResult(Activity.RESULT_OK)

            this.isSolutionScreen = isSolutionScreen

            setContentView(R.layout.activity_quiz_contest)

            setupUi(quizId,quizData)

            return
        }
    }

    private fun setupUi(quizId : String?, quizData : ObjectModelQuizContest?) {

        // Collapses the nullable field to a plain Boolean.
        val isSolutionScreen = this.isSolutionScreen == true

        if(isSolutionScreen){

            tvTitle?.text = resources.getString(R.string.contest_solution_word,quizData?.solutionWord ?: "")
            tvDescription?.loadData(quizData?.instructions)
            // Solution mode has no terms to accept, so the button is enabled straight away.
            btnParticipate?.isEnabled = true
            btnParticipate?.text = resources.getString(R.string.quiz_submit_result_button_finish)
            layoutTerms?.visibility = View.GONE
        }
        else{

            tvTitle?.text = quizData?.title
            tvDescription?.loadData(quizData?.body)
            btnParticipate?.text = resources.getString(R.string.button_next)
            layoutTerms?.visibility = View.VISIBLE
            cbTerms?.setOnClickListener {

                // Inverts isChecked itself, then copies the resulting state into the model before
                // the button is re-evaluated.
                cbTerms?.isChecked = !cbTerms!!.isChecked

                participationModel.termsAccepted = cbTerms.isChecked

                checkButtonState()
            }
            // Only the keyword part of the terms sentence becomes clickable; tapping it shows the
            // contest's termsAndPrivacy as CONTENT.
            setSpan(tvTerms, getString(R.string.contest_acceptTerms_title),getString(R.string.contest_acceptTerms_terms), {

                openTermsFragment(WebViewData(quizData?.termsAndPrivacy,WebViewDataType.CONTENT))
            })
        }

        // In both modes the button only closes the screen; the result was already set in onCreate.
        btnParticipate?.setOnClickListener {

            finish()
        }
    }

    private fun openTermsFragment(data: WebViewData){

        addFragment(EmptyWebViewFragment().apply { setDataToLoad(data) }, true, ToolkitAnimationUtils.RIGHT_TO_LEFT)
    }

    private fun checkButtonState(){

        // The button is enabled exactly when validateFields returns true.
        btnParticipate?.isEnabled = validateFields()
    }

    private fun validateFields(): Boolean {

        // Accepting the terms is the only condition checked.
        if (!cbTerms.isChecked){

            return false
        }

        return true
    }

    private fun setSpan(textViewLink: TextView, sentence:String, keyword:String, action:() -> Unit) {

        val typeface = Typeface.createFromAsset(applicationContext.assets, GlobalParameters.FONT_PATH_H2)
        val textToSpan = SpannableString(sentence)
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {

                action()
            }

            // Replaces the default link look with black text in the H2 font and no underline.
            override fun updateDrawState(textPaint: TextPaint) {

                super.updateDrawState(textPaint)
                textPaint.color = GlobalParameters.COLOR_BLACK
                textPaint.typeface = typeface
                textPaint.isUnderlineText = false
            }
        }
        val start = sentence.indexOf(keyword)
        textToSpan.setSpan(span, start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textToSpan.setSpan(RelativeSizeSpan(1.2f),start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewLink.text = textToSpan
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textViewLink.movementMethod = LinkMovementMethod.getInstance()
        // Hides the highlight that LinkMovementMethod draws while the span is pressed.
        textViewLink.highlightColor = Color.TRANSPARENT
    }

    companion object {

        private const val KEY_DATA: String = "keyQuizContestData"
        private const val KEY_ID: String = "keyQuizId"
        private const val KEY_SOLUTION_TYPE : String = "keySolutionWordScreen"

        /**
         * Does nothing when the fragment or its context is null. The caller tells the two modes
         * apart by their different request codes.
         */
        fun start(fragment: Fragment?, id:String?, contest: ObjectModelQuizContest, isSolution : Boolean = false){

            fragment?.context?.let { context ->

                val intent = Intent(context, QuizContestActivity::class.java).apply {

                    putExtra(QuizContestActivity.KEY_DATA, contest)

                    putExtra(QuizContestActivity.KEY_ID, id)

                    putExtra(QuizContestActivity.KEY_SOLUTION_TYPE, isSolution)
                }

                if(isSolution){

                    fragment.startActivityForResult(intent, 1312)
                }
                else{

                    fragment.startActivityForResult(intent, 1212)
                }

            }
        }
    }
}
