/*
 * Marker type that joins GameEventListener without adding any methods.
 */
package unnamed;

public interface Actor extends GameEventListener {
}
