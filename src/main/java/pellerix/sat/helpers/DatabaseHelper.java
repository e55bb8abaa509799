/*
 * Maps each model class to a table by reflection. onCreate builds one table per entry of TABLES,
 * with an autoincrement id plus one column for each non-static field other than id, then fills the
 * tables from the bundled JSON bank. select, insert, update and delete each find the table by the
 * model's class and read or write fields by name, so a model's field names must match its columns
 * exactly. get shares one helper, tied to the application context.
 */
package pellerix.sat.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pellerix.sat.models.Answer;
import pellerix.sat.models.Chapter;
import pellerix.sat.models.Guess;
import pellerix.sat.models.Part;
import pellerix.sat.models.Practice;
import pellerix.sat.models.Question;
import pellerix.sat.models.Quiz;
import pellerix.sat.models.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's one database. Each model class has a table whose columns are named like the model's
 * fields; on first use the tables are created and filled with the question bank in
 * assets/question_bank.json.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Order matters: onCreate creates and fills the tables in this order. TABLES.get returns null
     * for any class not listed, so every query needs a listed model class.
     */
    private static final Map<Class<?>, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put(Practice.class, "practices");
        TABLES.put(Chapter.class, "chapters");
        TABLES.put(Part.class, "parts");
        TABLES.put(Test.class, "tests");
        TABLES.put(Question.class, "questions");
        TABLES.put(Answer.class, "answers");
        TABLES.put(Quiz.class, "quizzes");
        TABLES.put(Guess.class, "guesses");
    }

    /**
     * Shared by every caller of get; replaced only when a different application context arrives.
     */
    private static DatabaseHelper instance;
    private Context context;

    private DatabaseHelper(Context context) {
        // The version is fixed at 1 and onUpgrade is empty. onCreate runs only when the database
        // file is first made, so a changed model is never reflected in an existing install's
        // tables.
        super(context, "sat.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each build a helper. Storing the application context
     * rather than an activity keeps callers from different screens on one instance.
     */
    public static synchronized DatabaseHelper get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<Class<?>, String> table : TABLES.entrySet()) {
            // For Part this starts CREATE TABLE parts (id INTEGER PRIMARY KEY AUTOINCREMENT,
            // "token" TEXT, and so on. Quoting keeps each field name exactly as written.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getValue() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(table.getKey())) {
                // Only String becomes TEXT. Every other type, including boolean, becomes INTEGER
                // defaulting to 0, which is where unset counters start.
                sql.append(", \"").append(field.getName()).append(field.getType() == String.class ? "\" TEXT" : "\" INTEGER DEFAULT 0");
            }
            db.execSQL(sql.append(")").toString());
        }
        // The whole asset is collected as bytes before decoding, so a UTF-8 character split across
        // two 8192-byte reads is not broken.
        try (InputStream in = context.getAssets().open("question_bank.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            JSONObject bank = new JSONObject(bytes.toString("UTF-8"));
            // Each bank key named like a table holds that table's rows. optJSONArray gives null
            // for a missing key, and the loop guard then skips the table.
            for (String table : TABLES.values()) {
                JSONArray rows = bank.optJSONArray(table);
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every JSON value is stored as its string form, and INTEGER affinity
                        // turns numeric text back into numbers. A row key with no matching column
                        // makes insertOrThrow throw.
                        values.put(key, row.get(key).toString());
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
        } catch (Exception e) {
            // Any read, parse or insert failure aborts onCreate. The helper runs onCreate inside a
            // transaction, so no partial tables remain and the next open tries again.
            throw new IllegalStateException("question bank could not be loaded", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * rows of the model's table that match selection, as models
     */
    public <T> ArrayList<T> select(Class<T> type, String selection, String[] args, String orderBy, String limit) {
        ArrayList<T> models = new ArrayList<>();
        // selection and args pass straight to SQLite, as in select(Part.class, "chapter_token =
        // ?", new String[]{token}, "id", null). Models need a no-argument constructor, which may
        // be package-private, hence setAccessible.
        try (Cursor cursor = getReadableDatabase().query(TABLES.get(type), null, selection, args, null, null, orderBy, limit)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                // id is included here, so models read back carry their real row id. A field with
                // no column makes getColumnIndexOrThrow throw.
                for (Field field : fields(type)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(model, cursor.getString(column));
                    } else if (field.getType() == boolean.class) {
                        // Booleans are stored as 0 or 1 by values(); any positive number reads as
                        // true.
                        field.setBoolean(model, cursor.getInt(column) > 0);
                    } else {
                        // Any type other than String and boolean is treated as int.
                        field.setInt(model, cursor.getInt(column));
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    public long insert(Object model) {
        // values() omits id, so AUTOINCREMENT assigns it. The new row id is returned, but the
        // model's own id field is left at its old value.
        return getWritableDatabase().insertOrThrow(TABLES.get(model.getClass()), null, values(model));
    }

    public int update(Object model) {
        // Matches on the model's id field and returns the number of rows changed. That is 0 for a
        // model whose id is still 0, such as one just inserted and not read back.
        return getWritableDatabase().update(TABLES.get(model.getClass()), values(model), "id = ?", new String[]{String.valueOf(id(model))});
    }

    public int delete(Object model) {
        return getWritableDatabase().delete(TABLES.get(model.getClass()), "id = ?", new String[]{String.valueOf(id(model))});
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                // Booleans become "1" or "0" to match how select reads them back; null stays SQL
                // NULL.
                values.put(field.getName(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static int id(Object model) {
        try {
            // getDeclaredField sees only the class's own fields, so the id must be declared on the
            // model itself, not inherited.
            Field id = model.getClass().getDeclaredField("id");
            id.setAccessible(true);
            return id.getInt(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every stored field including id, as select needs to fill whole models.
     */
    private static ArrayList<Field> fields(Class<?> type) {
        return fields(type, true);
    }

    /**
     * the fields stored as columns beside the id
     */
    private static ArrayList<Field> columns(Class<?> type) {
        return fields(type, false);
    }

    private static ArrayList<Field> fields(Class<?> type, boolean withId) {
        ArrayList<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Static fields are skipped so constants never become columns. getDeclaredFields also
            // leaves out superclass fields.
            if (!Modifier.isStatic(field.getModifiers()) && (withId || !field.getName().equals("id"))) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
