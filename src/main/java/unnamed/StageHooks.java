/*
 * Empty interface extending Skin, adding no members of its own.
 */
package unnamed;

public interface StageHooks extends Skin {
}
