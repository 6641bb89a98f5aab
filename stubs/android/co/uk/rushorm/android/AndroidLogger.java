// Stand-in for RushORM's AndroidLogger (co.uk.rushorm, not served by any registry here): only needs to exist (passed to RushCore.initialize).
package co.uk.rushorm.android;

import co.uk.rushorm.core.Logger;
import co.uk.rushorm.core.RushConfig;

public class AndroidLogger implements Logger {

	public AndroidLogger(RushConfig config) {
	}
}
