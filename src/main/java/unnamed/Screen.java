/*
 * Marker interface joining screens to GameEventListener without adding members.
 */
package unnamed;

public interface Screen extends GameEventListener {}
