// Stand-in for RushORM's RushObjectSerializer (co.uk.rushorm, not served by any registry here): only needs to exist (passed to RushCore.initialize).
package co.uk.rushorm.core;

public interface RushObjectSerializer {
}
