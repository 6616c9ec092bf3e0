/*
 * Tests QuizDatabaseController on a fresh install. The wordquiz database file appears on first
 * use. Unlocking a locked topic gives it score 0 and level 1, and unlock reports success only
 * once. The tests cover per-topic and total scores, tracking of the newest topic datetime, and
 * adding a topic whose date does not parse. They also cover an upgrade from a hand-built version-1
 * schema.
 */
package com.mellevel.quiz;

import android.database.sqlite.SQLiteDatabase;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.bean.Subscription;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends QuizHost {

    private QuizDatabaseController db() {
        return new QuizDatabaseController(app);
    }

    @Test
    public void newInstallCopiesTheAssetAndUnlockedRowsStay() {
        // The file is absent before the first query and present after it, so the controller
        // creates it on first use.
        assertFalse(app.getDatabasePath("wordquiz").exists());
        assertEquals(Arrays.asList(1, 2, 3, 4), db().getAllSubscriptions(null));
        assertTrue(app.getDatabasePath("wordquiz").exists());
        assertEquals(Arrays.asList(1, 2, 3), db().getAllUnlockedSubscriptions(null));
        // A locked topic reports score -1; after unlock it reports 0 and level 1.
        assertEquals(-1, (int) db().getScore(4));

        assertTrue(db().unlock(4));
        // A second unlock of the same topic returns false.
        assertFalse(db().unlock(4));
        assertEquals(Arrays.asList(1, 2, 3, 4), db().getAllUnlockedSubscriptions(null));
        assertEquals(0, (int) db().getScore(4));
        assertEquals(1, db().getLevel(4));
    }

    @Test
    public void scoresAndLevelsPerTopicAndInTotal() {
        // Arguments are topic, level, score and a flag. Topic 4 is locked, so its int score stays
        // -1 and its where-clause score is 0. The null-filter total is 300 + 1200 = 1500, leaving
        // out topic 4's 500.
        db().updatelevelScore(1, 2, 300, 0);
        db().updatelevelScore(3, 1, 1200, 1);
        db().updatelevelScore(4, 2, 500, 0);
        assertEquals(300, (int) db().getScore(1));
        assertEquals(-1, (int) db().getScore(4));
        assertEquals(0, db().getScore("quiz_id=4"));
        assertEquals(1200, db().getScore("quiz_id=3"));
        assertEquals(1500, db().getScore(null));
        assertEquals(2, db().getLevel(1));
    }

    @Test
    public void maxDateFollowsTheNewestServerTopic() {
        // Starting value taken from the shipped topics.
        assertEquals("2014-12-04 00:00:00", db().getMaxDate());
        Subscription t = new Subscription();
        t.setID(8);
        t.setTitle("Odd Ones");
        t.setCoin_value(10);
        // Written without zero padding; the next max-date check expects it back zero-padded, and
        // as the new maximum.
        t.setDatetime("2015-6-1 9:01:00");
        assertTrue(db().addSubscriptionMaster(t));
        db().addSubscriptionDetail(8, 8);
        assertEquals("2015-06-01 09:01:00", db().getMaxDate());
        assertEquals(Arrays.asList(1, 2, 3, 4, 8), db().getAllSubscriptions(null));
        // A newly added topic starts with downloaded set to 1; updatesubscriptionMaster sets it to
        // 2 and leaves the max date alone.
        assertEquals(1, db().getsubscriptionDetails(8).getDownloaded());

        db().updatesubscriptionMaster(8, 2);
        assertEquals(2, db().getsubscriptionDetails(8).getDownloaded());
        assertEquals("2015-06-01 09:01:00", db().getMaxDate());
    }

    @Test
    public void lockedTopicsAreTheOnesNotUnlocked() {
        // Topic 4 is the only locked one in the shipped data.
        assertEquals(Arrays.asList(4), db().getAllLockedSubscriptions());
    }

    @Test
    public void aServerTopicWhoseDateDoesNotParseIsStillStored() {
        Subscription t = new Subscription();
        t.setID(9);
        t.setTitle("Odd Ones");
        t.setDatetime("2015-06-01");
        // A date with no time is still stored with its title but does not change the max date.
        assertTrue(db().addSubscriptionMaster(t));
        assertEquals("Odd Ones", db().getsubscriptionDetails(9).getTitle());
        assertEquals("2014-12-04 00:00:00", db().getMaxDate());
    }

    @Test
    public void upgradeFromVersionOneAddsTheColumnsAfterOneThatExists() {
        app.getDatabasePath("wordquiz").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wordquiz"), null);
        // quiz_details already has the completed column and the version is set to 1, so opening
        // runs the upgrade on a table where one column exists. Queries afterwards succeed with no
        // questions and the quiz is not completed.
        v1.execSQL("CREATE TABLE quiz_details (quiz_id integer(11), question_id integer(11), completed integer(11) default 0 Not Null)");
        v1.execSQL("CREATE TABLE subscription_master (subscription_id integer primary key)");
        v1.setVersion(1);
        v1.close();
        assertEquals(0, db().getQuestions(1).size());
        assertFalse(db().QuizCompleted(1, 1));
    }
}
