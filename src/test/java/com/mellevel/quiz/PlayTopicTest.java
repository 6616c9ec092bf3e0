/*
 * Tests playing Love Bites reached through Home and the topics list: after downloading its
 * pictures, with the pictures already on disk, and with the server stopped. A button counts as
 * right when its text is in RIGHT, so the four ids in OPTIONS can be scanned in any order.
 */
package com.mellevel.quiz;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayTopicTest extends QuizHost {

    /**
     * The right answer's text for each of the five Love Bites questions.
     */
    static final List<String> RIGHT = Arrays.asList("smitten", "darling", "woo", "affectionate", "tryst");
    /**
     * The four radio button ids that show a question's options, shared with the featured and
     * scoring tests.
     */
    static final int[] OPTIONS = {R.id.RADIO_FIRST, R.id.RADIO_SECOND, R.id.RADIO_THIRD, R.id.RADIO_Fourth};

    @Test
    public void loveBitesFromTheTopicsScreenScoresEachRightAnswerToTheScoreScreen() throws Exception {
        QuizPageActivity quiz = loveBites(home());
        View frame = quiz.findViewById(R.id.framelayout);
        waitFor(() -> frame.getVisibility() == View.GONE);
        while (shadowOf(app).peekNextStartedService() != null) runService(DownloadService.class);
        File dir = new File(Environment.getExternalStorageDirectory(), ".com.mellevel.quiz/quiz");
        // Files named after question ids 301 to 305 must all be non-empty before any answer is
        // given.
        waitFor(() -> IntStream.rangeClosed(301, 305).allMatch(id -> new File(dir, id + "").length() > 0));
        for (int i = 0; i < 5; i++) {
            for (int option : OPTIONS) {
                RadioButton button = quiz.findViewById(option);
                if (RIGHT.contains(button.getText().toString())) button.performClick();
            }
            // 2000 ms of looper time after each tap lets the next question come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        ScoreActivity score = next(ScoreActivity.class);
        assertEquals("5000", ((TextView) score.findViewById(R.id.txt_score_played)).getText().toString());
    }

    @Test
    public void withEveryPictureAlreadyOnDiskTheQuestionsStart() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".com.mellevel.quiz/quiz");
        dir.mkdirs();
        // One-byte files q301.png to q305.png are written before the topic opens; the test only
        // needs the question text visible once the loading frame is gone.
        for (int id = 301; id <= 305; id++) Files.write(new File(dir, "q" + id + ".png").toPath(), new byte[]{1});
        QuizPageActivity quiz = loveBites(home());
        View frame = quiz.findViewById(R.id.framelayout);
        waitFor(() -> frame.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.text_quiz).getVisibility());
    }

    @Test
    public void whenTheServerCannotBeReachedTheQuizClosesWithAMessage() throws Exception {
        HomeActivity home = home();
        // The server is stopped after Home is up, so only the quiz page's own fetch fails; it must
        // finish and toast the network message.
        server.stop();
        QuizPageActivity quiz = loveBites(home);
        waitFor(quiz::isFinishing);
        assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
    }
}
