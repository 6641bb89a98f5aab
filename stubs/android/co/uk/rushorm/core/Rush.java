// Stand-in for RushORM's Rush (co.uk.rushorm, not served by any registry here): an object that can be saved.
package co.uk.rushorm.core;

public interface Rush {

	void save();
}
