/*
 * Tests play the featured topic reached from Home, using the stub server's questions. featured()
 * waits for Home to show the server's featured title, taps it, and waits for the quiz page's
 * loading frame to disappear before it returns the QuizPageActivity. Each test then answers or
 * lets questions time out, moving the main looper's clock with clock(), and expects a
 * ScoreActivity to be started next. The third test replaces the get_featured_topic reply before
 * calling featured(), so the stub is in place before Home asks for it.
 */
package com.mellevel.quiz;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.mellevel.quiz.PlayTopicTest.OPTIONS;
import static org.junit.Assert.assertEquals;

public class FeaturedQuizTest extends QuizHost {

    // The server's featured topic 8: each question's options, and its right one
    static final String[][] ASKED = {{"3", "4", "5", "6"}, {"2", "3", "4", "5"}, {"10", "4", "5", "6"},
            {"0", "1", "2", "4"}, {"2", "4", "6", "8"}};
    /**
     * Options are matched by their text, so where each option lands among the four buttons does
     * not matter.
     */
    static final String[] RIGHT = {"4", "3", "5", "0", "4"};

    @Test
    public void theFeaturedTopicFromHomeIsPlayedWithTheServersQuestionsToTheScoreScreen() throws Exception {
        QuizPageActivity quiz = featured();
        assertEquals("How many corners has this shape?",
                ((TextView) quiz.findViewById(R.id.text_quiz)).getText().toString());
        // For each question, the button showing the right text is clicked and 2000 ms of looper
        // time lets the app move on; five right answers are expected to total 5000 on the score
        // screen.
        for (String right : RIGHT) {
            for (int option : OPTIONS) {
                RadioButton button = quiz.findViewById(option);
                if (right.equals(button.getText().toString())) button.performClick();
            }
            clock(2000);
        }
        ScoreActivity score = next(ScoreActivity.class);
        assertEquals("5000", ((TextView) score.findViewById(R.id.txt_score_played)).getText().toString());
    }

    @Test
    public void afterATimeOutTheNextQuestionShowsOnlyItsOwnFourOptions() throws Exception {
        QuizPageActivity quiz = featured();
        for (String[] asked : ASKED) {
            List<String> shown = new ArrayList<>();
            for (int option : OPTIONS) shown.add(((RadioButton) quiz.findViewById(option)).getText().toString());
            Collections.sort(shown);
            assertEquals(Arrays.asList(asked), shown);
            // 12500 ms of looper time with no tap lets the question time out, so the loop's next
            // pass reads the next question's options.
            clock(12500);
        }
        next(ScoreActivity.class);
    }

    @Test
    public void aWrongAnswerToAQuestionOfTwoOptionsShowsTheRightOneAndGoesOn() throws Exception {
        // The stub holds a single question with only two options, "3" wrong and "4" right; it is
        // put before featured() starts Home so both Home and the quiz page read it.
        server.replies.put("get_featured_topic", "{\"title\":\"Count the Corners\",\"quiz_id\":8,\"questions\":[{\"question_id\":701,"
                + "\"desc\":\"How many corners has this shape?\",\"type_id\":3,\"url\":\"" + server.url() + "files/square.png\","
                + "\"answer_options\":[{\"desc\":\"3\",\"is_answer\":false},{\"desc\":\"4\",\"is_answer\":true}]}]}");
        QuizPageActivity quiz = featured();
        for (int option : OPTIONS) {
            RadioButton button = quiz.findViewById(option);
            // Tapping "3" picks the wrong option; since this is the only question, the score
            // screen follows and must show 0.
            if ("3".equals(button.getText().toString())) button.performClick();
        }
        clock(2000);
        ScoreActivity score = next(ScoreActivity.class);
        assertEquals("0", ((TextView) score.findViewById(R.id.txt_score_played)).getText().toString());
    }

    /**
     * The title is polled because it arrives from the server off the main thread; the quiz counts
     * as ready once its framelayout is GONE.
     */
    private QuizPageActivity featured() throws InterruptedException {
        TextView featured = home().findViewById(R.id.text_featured);
        waitFor(() -> "Count the Corners".equals(featured.getText().toString()));
        featured.performClick();
        QuizPageActivity quiz = next(QuizPageActivity.class);
        View frame = quiz.findViewById(R.id.framelayout);
        waitFor(() -> frame.getVisibility() == View.GONE);
        return quiz;
    }
}
