/*
 * Shows a questionnaire one question at a time, either as a tappable answer list or as a single
 * free-text field, and turns the chosen answers into a JSON payload. The host must call setData
 * before the view is created, because onViewCreated and every later step read mSurvey. Subclasses
 * supply setButtons and, after moving mQuestionID, call setQuestions to redraw the current
 * question. Selection and free text are stored on the answer objects themselves, so list clicks
 * change the same model that generateAnswers later reads across all questions.
 */
package com.zenderio.mia.UI.Fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Models.ObjectModelAnswer
import com.zenderio.mia.Models.ObjectModelQuestion
import com.zenderio.mia.Models.ObjectModelSurvey
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.MainButtonHolder
import com.zenderio.mia.UI.Elements.SurveyAnswerElement
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.LogUtil
import com.zenderio.toolkit.kotlin.GlobalListItemListener
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.zenderio.toolkit.kotlin.Utils.extensions.getScreenHeightPixels

abstract class BaseQuestionnaireFragment : GlobalFragment() {
    companion object {
        /**
         * Maps SURVEY to SurveyFragment and QUIZ to QuizFragment; any other module type throws
         * IllegalArgumentException.
         */
        fun newInstance(type: Enums.ModuleFeaturesType): BaseQuestionnaireFragment {
            return when (type) {
                Enums.ModuleFeaturesType.SURVEY -> SurveyFragment()
                Enums.ModuleFeaturesType.QUIZ -> QuizFragment()
                else -> {
                    throw IllegalArgumentException("Wrong module type for questionnaire: $type")
                }
            }
        }
    }

    var mEndClickListener: Listeners.OnSurveyEndClickListener? = null

    /**
     * Being lateinit, reading this before setData throws UninitializedPropertyAccessException.
     */
    protected lateinit var mSurvey: ObjectModelSurvey

    /**
     * One-based position of the current question; the list index is mQuestionID - 1, so 1 selects
     * the first question.
     */
    protected var mQuestionID = 1

    /**
     * Rebuilt on every setQuestions call that shows the answer list, and never assigned while the
     * free-text mode is shown.
     */
    internal lateinit var adapter: ToolkitDelegationAdapter
    internal lateinit var layoutManager: LinearLayoutManager


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.fragment_survey, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvAnswers)?.layoutManager = layoutManager
        // Not fixed size because the number of answers differs from question to question.
        requireView().findViewById<RecyclerView>(R.id.rvAnswers)?.setHasFixedSize(false)

        // Caps the answers list at 40% of the screen height, for example 0.4 × 2000 px = 800 px,
        // with toInt dropping any fraction.
        val set = ConstraintSet()
        set.clone(requireView().findViewById<ConstraintLayout>(R.id.rootHolder))
        set.constrainMaxHeight(
            R.id.rvAnswers,
            (getScreenHeightPixels() * 0.4).toInt()
        )
        set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.rootHolder))


        // A single question needs no progress indicator
        if (mSurvey.questions?.size == 1) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        } else {
            // A null question list also lands here, since a null size never equals 1.
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            // Tints the progress drawable with the survey's category colour, using MULTIPLY
            // blending.
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.progressDrawable?.setColorFilter(
                mSurvey.categoryColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    protected abstract fun setButtons()

    /**
     * Must run before the fragment's view is created, since onViewCreated reads the survey
     * straight away.
     */
    fun setData(survey: ObjectModelSurvey) {
        this.mSurvey = survey
    }

    /**
     * Hides the loading overlay and lets the subclass set its buttons before filling in the title,
     * progress and answers for mQuestionID.
     */
    protected open fun setQuestions() {
        hideProgress()

        setButtons()

        view?.findViewById<AppCompatTextView>(R.id.tvTitleTop)?.text =
            getString(
                R.string.survey_question_title_progress,
                mQuestionID,
                mSurvey.questions?.size
            )

        // getOrNull gives an empty title instead of an exception when mQuestionID is outside the
        // list.
        view?.findViewById<AppCompatTextView>(R.id.tvTitleBottom)?.text =
            mSurvey.questions?.getOrNull(mQuestionID - 1)?.question ?: ""

        view?.findViewById<View>(R.id.dividerMiddle)?.setBackgroundColor(
            mSurvey.categoryColor
        )

        // With max set to the question count and progress to mQuestionID, question 3 of 5 fills
        // three fifths of the bar and the last question fills it completely.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.max =
            mSurvey.questions?.size ?: 0
        view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = mQuestionID


        val answers: MutableList<ObjectModelAnswer> =
            mSurvey.questions?.getOrNull(mQuestionID - 1)?.answers ?: mutableListOf()

        // A single custom answer is entered as free text instead of picked from the list
        if (answers.size == 1 && answers.firstOrNull()?.isCustomAnswer == true) {
            view?.findViewById<RecyclerView>(R.id.rvAnswers)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.groupTextAnswer)?.visibility = View.VISIBLE

            // Clears the previous question's text before the watcher is attached and any stored
            // text is restored.
            view?.findViewById<AppCompatEditText>(R.id.etAnswer)?.setText(null)

            view?.findViewById<AppCompatEditText>(R.id.etAnswer)
                ?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Shows the current text length, so restoring stored text below also
                        // updates the counter.
                        view?.findViewById<AppCompatTextView>(R.id.tvAnswerCount)?.text =
                            getString(R.string.survey_question_text_count, s?.length)
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

            // Prefills the field with the free text already stored on the answer model, if there
            // is any.
            if (answers.firstOrNull()?.freeTextAnswer?.isNotEmpty() == true) {
                view?.findViewById<AppCompatEditText>(R.id.etAnswer)
                    ?.setText(answers.firstOrNull()?.freeTextAnswer)
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.rvAnswers)?.visibility = View.VISIBLE
            view?.findViewById<Group>(R.id.groupTextAnswer)?.visibility = View.GONE

            // The adapter wraps the question's own answer objects, so toggling isSelected here
            // changes the data that generateAnswers serializes.
            adapter = ToolkitDelegationAdapter(answers)
                .addDelegate(AbstractAdapterDelegate(
                    { context -> SurveyAnswerElement(context) },
                    { data -> data is ObjectModelAnswer },
                    object :
                        GlobalListItemListener<SurveyAnswerElement> {
                        override fun onListItemClick(element: SurveyAnswerElement?) {
                            // Finds the question that owns the tapped answer by matching IDs
                            // across every question; answers with a null ID never match.
                            val question =
                                mSurvey.questions?.find { it.answers?.any { it.ID != null && it.ID == element?.mData?.ID } == true }
                            // Row of the tapped answer within its question, falling back to 0 when
                            // no owning question is found.
                            val position =
                                question?.answers?.indexOfFirst { it.ID != null && it.ID == element?.mData?.ID }
                                    ?: 0
                            // With multiple answers allowed, only the tapped answer toggles, so
                            // only its row is redrawn.
                            if (question?.multipleAnswers == true) {
                                element?.mData?.let {
                                    it.isSelected = !it.isSelected
                                }
                                view?.findViewById<RecyclerView>(R.id.rvAnswers)?.adapter?.notifyItemChanged(
                                    position
                                )
                            } else {
                                // In single-choice mode the new state is computed before every
                                // answer is cleared, so tapping the selected answer deselects it
                                // and tapping another one moves the selection there.
                                val selected = element?.mData?.isSelected == false
                                question?.answers?.forEach {
                                    it.isSelected = false
                                }
                                element?.mData?.isSelected = selected

                                // The whole list is refreshed because clearing may have changed
                                // rows other than the tapped one.
                                view?.findViewById<RecyclerView>(R.id.rvAnswers)?.adapter?.notifyDataSetChanged()
                            }

                            // Next is enabled only while the current question has at least one
                            // selected answer.
                            val answer =
                                mSurvey.questions?.getOrNull(mQuestionID - 1)?.answers?.firstOrNull { it.isSelected }

                            view?.findViewById<MainButtonHolder>(R.id.buttonNext)?.isEnabled =
                                answer != null

                        }
                    }
                ))

            view?.findViewById<RecyclerView>(R.id.rvAnswers)?.adapter = adapter
        }
    }

    /**
     * Builds {"data":{"questions":{questionID:{"answers":{answerID:{} or answerID:"text"}}}}} from
     * every question in the survey.
     */
    protected fun generateAnswers(): JsonObject {
        val root = JsonObject()
        val data = JsonObject()
        val questions = JsonObject()

        mSurvey.questions?.forEach { question ->
            val answers = JsonObject()

            question.answers?.forEach { answer ->
                if (answer.isSelected)
                    // A selected answer is written as an empty object even when it is a custom
                    // answer, so its free text is only sent while it is unselected.
                    answers.add(answer.ID, JsonObject())
                else if (answer.isCustomAnswer == true) {
                    // An unselected custom answer is written with its free text, and a null text
                    // becomes JSON null.
                    answers.addProperty(answer.ID, answer.freeTextAnswer)
                }
            }

            // Questions that produced no answer entries are left out of the payload.
            if (answers.size() > 0) {
                val questionObject = JsonObject()
                questionObject.add("answers", answers)

                questions.add(question.ID, questionObject)
            }
        }

        data.add("questions", questions)
        root.add("data", data)


        // Logs the complete payload, including any free text.
        LogUtil.log("Survey answers", root.toString())
        return root
    }

    /**
     * Shows the loading overlay; setQuestions hides it again when it draws a question.
     */
    open fun showProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.visibility =
            View.VISIBLE

    }

    open fun hideProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.visibility =
            View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
