// Stand-in for RushORM's RushClassFinder (co.uk.rushorm, not served by any registry here): lists the classes that get a table.
package co.uk.rushorm.core;

import java.util.List;

public interface RushClassFinder {

	List<Class<? extends Rush>> findClasses(RushConfig rushConfig);
}
