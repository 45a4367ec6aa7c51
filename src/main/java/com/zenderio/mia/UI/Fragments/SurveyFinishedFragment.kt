/*
 * Shows a closing message after a survey or quiz. newInstance stores the feature type in the
 * arguments under "type". onViewCreated shows the survey message when that type is SURVEY and the
 * quiz message otherwise.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.withArguments

class SurveyFinishedFragment : GlobalFragment() {

    companion object {
        fun newInstance(type: Enums.ModuleFeaturesType): SurveyFinishedFragment {
            return SurveyFinishedFragment().withArguments("type" to type)
        }
    }

    /**
     * A missing or non-matching "type" argument falls back to SURVEY, so an instance created
     * without newInstance shows the survey message.
     */
    private fun getQuestionnaireType() : Enums.ModuleFeaturesType {
        return (arguments?.getSerializable("type") as? Enums.ModuleFeaturesType)?: Enums.ModuleFeaturesType.SURVEY
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(R.layout.survey_finished, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every type other than SURVEY, not only quizzes, gets the quiz message.
        if (getQuestionnaireType() == Enums.ModuleFeaturesType.SURVEY) {
            requireView().findViewById<TextView>(R.id.tvText)?.text = getString(R.string.survey_finished_message)
        } else {
            requireView().findViewById<TextView>(R.id.tvText)?.text = getString(R.string.quiz_finished_message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
