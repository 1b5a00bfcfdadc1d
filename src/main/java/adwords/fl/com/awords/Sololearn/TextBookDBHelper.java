package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Entity.Section;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The textbook database: sections and their questions, copied once from assets/textbook.json.
 * Options are stored one per line.
 */
public class TextBookDBHelper extends SQLiteOpenHelper {
    private static TextBookDBHelper instance;

    private Context context;

    public static synchronized TextBookDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TextBookDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private TextBookDBHelper(Context context) {
        super(context, "textbook.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE section (id INTEGER PRIMARY KEY, title TEXT, icon TEXT)");
        db.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, section_id INTEGER, question TEXT, options TEXT, answer INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the textbook file into the tables when they are empty. Answers false when the file
     * can't be read, and then nothing is copied.
     */
    public synchronized boolean cloneDataFromFiles() {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "section") > 0) {
            return true;
        }
        db.beginTransaction();
        try (Scanner scanner = new Scanner(context.getAssets().open("textbook.json"), "UTF-8")) {
            JSONArray sections = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", section.getInt("id"));
                values.put("title", section.getString("title"));
                values.put("icon", section.getString("icon"));
                db.insert("section", null, values);

                JSONArray questions = section.getJSONArray("questions");
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject question = questions.getJSONObject(j);
                    JSONArray options = question.getJSONArray("options");
                    ArrayList<String> optionList = new ArrayList<>();
                    for (int k = 0; k < options.length(); k++) {
                        optionList.add(options.getString(k));
                    }
                    values = new ContentValues();
                    values.put("id", question.getInt("id"));
                    values.put("section_id", section.getInt("id"));
                    values.put("question", question.getString("question"));
                    values.put("options", TextUtils.join("\n", optionList));
                    values.put("answer", question.getInt("answer"));
                    db.insert("question", null, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<Section> getAllSections() {
        ArrayList<Section> sections = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, icon FROM section ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                sections.add(new Section(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return sections;
    }

    public int getQuestionNoBySectionId(int sectionId) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "question", "section_id = ?", new String[]{sectionId + ""});
    }

    public ArrayList<Question> getQuestionsBySectionId(int sectionId) {
        ArrayList<Question> questions = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, question, options, answer FROM question WHERE section_id = ? ORDER BY id", new String[]{sectionId + ""})) {
            while (cursor.moveToNext()) {
                questions.add(new Question(cursor.getInt(0), cursor.getString(1), Arrays.asList(cursor.getString(2).split("\n")), cursor.getInt(3)));
            }
        }
        return questions;
    }
}
