// Stand-in for RushORM's AndroidRushConfig (co.uk.rushorm, not served by any registry here): the database file name.
package co.uk.rushorm.android;

import android.content.Context;

import co.uk.rushorm.core.RushConfig;

public class AndroidRushConfig implements RushConfig {

	public AndroidRushConfig(Context context) {
	}

	@Override
	public String dbName() {
		return "rush.db";
	}
}
