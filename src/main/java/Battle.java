/**
 * Keeps one round of a hex-board match game as static state: cells holds one byte per cell, flags
 * holds marker bits per cell, and params/costs come from the level data. init must run first to
 * copy that data and allocate both buffers, then setup lays out the board. advance is called
 * repeatedly; it spawns pieces at a rate carried in fraction, then resolve marks every group big
 * enough to clear. expand clears and scores the group at a position and chains clears while timer
 * runs. Both rely on collect, whose breadth-first fill is written into the shared frontier list.
 */
public final class Battle implements Drawable {

    /**
     * Board geometry; cells and flags are buffers it created and are indexed through its toIndex.
     */
    public static BitGrid grid;
    /**
     * 0 is off the board, 1 is free, 2 comes from the block mask, 3 and 4 (stones) are placed by
     * setup, and 5 to 10 are the weighted piece types.
     */
    public static byte[] cells;
    /**
     * Bit 2 marks cells of a group at or above threshold, bit 4 marks cells collect has taken, bit
     * 8 marks cells whose effect was already spawned in the current chain.
     */
    private static byte[] flags;
    /**
     * Scratch coordinates shared by sweep, expand and collect; each call overwrites them.
     */
    private static int[] cursor = new int[2];
    private static IntList frontier = new IntList();
    /**
     * Cells holding 2 or more, recounted at the start of each advance.
     */
    public static int openCount;
    public static int score;
    /**
     * Chain timer: expand sets it to 4000 and advance takes off 20 per call, so a chain ends after
     * 200 calls with no clear.
     */
    private static int timer;
    private static int turns;
    private static int threshold;
    private static int[] costs; // spawn weights of the 6 piece types
    static float fraction;
    /**
     * Used indices: 2 threshold, 3 pieces spawned by spawnRemaining plus preplaced ones, 4
     * crowding limit, 5 and 6 spawn rates, 7 rate bonus, 8 block mask, 9 stones, 10 type-3 pieces.
     */
    private static int[] params = new int[11]; // 11 level data
    public static boolean flagged;
    


    public static void init( int[] levelData, int offset )
    {
        costs = new int[6];
        // The 11 params come first in levelData, then the 6 costs.
        Platform.copyArray(levelData, offset, params, 0, 11);
        Platform.copyArray(levelData, offset+11, costs, 0, 6);

        score = 0;
        threshold = params[2];
        flagged = false;

        // Both buffers come from the same grid, so a cell index is valid in cells and flags alike.
        cells = ( grid = new BitGrid() ).newBuffer();
        flags = grid.newBuffer();
        openCount = 0;
        fraction = 0.0f;
        timer = 0;
        turns = 0;

    }


    public static void setup() {
        
        ArrayFill.fillBytes(Battle.cells, 0);
        grid.setCell(Battle.cells, 1, 1, 0, 5);
        grid.setCell(Battle.cells, 1, 0, 1, 6);
        grid.setCell(Battle.cells, 1, 0, 2, 7);
        grid.setCell(Battle.cells, 1, 0, 3, 6);
        grid.setCell(Battle.cells, 1, 1, 4, 5);
        
        // Each nonzero cell, in index order, takes the next bit of the mask; with params[8] = 5
        // (binary 101), the first and third such cells become 2.
        int bit = 0;
        int blockMask = params[8];


        for (int i = 0; i < 35; i++){
            if (cells[i] != 0) {
                if ((blockMask & (1 << bit)) != 0){
                    cells[i] = 2;
                } 
                bit++;
            }
        }
            
        // Preplaced pieces land on random free cells without the spawn animation.
        for(int cnt = params[10]; cnt-->0; ) assign(3, false);
        for(int cnt = params[9]; cnt-->0; ) assign(4, false);
    }


    public static void advance(int dt) {
        int i;
        // Counted fresh on each call, so the cap check below sees the board as it stands now.
        for(openCount = 0, i = 35; --i >= 0; ) if( cells[i] >= 2 ) openCount++;

        // When the timer runs out, the chain count resets and bit 8 is cleared, so the next clears
        // spawn their effects again.
        if( timer > 0 && (timer -= 20) <= 0 ) {
            turns = timer = 0;
            GameSession.manager.clear();
            clearFlags(8);
        }
        // The rate switches from params[5] to params[6] once openCount reaches params[4].
        int base = params[ openCount < params[4] ? 5 : 6 ];
        int bonus = dt * params[7] / 60000;
        // Pieces due this call: with base 30 and no bonus, 20 * 30 / 60000 = 0.01, so fraction
        // reaches 1 and one piece spawns every 100 calls.
        float delta = (20 * (base + bonus)) / 60000f;
        int count = (int) Math.floor(fraction += delta);
        fraction -= count;
        boolean spawned = count > 0;
        while( count-- > 0 ) {
            // With 29 cells taken the round ends before another piece is placed.
            if( openCount == 29 ) {
                GameController.screen.finish(false, 129);
                return;
            }
            assign( pickWeight(), true );
        }
        // Groups are marked again only when the board changed.
        if( spawned ) resolve();
    }


    private static void assign(int type, boolean animate) {
        byte[] cs = cells; int m = cs.length; int n = 0;
        // Two passes: count the free cells, then walk to the randomly chosen one, so every free
        // cell is equally likely.
        for(int i = 0; i < m; i++ ) if( cs[i] == 1 ) n++;
        // With no free cell the board is left unchanged.
        if( n == 0 ) return;
        int index = Platform.nextRandom(n);
        int slot = -1;
        for(int i = 0; i < m; i++ )
            if( cs[i] == 1 && index-- == 0 ) {
                slot = i;
                break;
            }
        if( slot < 0 ) return;
        if( animate )
            TileRenderer.setTileState(slot, 1, GameSession.manager.time);
        cells[slot] = (byte) type;
    }


    private static byte pickWeight() {
        // Weighted pick: with costs {3,1,0,0,0,2} and r = 3, r - 3 = 0 keeps going, r - 1 = -1
        // stops at i = 1, giving type 6.
        int t = 0, i = costs.length;
        while( i-- > 0 ) t += costs[i];
        int r = Platform.nextRandom(t);
        for(i = 0; (r -= costs[i]) >= 0; i++ );
        return (byte) (5 + i);
    }


    public static void spawnRemaining()
    {
        // Preplaced stones and type-3 pieces count toward params[3], so only the rest are spawned
        // here.
        int num = params[3] - params[9] - params[10];
        while( num-- > 0) {
            assign( pickWeight(), true );
        }
    }


    public static int walk(int[] pos, int dir, int state) {
        // State 0 runs along dir to the last board cell and returns 1; each later call steps back
        // one cell with dir+3, returning the next state or -1 once it leaves the board or reaches
        // a 0 cell.
        if( state == 0 ) {
            while( grid.isInside(pos) && grid.getCell(cells, pos[0], pos[1]) != 0 )
                HexGrid.stepHexCursor(pos, dir);
            HexGrid.stepHexCursor(pos, dir+3);
            return 1;
        } else {
            HexGrid.stepHexCursor(pos, dir+3);
            if( grid.isInside(pos) && grid.getCell(cells, pos[0], pos[1]) > 0 )
                return state + 1;
            else return -1;
        }
    }


    public static int sweep(int[] pos, int dir)
    {
        int blocked = 0;
        // Works on the shared cursor, so pos is left unchanged; the result is the run of board
        // cells from pos along dir.
        PointUtil.copyPoint(cursor, pos);
        while( grid.isInside(cursor) ) {
            if( grid.getCell(cells, cursor) == 0 ) break;
            HexGrid.stepHexCursor(cursor, dir);
            blocked++;
        }
        return blocked;
    }

    public static void expand(int[] pos)
    {
        int index = grid.toIndex(pos);
        byte t = cells[index];
        // collect skips cells with bit 4, so the bit is cleared before a fresh fill.
        clearFlags(0x4);
        int mult = collect(frontier, index);
        int total = frontier.size();
        
        // Groups below threshold are left alone and nothing is scored.
        if (mult < threshold)
            return;

        score += mult;
        int offset = 0;
        int size = 0;

        for (int i4 = 0; i4 < total; i4++) {
            int key = frontier.get(i4);

            // negative entries mark the start of the next ring
            if( key < 0 ) {
                // Markers hold the negated ring depth, so offset is the distance in steps from the
                // start cell.
                offset = -key;
                continue;
            }
            // Each ring's animation and labels start 100 later than the ring before.
            int o = offset * 100;
            TileRenderer.setTileState(key, 2, GameSession.manager.time + o);
            grid.toCoords(cursor, key);
            TileRenderer.computeScreenPos(cursor, cursor[0], cursor[1]);
            // Bit 8 keeps a cell from spawning a second timer effect within one chain.
            if( !hasFlag(key, 8) ) {
                GameSession.manager.spawnTimer(cursor[0], cursor[1], 0, 40);
                setFlag(key, 8);
            }

            // Clearing a stone sets flagged instead of scoring a bonus point.
            if( cells[key] == 0x4 ) {
                flagged = true;
            } else if( size >= threshold) {
                TextLayout label;
                HudRenderer3.appendCount(label = HudRenderer3.createAlignedLayout(cursor[0], cursor[1], o), 1);
                label.layout(Gfx.getTargetWidth(), true);
                GameScreen2.addScore(1);
            }

            // Cleared cells, stones included, become free for later spawns.
            cells[key] = 0x1;
            size++;

        }

        turns++;
        timer = 4000;
        boolean chained = turns > 1;
        // j counts the cells of the cleared type that are left
        int j = 0;
        // Each pass searches from i4 for the next cell still holding type t; setting i4 to that
        // index lets the loop increment resume just after it.
        for( int i4 = 0 ; true; i4++ ) {
            byte[] cs = cells;
            byte type = t;

            int pos0;
            int i = i4;
            int n = cs.length;
            while( true ) {
                if( i >= n ) { pos0 = -1; break; }
                if( cs[i] == type ) { pos0 = i; break; }
                i++;
            }
            i4 = pos0;

            if( i4 < 0 ) break;
            j++;
        }
        // j becomes 1 only when no cell of the cleared type remains on the board.
        j = j == 0 ? 1 : 0;

        int l = 0;
        int n = 0;
        int cellCount = 0;


        int k = frontier.size();
        // Averages the screen positions of every cell in the group, ring markers skipped, to place
        // the labels.
        while(--k>=0) {
            int aIdx = frontier.get(k);
            if(aIdx >= 0) {
                int x = aIdx % grid.width;
                int y = aIdx / grid.width;
                TileRenderer.computeScreenPos(cursor, x, y);
                l += cursor[0];
                n += cursor[1];
                cellCount++;
            }
        }
        // The start cell is always in frontier, so cellCount is at least 1.
        l /= cellCount;
        n /= cellCount;
        
        // Shifts the centre up by half a line of font 8.
        n -= Gfx.getFontHeight(8) / 2;
        int height = 0xC;
        int combo = 0;
        // From the second clear of a chain on, each clear adds turns - 1 and the labels move twice
        // as far from the centre.
        if( chained ) {
            combo += turns - 1;
            GameSession.manager.spawnScore(l, n, turns);
            height = 0x18;
        }

        // Emptying the board of a type adds 3 and shows text 122 below the centre.
        if( j != 0 ) {
            combo += 3;
            TextLayout label = HudRenderer3.createTextLayout(l, n + height);
            label.appendText(ResourceArchive.getString(122));
            label.layout(Gfx.getTargetWidth(), true);
        }

        if( combo > 0 ) {
            GameScreen2.addScore(combo);
            TextLayout label;
            HudRenderer3.appendCount(label = HudRenderer3.createTextLayout(l, n - height), 3);
            label.layout(Gfx.getTargetWidth(), true);
        }
    }


    public static void resolve() {

        // Bits 2 and 4 are cleared so each group is collected once and re-marked from scratch.
        clearFlags(0x6);
        
        int i = grid.area();
        while( --i >= 0 ) {

            // Only piece types 5 and up can form groups; cells already taken by an earlier group's
            // fill are skipped.
            if(cells[i] < 5 || hasFlag(i, 4) )
                continue;

            int j = collect(frontier, i);
            // Every frontier cell of a large enough group gets bit 2, stones it touches included.
            if( j >= threshold ) {
                for(int k = 0, n = frontier.size(); k < n; k++){
                    int aIdx = frontier.get(k);
                    if( aIdx >= 0 ) {
                        setFlag(aIdx, 2);
                    }
                }
            }
        }
    }


    private static int collect(IntList frontier, int index)
    {
        // Breadth-first fill over cells of the start type; the frontier doubles as the queue, with
        // a negative marker -depth written after each ring.
        byte type = cells[index];
        frontier.clear();
        frontier.add(index);

        setFlag(index, 4);
        int depth = 1;
        int count = 1;
        int read = 0;

        do {
            // A new marker goes in before the current ring is read, so the cells found while
            // reading it sit after this marker.
            frontier.add( -depth++ );
            int current;
            // Reading stops at the marker, so each inner loop handles exactly one ring.
            while( (current = frontier.get(read++)) >= 0 ) {
                // stones (type 4) join the group but do not spread it
                if( cells[current] == 4 ) continue;

                for( int i8 = 0; i8 < 6 ; i8++) {
                    grid.toCoords(cursor, current);
                    HexGrid.stepHexCursor(cursor, i8);
                    int target;
                    int n;

                    // A neighbour joins if it is on the board, not yet taken, and either holds the
                    // start type or is a stone not already in the list.
                    if( grid.isInside(cursor) && !hasFlag(target = grid.toIndex(cursor), 4)
                            && ( (n = grid.getCell(cells, cursor)) == 4
                                ? frontier.indexOf(0, target) < 0
                                : n == type ) )
                    {
                        int next = grid.toIndex(cursor);
                        frontier.add(next);
                        // Stones get no bit 4 and are not counted, so they can join other groups
                        // too, and count is the number of cells holding the start type.
                        if( n != 4 ){
                            setFlag(next, 4);
                            count++;
                        }
                    }
                }
            }

        } while (read < frontier.size() );

        return count;

    }


    public static void clearFlags(int mask) {
        int i = grid.area();
        while( --i >= 0 ) flags[i] &= ~mask;
    }

    public static void setFlag(int key, int mark) { flags[key] |= mark; }

    public static boolean hasFlag(int index, int which) { return (flags[index] & which) != 0; }
    
}
