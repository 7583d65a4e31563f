package unnamed;

/**
 * Named archive of typed blocks. Layout (big-endian ints, varint strings): int entry count, then
 * per entry: string type, string name, int body length, body (read by the block's read). An entry
 * whose type makes no block is skipped by its length. The root EntryList reads the same layout.
 */
public class DataGroup {
    public String name;
    private ObjectList blocks = new ObjectList();

    public DataGroup(String name) {
        this.name = name;
    }

    public void load(ByteBuffer in) {
        readWith(in, null);
    }

    /**
     * The loader configures each block before its body is read, so ImageData key maps are in
     * place when its rows are read. With no loader, DataTypeFactory makes the blocks.
     */
    public void readWith(ByteBuffer in, DataLoader loader) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String type = in.readString();
            String blockName = in.readString();
            int length = in.readInt();
            DataBlock block = loader == null ? DataTypeFactory.newDataByType(type, blockName) : loader.createData(type, blockName);
            if (block == null) {
                in.readBytes(new byte[length], 0, length);
                continue;
            }
            if (loader != null) loader.registerData(block);
            block.read(in);
            blocks.add(block);
        }
    }

    // Returns null when no block has this name.
    public DataBlock getChild(String blockName) {
        for (int i = 0; i < blocks.size(); i++) {
            DataBlock block = (DataBlock) blocks.get(i);
            if (block.name.equals(blockName)) return block;
        }
        return null;
    }
}
