// Stand-in for RushORM's RushConfig (co.uk.rushorm, not served by any registry here): the database settings.
package co.uk.rushorm.core;

public interface RushConfig {

	String dbName();
}
