/**
 * 单位条目，保存位置与文本资源索引。
 */
public final class Unit {
    public final int kind;
    public float[] position;
    public int frame;
    public int tier;
    public int target;
    public int reward;
    private boolean finished;

    /**
     * 创建新单位。
     *
     * @param kind   实体类型
     * @param px     世界X坐标
     * @param py     世界Y坐标
     * @param frame  文本资源基础索引
     * @param itemid 等级
     * @param cost   奖励
     */
    public Unit(int kind, float px, float py, int frame, int itemid, int cost) {
        this.position = new float[2];
        this.kind = kind;
        this.position[0] = px;
        this.position[1] = py;
        this.frame = frame;
        this.tier = itemid;
        // -1 until a target is assigned.
        this.target = -1;
        this.reward = cost;
    }

    /**
     * 将单位移动到指定坐标并标记为已完成。
     *
     * @param x 目标X坐标
     * @param y 目标Y坐标
     */
    public final void moveTo(float x, float y) {
        position[0] = x;
        position[1] = y;
        // Frame is rebased to 179, so name, stats and detail text all come from index 179 onward.
        frame = 179;
        finished = true;
    }

    /**
     * 返回标签文本（索引 frame + 1）；已完成时返回 null。
     */
    public final String getLabel() {
        // A finished unit has no label, and toString relies on this to omit the comma part.
        if (finished) {
            return null;
        }
        return ResourceArchive.getString(frame + 1);
    }

    /**
     * 按等级选择格式，返回统计文本。
     */
    public final String getStats() {
        int[] args = {frame, frame + 1, frame + 2, frame + 3, frame + 4};
        // Tier below 4 uses format 188, otherwise 189. The arguments are five consecutive text
        // indices from frame.
        return StringFormatter.formatIntArray(tier < 4 ? 188 : 189, args);
    }

    /**
     * 返回详情文本。
     */
    public final String getDetail() {
        int[] args = {frame + 3, frame + 5};
        return StringFormatter.formatIntArray(190, args);
    }

    /**
     * 已完成时只返回名称，否则返回“名称, 标签”。
     */
    @Override
    public final String toString() {
        if (finished) {
            return ResourceArchive.getString(frame);
        }
        return new StringBuffer().append(ResourceArchive.getString(frame)).append(", ").append(getLabel()).toString();
    }
}
