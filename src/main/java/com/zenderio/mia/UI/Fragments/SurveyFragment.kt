/*
 * Shows a survey one question at a time, using the 1-based mQuestionID to index mSurvey.questions.
 * onViewCreated sizes the buttons, caps the height of the options area, builds the button
 * animators and wires Next and Previous; the lateinit animators are assigned before the first
 * setQuestions call. Next stores any free-text answer and advances, and on the last question it
 * posts generateAnswers(). The post then either notifies mEndClickListener or shows an error
 * dialog. setButtons slides Previous in or out and relabels Next.
 */
package com.zenderio.mia.UI.Fragments

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.gson.JsonObject
import com.zenderio.mia.Data.Enums.AlertDialogCode
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.GlobalModel
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.toolkit.kotlin.Utils.extensions.getScreenHeightPixels
import com.zenderio.toolkit.kotlin.Utils.extensions.getScreenWidthPixels
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveyFragment : BaseQuestionnaireFragment() {
    /**
     * Both width animators act on Next, one going between full and half screen width and the other
     * the reverse, each over 500 ms.
     */
    lateinit var resizeToSmall : WidthAnimator
    lateinit  var resizeToBig : WidthAnimator
    /**
     * These shift Previous by half the screen width, which equals its own width, so at that offset
     * it sits entirely past the left edge.
     */
    lateinit  var moveOutside : ObjectAnimator
    lateinit  var moveInside : ObjectAnimator

    // Looked up in the view like the base class does.
    private val buttonNext get() = requireView().findViewById<MainButtonHolder>(R.id.buttonNext)
    private val buttonPrevious get() = requireView().findViewById<View>(R.id.buttonPrevious)
    private val rootHolder get() = requireView().findViewById<ConstraintLayout>(R.id.rootHolder)
    private val etAnswer get() = requireView().findViewById<AppCompatEditText>(R.id.etAnswer)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a 1080 px wide screen, Next becomes 1080 px and Previous 540 px, matching the half
        // width that resizeToSmall uses.
        buttonNext?.layoutParams?.width = getScreenWidthPixels()
        buttonPrevious?.layoutParams?.width = getScreenWidthPixels()/2

        // Cloning keeps rootHolder's existing constraints and changes only the max height of the
        // options block, e.g. 768 px on a 1920 px tall screen.
        val params = ConstraintSet()
        params.clone(rootHolder)
        params.constrainMaxHeight(R.id.includeQuestionOptions,(getScreenHeightPixels()*0.4).toInt())
        params.applyTo(rootHolder)

        resizeToSmall = WidthAnimator(buttonNext).setDuration(500).setParams(getScreenWidthPixels(),getScreenWidthPixels()/2)
        resizeToBig = WidthAnimator(buttonNext).setDuration(500).setParams(getScreenWidthPixels()/2,getScreenWidthPixels())

        // Slides the previous button in from / out to the left edge
        val pvhMoveIn = PropertyValuesHolder.ofFloat("translationX", -(getScreenWidthPixels()/2).toFloat(), 0f)
        val pvhMoveOut = PropertyValuesHolder.ofFloat("translationX", 0f, -(getScreenWidthPixels()/2).toFloat())

        moveInside =
            ObjectAnimator.ofPropertyValuesHolder(buttonPrevious, pvhMoveIn)
        moveInside.duration = 500

        moveOutside =
            ObjectAnimator.ofPropertyValuesHolder(buttonPrevious, pvhMoveOut)
        moveOutside.duration = 500

        //Start from the first question.
        mQuestionID = 1

        setQuestions()

        buttonPrevious?.setOnClickListener {
            // The index never drops below 1, but setQuestions still runs when it stays unchanged.
            if (mQuestionID>1){
                mQuestionID--
            }

            setQuestions()
        }

        buttonNext?.setOnClickListener {
            // Only the first answer is checked for a custom one; a null field text stores an empty
            // string instead.
            if (mSurvey.questions?.get(mQuestionID-1)?.answers?.firstOrNull()?.isCustomAnswer == true){
                if (etAnswer?.text == null){
                    mSurvey.questions?.get(mQuestionID-1)?.answers?.firstOrNull()?.freeTextAnswer = ""
                }else{
                    mSurvey.questions?.get(mQuestionID-1)?.answers?.firstOrNull()?.freeTextAnswer = etAnswer?.text.toString()
                }
            }

            // With 5 questions, Next advances from 1 to 5, and a click on 5 posts. With a null
            // list the size counts as 0, so the first click posts.
            if (mQuestionID<(mSurvey.questions?.size?:0)){
                mQuestionID++
            }else{
                showProgress()
                postData(generateAnswers())
            }

            setQuestions()
        }
    }

    protected fun postData(data : JsonObject){
        // A null survey ID is sent as an empty string; both callbacks clear the progress shown by
        // the Next click.
        Network.API.postSurvey(mSurvey.ID?:"",data).enqueue(object : Callback<BackendResponse<GlobalModel>> {
            override fun onResponse(call: Call<BackendResponse<GlobalModel>>, response: Response<BackendResponse<GlobalModel>>) {
                // Only a successful post reaches here: Network.API hands error statuses and error
                // bodies to onFailure.
                hideProgress()

                //Notify the listener that the survey is finished.
                mEndClickListener?.onSurveyEndClick()
            }

            // mQuestionID stays on the last question, so pressing Next again resends the answers.
            override fun onFailure(call: Call<BackendResponse<GlobalModel>>, t: Throwable) {
                hideProgress()

                AlertDialogHolder.show(activity, AlertDialogCode.DIALOG_ERROR_GENERAL,null)
            }
        })
    }

    override fun setButtons(){
        // The visibility checks make the animations play only on a change of state; visibility is
        // set after they start.
        if (mQuestionID > 1){
            if (buttonPrevious.visibility!= View.VISIBLE){
                showPrevious()
            }

            buttonPrevious?.visibility = View.VISIBLE
        }else{
            if (buttonPrevious.visibility!= View.GONE){
                hidePrevious()
            }

            buttonPrevious?.visibility = View.GONE
        }

        // The >= puts the done label on the last question, and also when there are no questions.
        if (mQuestionID >= (mSurvey.questions?.size?:0)){
            buttonNext?.setButtonText(getString(R.string.survey_question_button_done))
            buttonNext?.setButtonTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
        }else{
            buttonNext?.setButtonText(getString(R.string.survey_question_button_next))
            buttonNext?.setButtonTextColor(GlobalParameters.COLOR_BLACK)
        }

        // Next is enabled only while the current question has a selected or custom answer.
        buttonNext.isEnabled = ((mSurvey.questions?.get(mQuestionID-1)?.answers?.firstOrNull { it.isSelected || it.isCustomAnswer == true }) != null)
    }

    override fun setQuestions(){
        super.setQuestions()
    }

    /**
     * Both animations start together and run 500 ms each.
     */
    fun showPrevious(){
        resizeToSmall.start()
        moveInside.start()
    }

    fun hidePrevious(){
        resizeToBig.start()
        moveOutside.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
