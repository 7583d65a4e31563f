/**
 * {@link Entity}物件池——物件再利用、链表管理。
 */
public final class EntityPool implements GameContext {
    /**
     * Grows on demand. An entry whose index is below 0 is a free slot that acquire can reuse.
     */
    private static Entity[] pool = new Entity[16];
    /**
     * Entries at or beyond poolCount are never scanned or released.
     */
    private static int poolCount;
    /**
     * Sentinel heads of circular lists 1 to 5, stored at list minus one. An empty list's head
     * links to itself.
     */
    private static final Entity[] heads = new Entity[6];

    /**
     * 取得可用实体。
     *
     * @param type 实体类型
     * @param list 链表索引，0 表示不加入链表
     * @return 取得的实体
     */
    public static Entity acquire(int type, int list) {
        Entity ent = null;
        int idx = 0;
        while (true) {
            // Reuses the first free slot found before poolCount, restoring the free entity's index
            // to its position.
            if (idx != poolCount) {
                if ((ent = pool[idx]).index < 0) {
                    ent.index = idx;
                    break;
                }
                idx++;
                continue;
            }
            poolCount++;
            // When the array is full, capacity doubles (16 becomes 32) with the existing entries
            // kept at the front. The final copy moves zero elements.
            if (idx >= pool.length) {
                Entity[] old = pool;
                int len = pool.length;
                int len1 = pool.length;
                int len2 = pool.length;
                int start = len1;
                int count = len;
                Entity[] grown = old;
                if (len2 >= 0) {
                    if (grown.length < count + len2) {
                        Entity[] bigger = new Entity[count + len2];
                        Platform.copyArray(grown, 0, bigger, 0, count);
                        grown = bigger;
                    }
                } else {
                    start -= len2;
                }
                Platform.copyArray(grown, start, grown, start + len2, count - start);
                pool = grown;
            }
            ent = new Entity(idx);
            pool[idx] = ent;
            break;
        }
        // Type, duration and payload are reset on every acquire, for reused and new entities
        // alike.
        ent.type = type;
        ent.duration = 0;
        ent.payload = null;
        // List 0 leaves the entity unlinked. Any other list gets it right after the head, at the
        // front.
        if (list > 0) {
            if (heads[list - 1] == null) {
                heads[list - 1] = new Entity();
            }
            linkAfter(heads[list - 1], ent);
        }
        return ent;
    }

    /**
     * 释放指定索引的实体，返回物件池。
     *
     * @param index 实体索引
     */
    public static void release(int index) {
        Entity ent;
        // An entity that was never linked has a null prev and is not unlinked.
        if ((ent = pool[index]).prev != null) {
            unlink(ent);
        }
        // Index -1 is the free marker that acquire scans for.
        ent.index = -1;
        ent.type = 0;
        ent.payload = null;
    }

    /**
     * 释放全部实体并重设链表头。
     */
    public static void clearAll() {
        for (int i = 0; i < poolCount; i++) {
            if (pool[i].index != -1) {
                release(i);
            }
            // The pool entries are dropped entirely, so acquire later builds fresh Entity objects.
            pool[i] = null;
        }
        poolCount = 0;
        for (int i = 1; i <= 5; i++) {
            if (heads[i] != null) {
                heads[i].next = heads[i];
                heads[i].prev = heads[i];
            }
        }
    }

    /**
     * 释放指定列表中的所有实体。
     *
     * @param list 链表索引
     */
    public static final void clearList(int list) {
        Entity head;
        Entity next = (head = getHead(list)).next;
        while (next != head) {
            int idx = next.index;
            // next is read before release, because release clears the node's links.
            next = next.next;
            release(idx);
        }
    }

    /**
     * 释放指定链表中已到期的实体。
     *
     * @param list 链表索引
     */
    public static final void removeFinished(int list) {
        Entity nxt;
        for (Entity cur = nextInList(null, list); cur != null; cur = nxt) {
            nxt = nextInList(cur, list);
            // Uses frameTicks and >=, so a zero-duration entity is freed as soon as frameTicks
            // reaches its startTime.
            if (GameController.frameTicks >= cur.startTime + cur.duration) {
                release(cur.index);
            }
        }
    }

    /**
     * 取得指定索引的实体。
     *
     * @param i 实体索引
     * @return 索引对应的实体
     */
    public static Entity getEntity(int i) {
        return pool[i];
    }

    /**
     * {@code ent} 链结在指定{@code anchor}之后。
     *
     * @param anchor 前向节点
     * @param ent     待插入节点
     */
    private static void linkAfter(Entity anchor, Entity ent) {
        ent.next = anchor.next;
        ent.prev = anchor;
        anchor.next = ent;
        // The old successor's prev is updated last, reached through the ent.next set on the first
        // line.
        ent.next.prev = ent;
    }

    /**
     * 将{@code ent}从链表中移除。
     *
     * @param ent 待移除节点
     */
    private static void unlink(Entity ent) {
        Entity prev = ent.prev;
        Entity next = ent.next;
        prev.next = next;
        next.prev = prev;
        ent.next = null;
        ent.prev = null;
    }

    /**
     * 取得指定 list 的 head 节点，不存在则自动创建。
     *
     * @param list 链表索引
     * @return 指定 list 的 head 节点
     */
    public static Entity getHead(int list) {
        if (heads[list - 1] == null) {
            heads[list - 1] = new Entity();
        }
        return heads[list - 1];
    }

    /**
     * 依 {@code Entity.sortKey} 对链表 2 升序排序（插入排序）。
     *
     * @param list 链表索引（未使用）
     */
    public static void sortByTime(int list) {
        Entity head;
        Entity cur = (head = getHead(2)).next;
        float last = head.sortKey;
        while (cur != head) {
            float key = cur.sortKey;
            Entity next = cur.next;
            if (key < last) {
                Entity before;
                // Walks back to the nearest node whose key is not greater, so equal keys keep
                // their order. Keys 1, 3, 2 become 1, 2, 3, with 2 relinked after 1.
                for (before = cur.prev; key < before.sortKey; before = before.prev) {
                }
                unlink(cur);
                linkAfter(before, cur);
            } else {
                last = key;
            }
            cur = next;
        }
    }

    /**
     * 释放指定清单中所有寿命已超出期间的实体。
     *
     * @param time 当前时间
     * @param list 链表索引
     */
    public static final void removeOutOfRange(int time, int list) {
        Entity nxt;
        for (Entity cur = nextInList(null, list); cur != null; cur = nxt) {
            nxt = nextInList(cur, list);
            // Entities with zero or negative duration never expire here. Others are freed once
            // more than duration has passed: start 100 with duration 50 is freed at time 151.
            if (cur.duration > 0 && time - cur.startTime > cur.duration) {
                release(cur.index);
            }
        }
    }

    /**
     * 在指定清单中移动一个游标，回传下一个实体。
     *
     * @param ent  目前实体（null 表示从 head 之后第一个开始）
     * @param list 链表索引
     * @return 下一个实体，到达链表末尾时返回 null
     */
    public static Entity nextInList(Entity ent, int list) {
        Entity head = getHead(list);
        Entity next;
        // A null cursor starts at the first entity, and reaching the head again ends the walk with
        // null.
        if ((next = ent == null ? head.next : ent.next) == head) {
            return null;
        }
        return next;
    }
}
