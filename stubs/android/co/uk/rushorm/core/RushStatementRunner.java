// Stand-in for RushORM's RushStatementRunner (co.uk.rushorm, not served by any registry here): gives RushCore the SQLite database.
package co.uk.rushorm.core;

import android.database.sqlite.SQLiteDatabase;

public interface RushStatementRunner {

	SQLiteDatabase getDatabase();
}
