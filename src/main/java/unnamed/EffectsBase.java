/*
 * Empty interface extending GameEventListener; the puzzle screen, its stones and the level logic
 * implement it.
 */
package unnamed;

public interface EffectsBase  extends GameEventListener {


}
