package unnamed;

/**
 * Makes the blocks of a DataGroup and configures each one before its body is read.
 */
public interface DataLoader {
    DataBlock createData(String type, String name);

    void registerData(DataBlock block);
}
