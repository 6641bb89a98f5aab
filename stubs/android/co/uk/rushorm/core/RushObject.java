// Stand-in for RushORM's RushObject (co.uk.rushorm, not served by any registry here): base class of the saved models.
package co.uk.rushorm.core;

import java.util.Collections;

public abstract class RushObject implements Rush {

	// id della riga, assegnato da RushCore al primo salvataggio (transient: fuori dal JSON di Gson)
	transient String id;

	@Override
	public void save() {
		RushCore.getInstance().save(Collections.singletonList(this));
	}
}
