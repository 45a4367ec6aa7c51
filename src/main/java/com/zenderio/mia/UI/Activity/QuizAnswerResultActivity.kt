package com.zenderio.mia.UI.Activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenderio.mia.R
import com.zenderio.mia.Utils.fadeIn
import com.zenderio.mia.Utils.fadeOut
import com.zenderio.toolkit.kotlin.Utils.extensions.makeGone
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Utils.extensions.wait
import kotlinx.android.synthetic.main.activity_quiz_answer_result.*

/**
 * Displays the quiz answer result of an user.
 */
class QuizAnswerResultActivity : GlobalActivity() {

    // Request code 4523 is what the calling fragment sees in onActivityResult.
    companion object {

        /**
         * Starts the quiz answer result activity.
         */
        fun start(fragment: Fragment?, result: Boolean, vararg correctAnswers: String) {
            // Without an attached context the fragment cannot start the activity, so the call does
            // nothing.
            val context = fragment?.context ?: return
            val intent = Intent(context, QuizAnswerResultActivity::class.java)
            // The vararg arrives as an Array<String>, stored as a string array extra and read back
            // with getStringArrayExtra.
            intent.putExtra("keyQuizResultAnswers", correctAnswers)
            intent.putExtra("keyQuizResult", result)
            fragment.startActivityForResult(intent, 4523)
        }
    }

    // GLOBAL ==========================================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_answer_result)
        // The result is always RESULT_OK, whether the answer was right or wrong and however the
        // screen is closed.
        setResult(Activity.RESULT_OK)

        // Set on click listener
        btNextQuiz?.setOnClickListener { finish() }

        // Get intent data
        val answers = intent?.getStringArrayExtra("keyQuizResultAnswers") ?: arrayOf()
        // A missing result extra counts as a wrong answer.
        val correctAnswer = intent?.getBooleanExtra("keyQuizResult", false) ?: false

        // Check answer
        if (correctAnswer) {
            correctAnswer()
        } else {
            // The spread passes the array on as the vararg; an empty array leads to an immediate
            // finish after the delay.
            wrongAnswer(*answers)
        }
    }

    // PRIVATE =========================================================================================================

    /**
     * Displays that user gave a wrong answer for a quiz.
     *
     * @param answers the correct answers.
     */
    private fun wrongAnswer(vararg answers: String) {
        // Customize user interface
        btNextQuiz?.fadeOut(scaleFactor = 0.5f)
        scrollView?.fadeOut(scaleFactor = 0.5f)
        tvResultTitle?.fadeOut(scaleFactor = 0.5f)
        ivResult?.fadeIn(startScale = 0.5f)
        tvResult?.fadeIn(startScale = 0.5f)
        parentHolder?.setBackgroundResource(R.color.quizFalse)
        tvResult?.setText(R.string.quiz_validation_incorrect)
        ivResult?.setImageResource(R.drawable.ic_close_black_vector)

        // Wait and set correct results
        wait(1500) {
            // Set result
            if (!isFinishing) {
                // With no correct answers to show, the screen closes instead of revealing an empty
                // list.
                if (answers.valid()) {
                    correctResults(*answers)
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Displays that user gave a correct answer for a quiz.
     */
    private fun correctAnswer() {
        // Customize user interface
        btNextQuiz?.fadeOut(scaleFactor = 0.5f)
        scrollView?.fadeOut(scaleFactor = 0.5f)
        tvResultTitle?.fadeOut(scaleFactor = 0.5f)
        ivResult?.fadeIn(startScale = 0.5f)
        tvResult?.fadeIn(startScale = 0.5f)
        parentHolder?.setBackgroundResource(R.color.quizCorrect)
        tvResult?.setText(R.string.quiz_validation_correct)
        ivResult?.setImageResource(R.drawable.ic_checkbox)

        // Wait for close
        wait(1500) {
            // Set result
            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Displays the right quiz answers.
     *
     * @param answers the quiz answers.
     */
    private fun correctResults(vararg answers: String) {

        // Fade in main user interface
        btNextQuiz?.fadeIn(startScale = 0.5f)
        scrollView?.fadeIn(startScale = 0.5f)
        tvResultTitle?.fadeIn(startScale = 0.5f)
        ivResult?.makeGone()
        tvResult?.makeGone()

        // Set correct results
        if (answers.size > 1) {
            tvResultTitle?.setText(R.string.quiz_validation_incorrect_title_multiple)
        } else {
            tvResultTitle?.setText(R.string.quiz_validation_incorrect_title_single)
        }

        // Fill with answers
        tvResultCorrect?.text = answers.joinToString("\n\n")
    }
}
