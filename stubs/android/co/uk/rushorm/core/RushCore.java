// Stand-in for RushORM's RushCore (co.uk.rushorm, not served by any registry here): keeps the Rush objects in
// Android's SQLite, one table per registered class with (id TEXT PRIMARY KEY, json TEXT), each object as Gson JSON
// (nested objects and lists included).
package co.uk.rushorm.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RushCore {

	private static RushCore instance;

	private final SQLiteDatabase db;
	private final List<Class<? extends Rush>> classi;
	private final Gson gson = new Gson();

	private RushCore(SQLiteDatabase db, List<Class<? extends Rush>> classi) {
		this.db = db;
		this.classi = classi;
		for (Class<? extends Rush> classe : classi) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tabella(classe) + " (id TEXT PRIMARY KEY, json TEXT)");
		}
	}

	public static void initialize(RushClassFinder classFinder, RushStatementRunner statementRunner, RushQueProvider queProvider,
			RushConfig config, RushStringSanitizer sanitizer, Logger logger, List<?> columns,
			RushObjectSerializer serializer, RushObjectDeserializer deserializer) {
		instance = new RushCore(statementRunner.getDatabase(), classFinder.findClasses(config));
	}

	public static RushCore getInstance() {
		return instance;
	}

	public void save(List<? extends Rush> objects) {
		for (Rush object : objects) {
			RushObject o = (RushObject) object;
			if (o.id == null) o.id = UUID.randomUUID().toString();
			ContentValues values = new ContentValues();
			values.put("id", o.id);
			values.put("json", gson.toJson(o));
			db.insertWithOnConflict(tabella(o.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void delete(List<? extends Rush> objects) {
		for (Rush object : objects) {
			RushObject o = (RushObject) object;
			if (o.id != null) db.delete(tabella(o.getClass()), "id = ?", new String[]{o.id});
		}
	}

	public void deleteAll(Class<? extends Rush> clazz) {
		db.delete(tabella(clazz), null, null);
	}

	public void clearDatabase() {
		for (Class<? extends Rush> classe : classi) {
			deleteAll(classe);
		}
	}

	// tutti gli oggetti salvati di una classe, nell'ordine di salvataggio (per RushSearch)
	<T extends Rush> List<T> load(Class<T> clazz) {
		List<T> oggetti = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT id, json FROM " + tabella(clazz) + " ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				T oggetto = gson.fromJson(cursor.getString(1), clazz);
				((RushObject) oggetto).id = cursor.getString(0);
				oggetti.add(oggetto);
			}
		} finally {
			cursor.close();
		}
		return oggetti;
	}

	private static String tabella(Class<?> clazz) {
		return clazz.getSimpleName();
	}
}
