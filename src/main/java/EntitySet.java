/**
 * Declares nothing; nothing is used through it.
 */
public interface EntitySet {
}
