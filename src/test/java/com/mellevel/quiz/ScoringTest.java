package com.mellevel.quiz;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.mellevel.quiz.PlayTopicTest.OPTIONS;
import static com.mellevel.quiz.PlayTopicTest.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ScoringTest extends QuizHost {

    @Test
    public void rightAnswersScoreByTimeLeftFromAThousandThenFromFiveHundredOnAReplay() throws Exception {
        // a question shows once its half-second slide-in is over: tapping 5 s later leaves 7 s on the wheel
        QuizPageActivity quiz = shown(loveBites(home()));
        answer(quiz, true, 0);     // 1000
        answer(quiz, true, 5000);  // 7 s left: 1000 - 3 * 50
        answer(quiz, true, 9000);  // 3 s left: 1000 - 7 * 50
        answer(quiz, true, 11700); // no whole second left: 0
        answer(quiz, true, 0);     // 1000
        ScoreActivity score = next(ScoreActivity.class);
        // 1000 + 850 + 650 + 0 + 1000 = 3500.
        assertEquals("3500", scoreText(score));
        // every question right: the topic is completed, and a replay scores from 500
        score.findViewById(R.id.btn_play).performClick();
        quiz = shown(next(QuizPageActivity.class));
        answer(quiz, true, 0);     // 500
        answer(quiz, true, 5000);  // 500 - 3 * 50
        answer(quiz, false, 0);    // wrong: 0
        nextQuestion(quiz);        // timed out: 0
        answer(quiz, true, 9000);  // 500 - 7 * 50
        // 500 + 350 + 0 + 0 + 150 = 1000.
        assertEquals("1000", scoreText(next(ScoreActivity.class)));
    }

    @Test
    public void sixOptionsAreCutToFourThenToThreeOnceThisTopicHasTwelveThousandPoints() throws Exception {
        // six options for Love Bites' questions; Confuse Me! has 12000 points, which must not count here
        HomeActivity home = home();
        // Opens the app's own "wordquiz" database for reading and writing, flags 0.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wordquiz").getPath(), null, 0);
        // Copies options 1 and 2 of each question as options 5 and 6, marked with "!" and never
        // right. This gives six options per question.
        db.execSQL("insert into answer_options select question_id, option_ordinal + 4, option_desc || '!', 0"
                + " from answer_options where question_id between 301 and 305 and option_ordinal <= 2");
        // Only Love Bites' own points count: 8000 there, while quiz 1 has 12000.
        db.execSQL("update score_details set score = 12000 where quiz_id = 1");
        db.execSQL("update score_details set score = 8000 where quiz_id = 3");
        db.close();
        QuizPageActivity quiz = shown(loveBites(home));
        for (int i = 0; i < 5; i++) {
            assertEquals(4, options(quiz).size());
            answer(quiz, true, 0);
        }
        ScoreActivity score = next(ScoreActivity.class);
        // 8000 + 5 × 1000 = 13000, at least 12000, so the replay shows three options.
        assertEquals("13000", ((TextView) score.findViewById(R.id.txt_totalscore)).getText().toString());
        score.findViewById(R.id.btn_play).performClick();
        quiz = shown(next(QuizPageActivity.class));
        for (int i = 0; i < 5; i++) {
            List<String> options = options(quiz);
            assertEquals(3, options.size());
            // Of the three options, two are the added "!" copies.
            assertEquals(2, options.stream().filter(o -> o.endsWith("!")).count());
            answer(quiz, true, 0);
        }
    }

    private QuizPageActivity shown(QuizPageActivity quiz) throws InterruptedException {
        View frame = quiz.findViewById(R.id.framelayout);
        waitFor(() -> frame.getVisibility() == View.GONE);
        return quiz;
    }

    /** Taps a right or a wrong option the given time after the question came, then waits for the next one. */
    private void answer(QuizPageActivity quiz, boolean right, long after) {
        // The clock moves on before the tap, so the time taken counts against the wheel.
        clock(after);
        for (int option : OPTIONS) {
            RadioButton button = quiz.findViewById(option);
            // Taps the first option that is right, or the first that is wrong, as asked.
            if (RIGHT.contains(button.getText().toString()) == right) {
                button.performClick();
                break;
            }
        }
        nextQuestion(quiz);
    }

    /** Lets time pass in small steps until the next question or the score screen comes. */
    private void nextQuestion(QuizPageActivity quiz) {
        // Steps of 10 ms catch the next question soon after it shows. The loop also stops once the
        // score screen is asked for.
        TextView text = quiz.findViewById(R.id.text_quiz);
        String asked = text.getText().toString();
        while (asked.equals(text.getText().toString()) && shadowOf(app).peekNextStartedActivity() == null) clock(10);
    }

    private List<String> options(QuizPageActivity quiz) {
        List<String> shown = new ArrayList<>();
        for (int option : OPTIONS) {
            RadioButton button = quiz.findViewById(option);
            if (button.getVisibility() == View.VISIBLE) shown.add(button.getText().toString());
        }
        return shown;
    }

    private String scoreText(ScoreActivity score) {
        return ((TextView) score.findViewById(R.id.txt_score_played)).getText().toString();
    }
}
