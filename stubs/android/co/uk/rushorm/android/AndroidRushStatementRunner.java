// Stand-in for RushORM's AndroidRushStatementRunner (co.uk.rushorm, not served by any registry here): opens the
// app's SQLite database file of the given name.
package co.uk.rushorm.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.uk.rushorm.core.RushConfig;
import co.uk.rushorm.core.RushStatementRunner;

public class AndroidRushStatementRunner implements RushStatementRunner {

	private final SQLiteDatabase database;

	public AndroidRushStatementRunner(Context context, String dbName, RushConfig config) {
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	@Override
	public SQLiteDatabase getDatabase() {
		return database;
	}
}
