/*
 * Manages a prepackaged SQLite quiz database for an Android app. On construction it copies a
 * bundled asset file into the app's database folder if no database exists yet, and afterwards it
 * serves reads and writes for subscriptions, quizzes, questions, answer options, scores and
 * per-question progress. All methods share one SQLiteDatabase handle, myDataBase, and most of them
 * close it before returning, so a caller must call openDataBase before each further call, as
 * getAllLockedSubscriptions does between its two reads. Queries are built by joining ids or
 * caller-supplied WHERE text into SQL strings, and rows are read by column position, so the
 * bundled tables' column order must match the indices used here.
 */
package com.mellevel.quiz.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quiz.bean.Answers;
import com.quiz.bean.Questions;
import com.quiz.bean.Subscription;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper mainly for version tracking and upgrades: onCreate builds nothing,
 * because the schema and data arrive with the copied asset file.
 */
public class QuizDatabaseController extends SQLiteOpenHelper {
    /**
     * The same name is used for the asset to copy and for the database file, so both must stay in
     * step.
     */
    private static final String DB_NAME = "wordquiz";
    private static final int DATABASE_VERSION = 3;
    public static final String TABLE_ANSWER_OPTIONS = "answer_options";
    public static final String TABLE_QUESTION_MASTER = "question_master";
    public static final String TABLE_QUIZ_DETAILS = "quiz_details";
    public static final String TABLE_QUIZ_MASTER = "quiz_master";
    public static final String TABLE_SCORE_DETAILS = "score_details";
    public static final String TABLE_SUBSCRIPTION_DETAILS = "subscription_details";
    public static final String TABLE_SUBSCRIPTION_MASTER = "subscription_master";
    public static final String TABLE_USER_MASTER = "user_master";
    public static final String TABLE_USER_SUBSCRIPTIONS = "user_subscriptions";
    /**
     * Static and set by every constructor call; checkDataBase, copyDataBase and openDataBase all
     * build the full file path from it, so it must be assigned before createDataBase runs.
     */
    @SuppressLint({"SdCardPath"})
    private static String DB_PATH;
    /**
     * Static, so it is shared by every instance; update_quizdetails overwrites it from the row it
     * reads before using it.
     */
    static int question_count = 0;
    /**
     * The one handle the query methods use; it is replaced by createDataBase and openDataBase and
     * closed by most methods after a single use.
     */
    private SQLiteDatabase myDataBase;
    private final Context myContext;

    /**
     * Any IOException from createDataBase is turned into an Error, so a database that cannot be
     * prepared stops the app here instead of surfacing later as failed queries.
     */
    public QuizDatabaseController(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        // Takes the folder that holds the database and adds a trailing slash, so DB_PATH + DB_NAME
        // yields the full file path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        try {
            createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * When the file is missing, getWritableDatabase first creates an empty database file at the
     * path, and copyDataBase then writes the asset bytes over it. The handle opened before the
     * copy is the one kept in myDataBase.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        Log.i("alex_app", "db exist " + dbExist);
        if (dbExist) {
            this.myDataBase = getWritableDatabase();
            return;
        }
        this.myDataBase = getWritableDatabase();
        try {
            // A copy failure becomes an Error here, so the IOException branch in the constructor
            // is reached only by failures before this point.
            copyDataBase();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * Tests for an existing database by trying to open it read-only; any exception, such as a
     * missing file, leaves checkDB null and gives false. The handle is closed straight away
     * because it is only a probe.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        if (checkDB != null) {
            return true;
        }
        return false;
    }

    /**
     * Streams the asset into the database file in chunks of 1024 bytes, replacing whatever the
     * file held.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = this.myContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        while (true) {
            int length = myInput.read(buffer);
            // read returns -1 at the end of the stream; the streams are flushed and closed only on
            // this path, so an exception during the copy leaves them open.
            if (length <= 0) {
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return;
            }
            myOutput.write(buffer, 0, length);
        }
    }

    /**
     * Opens a fresh read-write handle on the copied file; callers need this between calls because
     * most methods close myDataBase when they finish.
     */
    public void openDataBase() throws SQLException {
        this.myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * super.close closes the handle the helper holds; myDataBase is closed as well because
     * openDataBase may have replaced it with a handle the helper does not know about.
     */
    public synchronized void close() {
        super.close();
        if (this.myDataBase != null) {
            this.myDataBase.close();
        }
    }

    /**
     * Left empty because the tables come from the copied asset file rather than from SQL run here.
     */
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Upgrades walk from oldVersion straight to the current schema; there is no fall-through
     * between cases. Version 1 receives every column added since, including instructions. Version
     * 2 receives only instructions. Any SQL exception is logged and swallowed, so an upgrade where
     * a column already exists does not abort the open.
     * Version 1's columns are each added on their own, so one that already exists does not skip
     * the ones after it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("version", oldVersion + "    new " + newVersion);
        // Skips the schema changes unless the version is actually moving forward.
        if (newVersion > oldVersion) {
            try {
                switch (oldVersion) {
                    case 1:
                        for (String alter : new String[] {
                                "alter table quiz_details add column completed integer(11) default 0 Not Null",
                                "alter table quiz_details add column qcount integer(11) default 0 Not Null",
                                "alter table subscription_master add column completed_quiz integer(11) default 0 Not Null",
                                "alter table subscription_master add column last_played_time varchar(200) default '2014-11-28 00:00:00'"}) {
                            try {
                                db.execSQL(alter);
                            } catch (Exception e) {
                                Log.i("ALready exist", e.toString());
                            }
                        }
                        db.execSQL("alter table subscription_master add column instructions varchar(200) default 'Please choose the correct answer from the given options'");
                        return;
                    case 2:
                        db.execSQL("alter table subscription_master add column instructions varchar(200) default 'Please choose the correct answer from the given options'");
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ALready exist", e.toString());
            }
        }
    }

    /**
     * Returns only the number of matching rows. The where text is appended to the SQL unchanged,
     * so it must be a valid condition such as "quiz_id=3".
     */
    public int getSubscriptionDetails(String where) {
        String selectQuery;
        if (where != null) {
            selectQuery = "SELECT  * FROM subscription_details WHERE " + where;
        } else {
            selectQuery = "SELECT  * FROM user_master";
        }
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        this.myDataBase.close();
        cursor.close();
        return count;
    }

    /**
     * Returns the third column of the last matching row, or 0 when none match. With quizID 0 every
     * row is read, so the value comes from whichever row the database returns last.
     */
    public int getLevel(int quizID) {
        int score = 0;
        String selectQuery;
        if (quizID != 0) {
            selectQuery = "SELECT  * FROM score_details WHERE quiz_id=" + quizID;
        } else {
            selectQuery = "SELECT  * FROM score_details";
        }
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Log.i("alex_app", String.valueOf(cursor.getInt(2)));
                score = cursor.getInt(2);
            } while (cursor.moveToNext());
        }
        this.myDataBase.close();
        cursor.close();
        return score;
    }

    /**
     * Collects the second column of each subscription_details row, optionally filtered by raw
     * where text; an empty table gives an empty list.
     */
    public ArrayList<Integer> getAllSubscriptions(String where) {
        String selectQuery;
        if (where != null) {
            selectQuery = "SELECT  * FROM subscription_details WHERE " + where;
        } else {
            selectQuery = "SELECT  * FROM subscription_details";
        }
        ArrayList<Integer> items = new ArrayList();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Log.i("alex_app", cursor.getInt(1) + " All");
                items.add(Integer.valueOf(cursor.getInt(1)));
            } while (cursor.moveToNext());
        }
        this.myDataBase.close();
        cursor.close();
        return items;
    }

    /**
     * Same pattern as getAllSubscriptions but over user_subscriptions, the table unlock writes to,
     * so the list holds the ids of unlocked entries.
     */
    public ArrayList<Integer> getAllUnlockedSubscriptions(String where) {
        String selectQuery;
        if (where != null) {
            selectQuery = "SELECT  * FROM user_subscriptions WHERE " + where;
        } else {
            selectQuery = "SELECT  * FROM user_subscriptions";
        }
        ArrayList<Integer> items = new ArrayList();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Log.i("alex_app", cursor.getInt(1) + " subscribed");
                items.add(Integer.valueOf(cursor.getInt(1)));
            } while (cursor.moveToNext());
        }
        this.myDataBase.close();
        cursor.close();
        return items;
    }

    /**
     * The first call closes the handle, so openDataBase is needed before the second read. Example:
     * all gives [1, 2, 3, 4] and unlocked gives [2, 4], so removeAll leaves [1, 3]; removeAll
     * drops every copy of a value, duplicates included. The handle is closed again when this
     * returns.
     */
    public ArrayList<Integer> getAllLockedSubscriptions() {
        ArrayList<Integer> allItems = getAllSubscriptions(null);
        openDataBase();
        ArrayList<Integer> subscribedItems = getAllUnlockedSubscriptions(null);
        allItems.removeAll(subscribedItems);
        return allItems;
    }

    /**
     * Fills a Subscription from the row with this id by column position; when no row matches, an
     * empty Subscription is returned rather than null.
     */
    public Subscription getsubscriptionDetails(int subscriptionID) {
        String selectQuery = "SELECT  * FROM subscription_master WHERE subscription_id=" + subscriptionID;
        Subscription items = new Subscription();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            items.setID(cursor.getInt(0));
            items.setTitle(cursor.getString(1));
            items.setDesc(cursor.getString(2));
            // Columns 10 and 12 match the order onUpgrade appends completed_quiz, last_played_time
            // and then instructions to this table.
            items.setCoin_value(cursor.getInt(7));
            items.setDownloaded(cursor.getInt(8));
            items.setCompletedQuiz(cursor.getInt(10));
            items.setInstructions(cursor.getString(12));
        }
        this.myDataBase.close();
        cursor.close();
        return items;
    }

    /**
     * Returns up to three subscriptions ordered by last_played_time descending. The column holds
     * text, so the order is correct only because every writer uses the same zero-padded date
     * layout.
     */
    public ArrayList<Subscription> getRecentlyPlayed() {
        String selectQuery = "SELECT * FROM subscription_master order by last_played_time desc limit 3";
        ArrayList<Subscription> itemList = new ArrayList();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Subscription items = new Subscription();
                items.setID(cursor.getInt(0));
                items.setTitle(cursor.getString(1));
                items.setDesc(cursor.getString(2));
                items.setDateRecently(cursor.getString(11));
                items.setInstructions(cursor.getString(12));
                itemList.add(items);
            } while (cursor.moveToNext());
        }
        Log.i("DB", itemList.size() + " ");
        this.myDataBase.close();
        cursor.close();
        return itemList;
    }

    /**
     * Treats the row with the highest subscription_id as the newest and returns it, or an empty
     * Subscription when the table is empty.
     */
    public Subscription getNewSubscription() {
        String selectQuery = "SELECT  * FROM subscription_master order by subscription_id desc limit 1";
        Subscription items = new Subscription();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            items.setID(cursor.getInt(0));
            items.setTitle(cursor.getString(1));
            items.setDesc(cursor.getString(2));
            items.setDatetime(cursor.getString(6));
            items.setCoin_value(cursor.getInt(7));
            items.setDownloaded(cursor.getInt(8));
            items.setCompletedQuiz(cursor.getInt(10));
            items.setDateRecently(cursor.getString(11));
            items.setInstructions(cursor.getString(12));
        }
        this.myDataBase.close();
        cursor.close();
        return items;
    }

    /**
     * Stamps a subscription with the given play time text and reports whether a row changed.
     * Unlike most methods it leaves the handle open.
     */
    public boolean updateRecentlyPlayed(int t_id, String viewed) {
        ContentValues values = new ContentValues();
        values.put("last_played_time", viewed);
        if (this.myDataBase.update(TABLE_SUBSCRIPTION_MASTER, values, " subscription_id =" + t_id, null) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sums the second column, the score, over every matching row. For example, rows with scores
     * 300 and 450 give 750; no rows give 0.
     */
    public int getScore(String where) {
        int score = 0;
        String selectQuery;
        if (where != null) {
            selectQuery = "SELECT  * FROM score_details WHERE " + where;
        } else {
            selectQuery = "SELECT  * FROM score_details";
        }
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Log.i("alex_app", String.valueOf(cursor.getInt(1)));
                score += cursor.getInt(1);
            } while (cursor.moveToNext());
        }
        this.myDataBase.close();
        cursor.close();
        return score;
    }

    /**
     * Returns the score from the first matching row, with -1 meaning no score row exists, which
     * lets callers tell a never-unlocked quiz from a score of 0.
     */
    public Integer getScore(int quizID) {
        Log.i("alex_score", String.valueOf(quizID));
        int score = -1;
        String selectQuery;
        if (quizID != 0) {
            selectQuery = "SELECT  * FROM score_details WHERE quiz_id=" + quizID;
        } else {
            selectQuery = "SELECT  * FROM score_details";
        }
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        Log.i("alex_score", String.valueOf(cursor.getCount()));
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            Log.i("score_alex_score", cursor.getInt(0) + " is quizID with level " + cursor.getInt(2) + " and score is " + cursor.getInt(1) + " and is fully unlocked " + cursor.getInt(3));
            score = cursor.getInt(1);
        }
        this.myDataBase.close();
        cursor.close();
        return Integer.valueOf(score);
    }

    /**
     * Picks up to five random question ids for a quiz, keeping only questions with qcount below 2,
     * so a question leaves the pool once update_quizdetails has counted it twice.
     */
    public ArrayList<Integer> getQuestions(int quizID) {
        String selectQuery;
        if (quizID != 0) {
            selectQuery = "SELECT * FROM quiz_details WHERE quiz_id=" + quizID + " and qcount < 2 order by random() limit 5";
        } else {
            // With quizID 0 the qcount filter and the limit of five do not apply; every question
            // id in the table is returned.
            selectQuery = "SELECT  * FROM quiz_details";
        }
        ArrayList<Integer> questions = new ArrayList();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Log.i("alex_app", cursor.getInt(1) + " question");
                questions.add(Integer.valueOf(cursor.getInt(1)));
            } while (cursor.moveToNext());
        }
        Log.i("DB Questions", questions.size() + "  ");
        this.myDataBase.close();
        cursor.close();
        return questions;
    }

    /**
     * Unlocking writes two rows: a user_subscriptions row for user 1 and a starting score_details
     * row with score 0 at level 1.
     */
    public boolean unlock(int quizID) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("user_id", Integer.valueOf(1));
        values.put("subscription_id", Integer.valueOf(quizID));
        // The result of this insert is not checked; only the score_details insert decides the
        // return value.
        this.myDataBase.insert(TABLE_USER_SUBSCRIPTIONS, null, values);
        ContentValues value = new ContentValues();
        value.put("quiz_id", Integer.valueOf(quizID));
        value.put("score", Integer.valueOf(0));
        value.put("level", Integer.valueOf(1));
        value.put("unlock_complete", Integer.valueOf(0));
        if (this.myDataBase.insert(TABLE_SCORE_DETAILS, null, value) == -1) {
            this.myDataBase.close();
        } else {
            this.myDataBase.close();
            result = true;
        }
        return result;
    }

    /**
     * Builds the answer options of one question by column position, then trims and shuffles them
     * based on score; Quiz_id does not affect the result.
     */
    public List<Answers> getAnswers(int Quiz_id, int id, int score) {
        List<Answers> ansList = new ArrayList(0);
        String selectQuery = "SELECT  * FROM answer_options where  question_id = " + id;
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        // A question with no options skips the loop, and the size rules below then see an empty
        // list.
        if (cursor.moveToFirst()) {
            do {
                Answers ans_master = new Answers();
                ans_master.setQuestion_id(cursor.getInt(0));
                ans_master.setAnswer_id(cursor.getInt(1));
                ans_master.setAns_desc(cursor.getString(2));
                ans_master.setAns_is_answ(cursor.getInt(3));
                ansList.add(ans_master);
            } while (cursor.moveToNext());
        }
        Log.i("alex_debug", ansList.size() + " is size of list of answers for question " + id);
        // Worked example: with 6 options and score >= 12000, indices 3, 2 and 1 are removed one
        // after another, from the highest down, so the earlier removals do not shift the later
        // targets. Options 0, 4 and 5 remain, three in all. Below 12000 the list is cut from the
        // end to exactly 4. Lists of 4 or fewer are only shuffled.
        if (ansList.size() > 4) {
            if (score >= 12000) {
                ansList.remove(3);
                ansList.remove(2);
                ansList.remove(1);
            } else {
                for (int i = ansList.size(); i > 4; i--) {
                    ansList.remove(ansList.size() - 1);
                }
            }
            Collections.shuffle(ansList);
        } else {
            Collections.shuffle(ansList);
        }
        Log.i("alex_debug", ansList.size() + " is final size of list of answers for question " + id);
        this.myDataBase.close();
        cursor.close();
        return ansList;
    }

    /**
     * Returns a Questions filled from the matching row, or a blank Questions when the id has no
     * row, so callers never receive null.
     */
    public Questions getAllQuestionMaster(int questionID) {
        Questions question = new Questions();
        String selectQuery = "SELECT  * FROM question_master where question_id=" + questionID;
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        // Column 7 is not read; column 8 supplies the difficulty level.
        if (cursor.moveToFirst()) {
            Questions l_master = new Questions();
            l_master.setQuestionID(cursor.getInt(0));
            l_master.setQuestionDesc(cursor.getString(1));
            l_master.setCorrect_option(cursor.getString(2));
            l_master.setQuestionType(cursor.getInt(3));
            l_master.setQuestionResourceUrl(cursor.getString(4));
            l_master.setQuestionMaxTime(cursor.getInt(5));
            l_master.setQuestionMaxScore(cursor.getInt(6));
            l_master.setQuestionDifficultyLevel(cursor.getInt(8));
            question = l_master;
        }
        this.myDataBase.close();
        cursor.close();
        return question;
    }

    /**
     * Reads the current row, then writes it back with the new downloaded value, a fixed coin_value
     * of 100, empty product ids and the type set to STANDARD. The handle stays open between the
     * read and the write so both use it.
     */
    public boolean updatesubscriptionMaster(int quizID, int downloaded) {
        String selectQuery = "SELECT  * FROM subscription_master WHERE subscription_id=" + quizID;
        Subscription subscription = new Subscription();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            subscription.setID(cursor.getInt(0));
            subscription.setTitle(cursor.getString(1));
            subscription.setDesc(cursor.getString(2));
            subscription.setCoin_value(cursor.getInt(7));
            subscription.setDownloaded(cursor.getInt(8));
            subscription.setDatetime(cursor.getString(9));
            subscription.setInstructions(cursor.getString(12));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("subscription_id", Integer.valueOf(subscription.getID()));
        values.put("subscription_title", subscription.getTitle());
        values.put("subscription_desc", subscription.getDesc());
        values.put("subscription_type", subscription.getType());
        // The second put replaces the first, so subscription_type is always stored as STANDARD.
        values.put("subscription_type", "STANDARD");
        values.put("ios_product_id", "");
        values.put("android_product_id", "");
        values.put("subscription_modified_dat", subscription.getDatetime());
        values.put("coin_value", Integer.valueOf(100));
        values.put("downloaded", Integer.valueOf(downloaded));
        values.put("instructions", subscription.getInstructions());
        long rowID = -2;
        String args = String.valueOf(quizID);
        // A row whose downloaded value is already 3 is left untouched; rowID then stays -2, so the
        // method still returns true.
        if (subscription.getDownloaded() != 3) {
            rowID = this.myDataBase.update("subscription_master", values, "subscription_id=?", new String[]{args});
        }
        Log.i("alex_downloaded", rowID + "  " + quizID);
        this.myDataBase.close();
        // update returns a row count, so only -1 gives false; a count of 0 rows still gives true.
        if (rowID == -1) {
            return false;
        }
        return true;
    }

    /**
     * Inserts an option only if no row with the same question id and ordinal exists, so repeated
     * downloads do not create duplicates. Returns true when the row was already there or the
     * insert worked, and false only when the insert gives -1.
     */
    public boolean addAnswerOptions(Answers answer) {
        String selectQuery = "SELECT  * FROM answer_options WHERE question_id = " + answer.getQuestion_id() + " and option_ordinal = " + answer.getAnswer_id();
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        boolean exists = true;
        if (exists) {
            Log.i("alex_question", exists + "   " + cursor.getCount());
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("question_id", Integer.valueOf(answer.getQuestion_id()));
                values.put("option_ordinal", Integer.valueOf(answer.getAnswer_id()));
                values.put("option_desc", answer.getAns_desc());
                values.put("correct_answer", Integer.valueOf(answer.getAns_is_answ()));
                long rowID = this.myDataBase.insert("answer_options", null, values);
                Log.i("alex_question_downloaded", rowID + "   ");
                cursor.close();
                this.myDataBase.close();
                // insert reports failure as -1.
                if (rowID == -1) {
                    exists = false;
                } else {
                    exists = true;
                }
            } else {
                cursor.close();
                this.myDataBase.close();
            }
        } else {
            cursor.close();
            this.myDataBase.close();
            Log.i("Inserting db", "Data exist in table");
        }
        return exists;
    }

    /**
     * Writes the question into question_master and links it to the quiz in quiz_details. The first
     * insert's result is ignored, so an existing question_id still gets a new link row and the
     * return value reflects only the link.
     */
    public boolean addQuestion(int quizID, Questions question) {
        ContentValues values = new ContentValues();
        values.put("question_id", Integer.valueOf(question.getQuestionID()));
        values.put("question_desc", question.getQuestionDesc());
        values.put("question_score_type", question.getQuestionScoreType());
        values.put("question_max_time", Integer.valueOf(question.getQuestionMaxTime()));
        values.put("question_difficulty_level", Integer.valueOf(question.getQuestionDifficultyLevel()));
        values.put("question_resource_ref", question.getQuestionResourceUrl());
        values.put("question_max_score", Integer.valueOf(question.getQuestionMaxScore()));
        values.put("question_type_id", Integer.valueOf(question.getQuestionType()));
        values.put("correct_option", question.getCorrect_option());
        this.myDataBase.insert("question_master", null, values);
        ContentValues value = new ContentValues();
        value.put("question_id", Integer.valueOf(question.getQuestionID()));
        value.put("quiz_id", Integer.valueOf(quizID));
        long rowID = this.myDataBase.insert(TABLE_QUIZ_DETAILS, null, value);
        this.myDataBase.close();
        if (rowID == -1) {
            return false;
        }
        return true;
    }

    /**
     * Links a quiz to a subscription with one row; returns false only when the insert gives -1.
     */
    public boolean addSubscriptionDetail(int subscriptionID, int quizID) {
        ContentValues values = new ContentValues();
        values.put("subscription_id", Integer.valueOf(subscriptionID));
        values.put("quiz_id", Integer.valueOf(quizID));
        long rowID = this.myDataBase.insert(TABLE_SUBSCRIPTION_DETAILS, null, values);
        this.myDataBase.close();
        if (rowID == -1) {
            return false;
        }
        return true;
    }

    /**
     * Inserts a subscription with downloaded set to 1 and a fixed starting last_played_time, so
     * new entries sort last in getRecentlyPlayed until they are played.
     */
    public boolean addSubscriptionMaster(Subscription subscription) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("subscription_id", Integer.valueOf(subscription.getID()));
        values.put("subscription_title", subscription.getTitle());
        values.put("subscription_desc", subscription.getDesc());
        values.put("subscription_type", subscription.getType());
        values.put("subscription_type", "STANDARD");
        values.put("ios_product_id", "");
        values.put("android_product_id", "");
        Date date = null;
        // The incoming date string is parsed and re-formatted with the same pattern. This keeps
        // subscription_modified_dat in one fixed layout, which getMaxDate depends on because max()
        // on text compares strings. For example, "2015-3-5 9:01:00" is normalised to "2015-03-05
        // 09:01:00".
        // A date that does not parse is left out; the column stays NULL, which max() skips.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(subscription.getDatetime());
            System.out.println(date);
            System.out.println(formatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            values.put("subscription_modified_dat", formatter.format(date));
        }
        values.put("coin_value", Integer.valueOf(subscription.getCoin_value()));
        values.put("downloaded", Integer.valueOf(1));
        values.put("last_played_time", "2014-11-28 00:00:00");
        values.put("instructions", subscription.getInstructions());
        long rowID = 0;
        try {
            // Exceptions from insert, such as constraint errors, are mapped to -1 so the method
            // reports false instead of throwing.
            rowID = this.myDataBase.insert(TABLE_SUBSCRIPTION_MASTER, null, values);
        } catch (Exception e2) {
            rowID = -1;
        }
        this.myDataBase.close();
        if (rowID == -1) {
            result = false;
        }
        return result;
    }

    /**
     * Overwrites the score, level and unlock flag of the quiz's existing score_details row. It
     * inserts nothing, so unlock must have created the row first.
     */
    public boolean updatelevelScore(int quizID, int level, int score, int unlock) {
        String selectQuery = "SELECT  * FROM score_details where quiz_id=" + quizID;
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        // The current row is read only for logging and has no effect on the update.
        if (cursor.moveToFirst()) {
            Log.i("score_alex", cursor.getInt(0) + " is quizID with level " + cursor.getInt(2) + " and score is " + cursor.getInt(1) + " and is fully unlocked " + cursor.getInt(3));
            Log.i("score_alex", quizID + " is quizID with level " + level + " and score is " + score + " and is fully unlocked " + unlock);
        }
        cursor.close();
        ContentValues value = new ContentValues();
        value.put("quiz_id", Integer.valueOf(quizID));
        value.put("score", Integer.valueOf(score));
        value.put("level", Integer.valueOf(level));
        value.put("unlock_complete", Integer.valueOf(unlock));
        // update returns the number of rows changed, so rowID is 0 and not -1 when the quiz has no
        // row, and the method then still returns true.
        long rowID = this.myDataBase.update(TABLE_SCORE_DETAILS, value, "quiz_id=" + quizID, null);
        Log.i("score_alex", score + " for the quizid to be inserted " + quizID);
        this.myDataBase.close();
        Log.i("score_updated", rowID + " " + score);
        if (rowID == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the latest subscription_modified_dat as text. max() over text compares strings,
     * which is why addSubscriptionMaster stores one fixed layout.
     */
    public String getMaxDate() {
        String maxDate = "";
        String selectQuery = "SELECT  max(subscription_modified_dat) FROM subscription_master";
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        // An aggregate without GROUP BY always returns one row, so on an empty table getString
        // gives null, not the empty string set above.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            maxDate = cursor.getString(0);
        }
        cursor.close();
        this.myDataBase.close();
        return maxDate;
    }

    /**
     * Marks a question completed and raises its qcount by one. For example, a stored qcount of 1
     * becomes 2, after which getQuestions no longer selects that question. Unlike most methods it
     * leaves the handle open.
     */
    public boolean update_quizdetails(int question_id) {
        String qcount = "SELECT qcount FROM quiz_details where question_id=" + question_id;
        String selectQuery = "SELECT  * FROM quiz_details where question_id=" + question_id;
        Cursor cursor_qcount = this.myDataBase.rawQuery(qcount, null);
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        // When no row matches, question_count keeps its value from an earlier call, but the second
        // cursor is then empty too, so nothing is written.
        if (cursor_qcount != null && cursor_qcount.moveToFirst()) {
            Log.d("acme_databaseii", " " + cursor_qcount.getInt(0));
            question_count = cursor_qcount.getInt(0);
            Log.d("acme_databaseii", " " + question_count);
            question_count++;
        }
        if (cursor.moveToFirst()) {
            Log.d("acme_database", "" + cursor_qcount.getInt(0));
            ContentValues value = new ContentValues();
            value.put("quiz_id", Integer.valueOf(cursor.getInt(0)));
            value.put("question_id", Integer.valueOf(question_id));
            value.put("completed", Integer.valueOf(1));
            value.put("qcount", Integer.valueOf(question_count));
            // Updates every quiz_details row for this question id, across all quizzes, with the
            // quiz id read from the first matching row.
            this.myDataBase.update("quiz_details", value, "question_id=?", new String[]{String.valueOf(question_id)});
            Log.i("acme_databaseii", " " + cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getInt(2) + " " + cursor.getInt(3) + " ");
        }
        cursor_qcount.close();
        cursor.close();
        return true;
    }

    /**
     * Counts completed questions of one quiz from the number of rows returned; a quiz with none
     * gives 0.
     */
    public int show_progress(int q_id) {
        String selectQuery = "SELECT completed FROM quiz_details where completed = 1 AND  quiz_id= " + q_id;
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // getCount does not depend on the moveToFirst above; it is the row count of the query.
        int sum = cursor.getCount();
        Log.d("show_progresst", "" + sum);
        cursor.close();
        this.myDataBase.close();
        return sum;
    }

    /**
     * count() always returns exactly one row, so moveToFirst and getInt(0) are valid even when the
     * quiz has no questions, giving 0.
     */
    public int show_totalQuestions(int q_id) {
        String selectQuery = "SELECT count(quiz_id) FROM quiz_details where quiz_id= " + q_id;
        Cursor cursor = this.myDataBase.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        Log.i("show_", count + " ");
        cursor.close();
        this.myDataBase.close();
        return count;
    }

    /**
     * Stores a completed-quiz counter for one subscription and reports whether any row changed.
     */
    public boolean QuizCompleted(int q_id, int value) {
        ContentValues values = new ContentValues();
        values.put("completed_quiz", Integer.valueOf(value));
        boolean result = this.myDataBase.update(TABLE_SUBSCRIPTION_MASTER, values, " subscription_id = " + q_id, null) > 0;
        this.myDataBase.close();
        return result;
    }

    /**
     * Sets qcount for every question of a quiz at once; a value of 0, for example, puts all of
     * them back into the pool getQuestions draws from.
     */
    public boolean qCountUpdate(int q_id, int value) {
        ContentValues values = new ContentValues();
        values.put("qcount", Integer.valueOf(value));
        boolean result = this.myDataBase.update(TABLE_QUIZ_DETAILS, values, " quiz_id = " + q_id, null) > 0;
        this.myDataBase.close();
        return result;
    }
}
