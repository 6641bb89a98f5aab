// Stand-in for RushORM's AndroidRushStringSanitizer (co.uk.rushorm, not served by any registry here): only needs to exist (passed to RushCore.initialize).
package co.uk.rushorm.android;

import co.uk.rushorm.core.RushStringSanitizer;

public class AndroidRushStringSanitizer implements RushStringSanitizer {
}
