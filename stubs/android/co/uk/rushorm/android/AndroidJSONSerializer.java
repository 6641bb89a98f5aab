// Stand-in for RushORM's AndroidJSONSerializer (co.uk.rushorm, not served by any registry here): only needs to exist (passed to RushCore.initialize).
package co.uk.rushorm.android;

import co.uk.rushorm.core.RushObjectSerializer;

public class AndroidJSONSerializer implements RushObjectSerializer {
}
