package com.zenderio.mia.UI.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.AlertDialogCode
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.ObjectModelQuizContestParticipation
import com.zenderio.mia.Models.ObjectModelQuizQuestionResult
import com.zenderio.mia.Models.ObjectModelQuizResult
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Activity.QuizAnswerResultActivity
import com.zenderio.mia.UI.Activity.QuizContestActivity
import com.zenderio.mia.UI.Activity.QuizResultActivity
import com.zenderio.mia.UI.Elements.AlertDialogHolder
import com.zenderio.mia.UI.Elements.MainButtonHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the quiz's questions one after the other. Each answer is checked by the backend and its
 * result shown, then the quiz is submitted and the score shown. A quiz whose contest is enabled
 * offers the contest when every answer was correct.
 */
class QuizFragment : BaseQuestionnaireFragment() {

    /**
     * Kept from submitQuiz so the 4524 branch can check for a perfect score.
     */
    private var mResult: ObjectModelQuizResult? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A checked answer cannot be changed, so there is no way back.
        view.findViewById<View>(R.id.buttonPrevious)?.visibility = View.GONE

        // 1-based; the current question is questions[mQuestionID - 1].
        mQuestionID = 1

        setQuestions()

        view.findViewById<MainButtonHolder>(R.id.buttonNext)?.setOnClickListener {
            // A free-text answer is saved before it is sent, as in the survey.
            if (mSurvey.questions?.get(mQuestionID - 1)?.answers?.firstOrNull()?.isCustomAnswer == true) {
                mSurvey.questions?.get(mQuestionID - 1)?.answers?.firstOrNull()?.freeTextAnswer =
                    view.findViewById<AppCompatEditText>(R.id.etAnswer)?.text?.toString() ?: ""
            }

            checkAnswer()
        }
    }

    override fun setButtons() {
        val button = view?.findViewById<MainButtonHolder>(R.id.buttonNext)

        // mQuestionID at or past the size means the last question, so the button reads done.
        if (mQuestionID >= (mSurvey.questions?.size ?: 0)) {
            button?.setButtonText(getString(R.string.survey_question_button_done))
            button?.setButtonTextColor(GlobalParameters.COLOR_MIA_DEFAULT)
        } else {
            button?.setButtonText(getString(R.string.survey_question_button_next))
            button?.setButtonTextColor(GlobalParameters.COLOR_BLACK)
        }

        // Enabled once an answer is selected or a free-text answer exists; the list must hold a
        // question at mQuestionID - 1.
        button?.isEnabled = ((mSurvey.questions?.get(mQuestionID - 1)?.answers?.firstOrNull { it.isSelected || it.isCustomAnswer == true }) != null)
    }

    /**
     * Sends the answers given so far; the backend grades the question named in the route.
     */
    private fun checkAnswer() {
        showProgress()

        // Missing quiz or question ids are sent as empty strings.
        Network.API.postQuizAnswer(mSurvey.ID ?: "", mSurvey.questions?.get(mQuestionID - 1)?.ID ?: "", generateAnswers())
            .enqueue(object : Callback<ObjectModelQuizQuestionResult> {
                override fun onResponse(call: Call<ObjectModelQuizQuestionResult>, response: Response<ObjectModelQuizQuestionResult>) {
                    hideProgress()

                    // A missing body shows the answer as wrong with no correct answers. The quiz
                    // continues when this screen closes.
                    QuizAnswerResultActivity.start(
                        this@QuizFragment,
                        response.body()?.result == true,
                        *(response.body()?.correctAnswers ?: emptyList()).toTypedArray()
                    )
                }

                override fun onFailure(call: Call<ObjectModelQuizQuestionResult>, t: Throwable) {
                    hideProgress()

                    AlertDialogHolder.show(activity, AlertDialogCode.DIALOG_ERROR_GENERAL, null)
                }
            })
    }

    private fun submitQuiz() {
        showProgress()

        Network.API.postQuiz(mSurvey.ID ?: "", generateAnswers()).enqueue(object : Callback<ObjectModelQuizResult> {
            override fun onResponse(call: Call<ObjectModelQuizResult>, response: Response<ObjectModelQuizResult>) {
                hideProgress()

                // A null body shows no score screen, so the user stays on the last question with
                // progress hidden.
                mResult = response.body()
                mResult?.let { QuizResultActivity.start(this@QuizFragment, it) }
            }

            override fun onFailure(call: Call<ObjectModelQuizResult>, t: Throwable) {
                hideProgress()

                AlertDialogHolder.show(activity, AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }
        })
    }

    /**
     * Enters the user in the quiz's contest with the profile's name and e-mail; the terms were
     * accepted on the contest screen.
     */
    private fun participate() {
        showProgress()

        val participation = ObjectModelQuizContestParticipation(
            AppClass.userProfile?.firstName,
            AppClass.userProfile?.lastName,
            AppClass.userProfile?.email,
            true
        )

        Network.API.postUpdateContestUser(mSurvey.ID ?: "", participation).enqueue(object : Callback<BackendResponse<EmptyModel>> {
            override fun onResponse(call: Call<BackendResponse<EmptyModel>>, response: Response<BackendResponse<EmptyModel>>) {
                hideProgress()

                // The contest screen is shown again only if the contest data is present.
                mSurvey.contest?.data?.let { QuizContestActivity.start(this@QuizFragment, mSurvey.ID, it, true) }
            }

            override fun onFailure(call: Call<BackendResponse<EmptyModel>>, t: Throwable) {
                hideProgress()

                AlertDialogHolder.show(activity, AlertDialogCode.DIALOG_ERROR_GENERAL, null)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Answer result closed: next question, or submit after the last one
            4523 -> if (mQuestionID < (mSurvey.questions?.size ?: 0)) {
                mQuestionID++
                setQuestions()
            } else {
                submitQuiz()
            }

            // Score closed: the contest is offered only for a perfect score
            4524 -> {
                val contest = mSurvey.contest?.data

                // Both an enabled contest and a perfect score are needed; with no stored result
                // the quiz ends.
                if (contest?.enabled == true && mResult?.allAnswersAreCorrect() == true) {
                    QuizContestActivity.start(this, mSurvey.ID, contest)
                } else {
                    mEndClickListener?.onSurveyEndClick()
                }
            }

            // Contest form closed
            1212 -> if (resultCode == Activity.RESULT_OK) participate() else mEndClickListener?.onSurveyEndClick()

            // Solution word screen closed
            1312 -> mEndClickListener?.onSurveyEndClick()
        }
    }
}
