package unnamed;

/**
 * A get and set pair over a single integer volume.
 */
public interface ValueAccessor {
    void setVolume(int volume);

    int getVolume();
}
