/*
 * Holds the table list and the feedback questions in a local SQLite database with two tables,
 * tables and questions. Callers clear a table, insert rows one at a time, then read them back as
 * model objects. Each insert opens the writable database and closes it again, while the clear
 * methods keep a connection in a field and reopen it when needed. Creating or upgrading the schema
 * drops both tables first, so an upgrade discards every stored row.
 */
package com.evretor.dini.feedbackkiosk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evretor.dini.feedbackkiosk.Models.Question;
import com.evretor.dini.feedbackkiosk.Models.TableItem;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Schema version 1; raising it makes onUpgrade run on the next open, which wipes both
        // tables.
        super(context, "tableManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the connection handed over at creation so the clear methods can reuse it instead
        // of opening another.
        this.database = db;
        // Dropping first lets onUpgrade reuse this method and still end with a fresh schema; on a
        // new database these drops do nothing.
        db.execSQL("DROP TABLE IF EXISTS " + "tables");
        db.execSQL("DROP TABLE IF EXISTS " + "questions");
        String CREATE_TABLE = "CREATE TABLE tables(table_id TEXT, tablename TEXT)";
        db.execSQL(CREATE_TABLE);
        String CREATE_QUESTIONS = "CREATE TABLE questions(QuestionId INTEGER, " +
                "Question TEXT, " +
                "QnType_ID INTEGER, " +
                "SortX INTEGER )";
        db.execSQL(CREATE_QUESTIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "tables");
        db.execSQL("DROP TABLE IF EXISTS " + "questions");
        onCreate(db);
    }

    public void clearQuestions() {
        // The insert methods close the connection they get, which can leave this stored one
        // closed, so it is reopened before running the delete.
        if(database == null || database.isOpen() == false) {
            database = getWritableDatabase();
        }
        database.execSQL("delete from " + "questions");
    }

    public void insertQuestion(Question q) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("QuestionId", q.getId());
        values.put("Question", q.getText());
        values.put("QnType_ID", q.getType());
        values.put("SortX", q.getSortOrder());
        db.insert("questions", null, values);
        // Closing after every row means a batch of inserts reopens the database once per row.
        db.close();
    }

    public void insertTable(TableItem t) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("table_id", t.getCode());
        values.put("tablename", t.getName());
        db.insert("tables", null, values);
        db.close();
    }

    /**
     * Appends to the caller's list without clearing it, so calling twice with the same list
     * duplicates every entry; an empty table leaves the list unchanged.
     */
    public void loadTables(ArrayList<TableItem> tables) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT table_id, tablename FROM tables", null);
        if (cursor.moveToFirst()) {
            do {
                TableItem t = new TableItem();
                t.setCode(cursor.getString(0));
                t.setName(cursor.getString(1));
                tables.add(t);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void clearTables() {
        if(database == null || database.isOpen() == false) {
            database = getWritableDatabase();
        }
        database.execSQL("delete from " + "tables");
    }

    public List<Question> getQuestions() {
        List<Question> questionList = new ArrayList<Question>();
        SQLiteDatabase db = getWritableDatabase();
        // Column order differs from the table definition: index 1 is QnType_ID and index 2 the
        // question text, and the reads below follow that order.
        Cursor cursor = db.rawQuery("SELECT QuestionId, QnType_ID, Question, SortX FROM questions", null);
        if (cursor.moveToFirst()) {
            do {
                Question q = new Question();
                // Integer columns are read as text and parsed, so QuestionId, QnType_ID and SortX
                // must each hold a number; a NULL in any of them makes parsing throw.
                q.setId(Integer.parseInt(cursor.getString(0)));
                q.setType(Integer.parseInt(cursor.getString(1)));
                q.setText(cursor.getString(2));
                q.setSortOrder(Integer.parseInt(cursor.getString(3)));
                questionList.add(q);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return questionList;
    }
}
