/*
 * Adds no members of its own; implementers share the Skin type.
 */
package unnamed;

public interface Entity extends Skin {
}
