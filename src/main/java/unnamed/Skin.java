/*
 * A marker type that adds nothing to Services.
 */
package unnamed;

public interface Skin extends Services {}
