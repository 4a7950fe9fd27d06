/*
 * Keeps quiz answers in the answered table, keyed by unit id, page and quiz index, as QuizResult
 * objects. Each public method first checks UserPrefs.isLoginBased(). When it is true, the uid from
 * UserPrefs.get(CTX) goes into the where clause or the ContentValues, so each user's answers stay
 * apart. When it is false, no uid is written or filtered on. Reads go through two private query
 * helpers that share one column list and differ only in sort order and result shape. set() builds
 * an upsert from exist() plus updateValues or insertValues.
 */
package com.taldaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public class AnsweredQuizStore extends SpindleDbHelper {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built store.
     */
    private static volatile AnsweredQuizStore instance = null;

    /**
     * The first caller's Context is kept. Any Context passed later is ignored once instance is
     * set.
     */
    public static AnsweredQuizStore getInstance(Context ctx) {
        if ( instance == null ) {
            synchronized (AnsweredQuizStore.class) {
                if ( instance == null ) {
                    instance = new AnsweredQuizStore(ctx);
                }
            }
        }

        return instance;
    }

    private AnsweredQuizStore(Context ctx) {
        super(ctx);
        // CTX is the inherited field that every UserPrefs.get call in this class reads. TABLE
        // names the table for the inherited helpers.
        CTX = ctx;
        TABLE = DatabaseSchema.TABLE_ANSWERED;
    }

    public ArrayList<QuizResult> all() {
        // A null where clause applies no filter, so this returns rows for every unit and every
        // uid, sorted by page.
        return queryAnswers(null);
    }

    public void delete(String unitId, int page, int qid) {
        if ( UserPrefs.isLoginBased() ) {
            deleteWhere( WhereClauses.quiz(UserPrefs.get(CTX), unitId, page, qid));
        }
        else {
            deleteWhere( WhereClauses.quiz(unitId, page, qid) );
        }
    }

    public boolean exist(String unitId, int page, int qid) {
        if ( UserPrefs.isLoginBased() ) {
            return hasRows( WhereClauses.quiz(UserPrefs.get(CTX), unitId, page, qid) );
        }
        else {
            return hasRows( WhereClauses.quiz(unitId, page, qid) );
        }
    }

    public void insert(QuizResult quiz) {
        // Always passes true as the checked flag, unlike set(), which passes its caller's value
        // through.
        ContentValues values = quiz.toContentValue(true);
        if ( UserPrefs.isLoginBased() ) {
            values.put(DatabaseSchema.COLUMN_UID, UserPrefs.get(CTX));
        }
        insertValues(values);
    }

    public ArrayList<QuizResult> select(String unitId) {
        if ( UserPrefs.isLoginBased() ) {
            return queryAnswers( WhereClauses.bid(UserPrefs.get(CTX), unitId) );
        }
        else {
            return queryAnswers( WhereClauses.bid(unitId) );
        }
    }

    /**
     * Returns answers keyed by quiz index. An empty array means no rows or a failed query.
     */
    public SparseArray<QuizResult> selectPage(String unitId, int page) {
        if ( UserPrefs.isLoginBased() ) {
            return queryAnswersByIndex( WhereClauses.page(UserPrefs.get(CTX), unitId, page) );
        }
        else {
            return queryAnswersByIndex( WhereClauses.page(unitId, page) );
        }
    }

    public void set(QuizResult quiz, boolean checked) {
        ContentValues values = quiz.toContentValue(checked);
        if ( UserPrefs.isLoginBased() ) {
            values.put(DatabaseSchema.COLUMN_UID, UserPrefs.get(CTX));
        }

        // exist() applies the same login-based uid filter as the update below, so the check and
        // the write target the same row.
        if ( exist(quiz.BID, quiz.PAGE, quiz.Q_INDEX) ) {
            if ( UserPrefs.isLoginBased() ) {
                updateValues( WhereClauses.quiz(UserPrefs.get(CTX), quiz.BID, quiz.PAGE, quiz.Q_INDEX), values);
            }
            else {
                updateValues( WhereClauses.quiz(quiz.BID, quiz.PAGE, quiz.Q_INDEX), values);
            }
        }
        else {
            insertValues(values);
        }
    }

    private String[] answerColumns() {
        return new String[]{DatabaseSchema.COLUMN_BID,
                DatabaseSchema.COLUMN_PAGE,
                DatabaseSchema.COLUMN_QUIZ_INDEX,
                DatabaseSchema.COLUMN_QUIZ_ANSWER,
                DatabaseSchema.COLUMN_QUIZ_CHECKED};
    }

    /**
     * A RuntimeException is printed and swallowed, so callers get an empty or partly filled list
     * rather than an error. closeCursor receives null when the query itself threw.
     */
    private ArrayList<QuizResult> queryAnswers(String where) {
        ArrayList<QuizResult> answers = new ArrayList<>();

        Cursor c = null;
        try {
            c = getAdapter().query(DatabaseSchema.TABLE_ANSWERED, answerColumns(), where, null, null, null,
                    DatabaseSchema.COLUMN_PAGE);

            while ( c != null && c.moveToNext() ) {
                answers.add( new QuizResult(c) );
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(c);
        }

        return answers;
    }

    private SparseArray<QuizResult> queryAnswersByIndex(String where) {
        SparseArray<QuizResult> answers = new SparseArray<>();

        Cursor c = null;
        try {
            c = getAdapter().query(DatabaseSchema.TABLE_ANSWERED, answerColumns(), where, null, null, null,
                    DatabaseSchema.COLUMN_QUIZ_INDEX);

            while ( c != null && c.moveToNext() ) {
                QuizResult quiz = new QuizResult(c);
                // SparseArray.put replaces an existing key, so if two rows share a quiz index, the
                // row later in the cursor wins.
                answers.put(quiz.Q_INDEX, quiz);
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(c);
        }

        return answers;
    }
}
