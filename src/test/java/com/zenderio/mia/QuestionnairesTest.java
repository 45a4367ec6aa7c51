/*
 * These tests answer surveys and quizzes through the app's screens under Robolectric, then compare
 * what the screens show with what the backend recorded in State. Two helpers hold the shared
 * steps. open goes from the menu to a questionnaire's overview, and answerQuizQuestion ticks one
 * question's answers and waits for the check screen. Each test logs in as one of two demo users,
 * whose backend ids appear in the assertions as u1 and u2. The quiz flow runs question, check
 * screen, next question, then result and, only for a full score, the contest.
 */
package com.zenderio.mia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.State;
import com.zenderio.mia.UI.Activity.QuizAnswerResultActivity;
import com.zenderio.mia.UI.Activity.QuizContestActivity;
import com.zenderio.mia.UI.Activity.QuizResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/** Surveys and quizzes: answered from their lists, checked, scored, and the quiz contest entered. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesTest {

    /** Opens the menu's list and in it the questionnaire's overview. */
    private static void open(Host host, String menuItem, String title) {
        host.click("ivHamburger");
        host.click(menuItem);
        // The list fills after its request returns, so clicking the title before it appears would
        // find no row.
        host.waitUntil(() -> host.find(title) != null);
        host.click(title);
    }

    /** Ticks the answers, goes on, and waits for the answer's check to come back. */
    private static void answerQuizQuestion(Host host, String... answers) {
        // A question shows only once the previous check screen has moved on, so the first answer's
        // presence marks that the page is ready.
        host.waitUntil(() -> host.find(answers[0]) != null);
        // A question with several right answers gets several clicks, one tick each.
        for (String answer : answers) host.click(answer);
        host.click("buttonNext");
        // buttonNext sends the answer, and the wait ends when the check screen is in front, where
        // Correct! or Wrong! is shown.
        host.waitUntil(() -> host.activity() instanceof QuizAnswerResultActivity);
    }

    @Test
    public void aSurveyIsAnsweredPageByPageAndThenLeavesTheList() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        open(host, "Umfragen", "Homeoffice");
        host.waitUntil(() -> host.shows("Start survey"));
        host.click("Start survey");
        assertTrue(host.shows("Question 1 of 2"));
        host.click("1-2");
        host.click("buttonNext");
        assertTrue(host.shows("Question 2 of 2"));
        // The second question takes free text in etAnswer rather than a choice.
        host.type("etAnswer", "Ein zweiter Bildschirm");
        host.click("buttonNext");
        host.waitUntil(() -> host.shows("Thank you for taking part in the survey!"));

        State.SurveySubmission sent = Host.backend().state().surveySubmissions("202").stream()
                .filter(s -> s.userId().equals("u2")).findFirst().orElseThrow();
        // Answers are keyed by question id and then answer id: the picked choice 20212 of question
        // 2021 carries null, and the free-text answer 20221 of question 2022 carries the typed
        // text. singletonMap is used because Map.of rejects null values.
        assertEquals(Map.of("2021", Collections.singletonMap("20212", null), "2022", Collections.singletonMap("20221", "Ein zweiter Bildschirm")), sent.answers());
        // Back on the list the other survey is still there, but the one just answered is gone.
        host.back();
        host.waitUntil(() -> host.shows("Kantinen-Umfrage"));
        assertFalse(host.shows("Homeoffice"));
    }

    @Test
    public void aRequiredQuestionBlocksNextUntilItIsAnswered() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        open(host, "Umfragen", "Kantinen-Umfrage");
        host.waitUntil(() -> host.shows("Start survey"));
        host.click("Start survey");
        // The first question is required, so Next starts disabled and is enabled only while an
        // answer is picked.
        assertFalse(host.find("buttonNext").isEnabled());
        host.click("Zufrieden");
        assertTrue(host.find("buttonNext").isEnabled());
        host.click("Zufrieden"); // picked again: nothing picked
        assertFalse(host.find("buttonNext").isEnabled());
        host.click("Sehr zufrieden");
        host.click("buttonNext");
        assertTrue(host.shows("Question 2 of 3"));
        // The next page's question also starts with Next disabled.
        assertFalse(host.find("buttonNext").isEnabled());
    }

    @Test
    public void aQuizIsCheckedAnswerByAnswerScoredAndItsContestEntered() {
        Host host = new Host();
        host.logIn("DEMO", "anna1234");
        open(host, "Quiz", "Sicherheitsquiz");
        host.waitUntil(() -> host.shows("Start quiz"));
        host.click("Start quiz");
        answerQuizQuestion(host, "144");
        assertTrue(host.shows("Correct!"));
        host.waitUntil(() -> host.shows("Question 2 of 3"));
        // The second question has two right answers, and both must be ticked for it to count.
        answerQuizQuestion(host, "Pflaster", "Schere");
        host.waitUntil(() -> host.shows("Question 3 of 3"));
        answerQuizQuestion(host, "Parkplatz Ost");
        host.waitUntil(() -> host.activity() instanceof QuizResultActivity);
        // Three right answers out of three give 100%, the full score that leads to the contest.
        host.waitUntil(() -> host.shows("100%"));
        assertTrue(host.shows("You answered 3 of 3 questions correctly."));

        host.click("btn_done");
        assertTrue(host.activity() instanceof QuizContestActivity);
        assertTrue(host.shows("Quiz-Gewinnspiel"));
        // Participate stays disabled until the terms box is ticked.
        assertFalse(host.find("btnParticipate").isEnabled());
        host.click("cbTerms");
        host.click("btnParticipate");
        host.waitUntil(() -> host.shows("Solution word: SICHER"));
        // The entry is recorded for quiz 301 with the user's id and e-mail.
        assertTrue(Host.backend().state().quizContestEntries("301").stream()
                .anyMatch(e -> e.userId().equals("u1") && e.email().equals("anna.berger@demo.example")));
        // A second click on the same button, after the solution word appears, goes on to the
        // closing thank-you.
        host.click("btnParticipate");
        host.waitUntil(() -> host.shows("Thank you for taking part in the quiz!"));
    }

    @Test
    public void aWrongAnswerShowsTheRightOnesAndOnlyRightAnswersScore() {
        Host host = new Host();
        host.logIn("DEMO", "ben5678");
        open(host, "Quiz", "Sicherheitsquiz");
        host.waitUntil(() -> host.shows("Start quiz"));
        host.click("Start quiz");
        answerQuizQuestion(host, "122");
        assertTrue(host.shows("Wrong!"));
        // After a wrong answer the check screen lists the right one, here 144.
        host.waitUntil(() -> host.shows("The correct answer is:"));
        assertTrue(host.shows("144"));
        host.click("btNextQuiz");
        host.waitUntil(() -> host.shows("Question 2 of 3"));
        answerQuizQuestion(host, "Pflaster"); // one of the two right ones only
        // Only one of the two right answers was ticked, so the question counts as wrong and both
        // right answers are listed.
        host.waitUntil(() -> host.shows("The correct answers are:"));
        assertTrue(host.shows("Pflaster") && host.shows("Schere"));
        host.click("btNextQuiz");
        host.waitUntil(() -> host.shows("Question 3 of 3"));
        answerQuizQuestion(host, "Parkplatz Ost");
        host.waitUntil(() -> host.activity() instanceof QuizResultActivity);
        // Worked score: 1 right answer of 3 is 33.3%, shown as 33%.
        host.waitUntil(() -> host.shows("33%"));
        assertTrue(host.shows("You answered 1 of 3 questions correctly."));
        // The backend records the attempt with only the right questions counted: 1 of 3 for quiz
        // 301.
        assertTrue(Host.backend().state().quizAttempts().stream()
                .anyMatch(a -> a.userId().equals("u2") && a.quizId().equals("301") && a.correctQuestions() == 1 && a.totalQuestions() == 3));

        host.click("btn_done"); // no contest below a full score
        host.waitUntil(() -> host.shows("Thank you for taking part in the quiz!"));
    }
}
