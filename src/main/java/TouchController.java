/**
* Handler for touch input on the tile board: tapping and rotating segments.
*/
public final class TouchController implements Drawable {
    /**
     * Converts cells to array indices; set through setHandler.
     */
    private static BitGrid handler;
    // offsets of the three segment handles
    public static int[][] offsets = { {-80, 0}, {-40, 67}, { 40, 67} };
    // set true while a tile is pressed
    public static boolean active, engaged;
    // Cell under the input position.  Used as output
    // for TileRenderer.hitTest(...)
    public static int[] touchPos = new int[2];
    // Set to input position on hit.
    private static int[] startPos = new int[2];
    // True until the drag leaves the tap dead zone.
    public static boolean tapPending;
    private static boolean moved;
    // One of three selected sectors, or -1.
    private static int selected;
    // Turns to commit to the selected segment.
    private static float pendingTurns;
    private static float[] dirVector = new float[2],
                          dragDelta = new float[2];
    private static int[] cursorCell = new int[2];

    // True if no cell of the segment blocks its rotation.
    private static boolean[] segmentClear = new boolean[3];
    // render angle of each segment
    public static float[] segmentAngles = new float[3];
    /** specify lowest sector of spoke */
    public static int[] segmentStart = new int[3];
    /** upper sector, but exclusive of spoke end */
    public static int[] segmentEnd = new int[3];
    public static int[][] segmentCells = new int[3][8];
    private static int selectedOffset[] = new int[2];

    /**
     * Set the tile handler to use.
     */
    public static void setHandler(BitGrid handler) {
        TouchController.handler = handler;
        // Switching handler drops any press in progress.
        active = false;
    }

    /**
     * Handle an input event.
     */
    public static void onTouch(int type, int x, int y) {
        // Event codes: 32 press, 35 drag, 33 release.
        if (type == 32) { // pressed
            if (TileRenderer.hitTest(touchPos, x, y)) {
                int cell = Battle.grid.getCell(Battle.cells, touchPos[0], touchPos[1]);
                // Cells 0 and 2 cannot be grabbed; 2 also marks a blocking cell.
                if (cell != 0 && cell != 2) {
                    active = true; // flag set.
                    tapPending = true; // new drag.
                    moved = false; // no pos-change yet.
                    startPos[0] = x; // set pressedPos.
                    startPos[1] = y;
                    selected = -1; // nothing selected yet
                    Vec2.clear(dirVector);

                    // mark the cells of each segment as selected.
                    Battle.clearFlags(1);
                    for (int i = 0; i < 3; i++) {
                        // reset rotation angle.
                        segmentAngles[i] = 0;
                        PointUtil.copyPoint(cursorCell, touchPos);
                        int idx = 0;
                        int j = 0;
                        // reset clear flag.
                        segmentClear[i] = true;
                        // walk must yield at most 8 cells per segment, the row size of
                        // segmentCells.
                        while ((idx = Battle.walk(cursorCell, i, idx)) > 0) {
                            int cellIndex = handler.toIndex(cursorCell);
                            Battle.setFlag(cellIndex, 1);
                            segmentCells[i][j++] = cellIndex;

                            // a blocking cell prevents free rotation
                            if (Battle.cells[cellIndex] == 2) {
                                segmentClear[i] = false;
                            }
                        }

                        // update start/end sweep positions.
                        segmentStart[i] = -Battle.sweep(touchPos, i);
                        // (i + 3) % 6 is the opposite direction; the end is exclusive, hence - 1.
                        segmentEnd[i] = Battle.sweep(touchPos, (i + 3) % 6) - 1;
                    }

                    engaged = true;
                }
            }
        }
        else if (type == 35) { // dragged
            if (active) {
                // use difference towards touch location.
                dragDelta[0] = startPos[0] - x;
                dragDelta[1] = startPos[1] - y;

                // choose drag mode and segment until moved far enough
                if (!moved) {
                    float dz = Vec2.lengthSquared(dragDelta);
                    // Because of else-if, leaving the 40-unit tap zone and locking the segment at
                    // 80 never happen on the same event.
                    if (tapPending && (dz > (40 * 40))) {
                        tapPending = false;
                    }
                    else if (dz > (80 * 80)) {
                        moved = true;
                    }

                    // % 3 folds a direction and its opposite onto one segment axis.
                    int sect = HexGrid.angleToSector(
                            dragDelta[0], dragDelta[1]) % 3;
                    // update render offset when selected offset changes
                    if (sect != selected) {
                        selected = sect;
                        PointUtil.copyPoint(selectedOffset, offsets[selected]);
                    }
                }

                // project the drag onto the segment direction
                if (selected >= 0) {
                    int[] off;
                    // pendingTurns is the drag projected onto the hex vertex direction, divided by
                    // the handle length: with a unit direction, 80 units along segment 0 makes one
                    // turn.
                    float mag_n = (off = selectedOffset)[0] * off[0]
                            + off[1] * off[1];
                    float p = (float) Math.sqrt(mag_n);
                    float dist;
                    HexGrid.getHexVertex(dirVector, selected);
                    dist = Vec2.dot(dirVector, dragDelta) / p;
                    pendingTurns = dist;
                }
            }
        }
        else if (type == 33) { // released
            // tap on a tile
            if (tapPending) {
                // A tap expands only cells inside the board with a value of 5 or more.
                if (handler.isInside(touchPos) &&
                        Battle.cells[handler.toIndex(touchPos)] >= 5) {
                    Battle.expand(touchPos);
                    Battle.resolve();
                    TileRenderer.tickCounter = 0;
                }
            }
            // rotation of the selected segment
            else {
                if (active && (selected >= 0)) {
                    // A blocked segment commits no turns; it only springs back visually.
                    if (!segmentClear[selected % 3]) {
                        pendingTurns = 0; // reset pending turns
                    }
                    // round to nearest integer...
                    int sense = MathUtil2.sign(pendingTurns);
                    pendingTurns = (float) Math.floor(pendingTurns + 0.5f);

                    // commit "intermediate" turns here.
                    segmentAngles[selected] -= pendingTurns;

                    // reverse index group for correct rotation direction.
                    int grp = sense < 0 ? selected + 3 : selected;

                    // rotate one step at a time until no turns are left
                    while (pendingTurns != 0f) {
                        int lastIndex;
                        PointUtil.copyPoint(cursorCell, touchPos);
                        lastIndex = Battle.walk(cursorCell, grp, 0);
                        int index0 = handler.toIndex(cursorCell);

                        // shift cells and tile states along the segment
                        byte type0 = Battle.cells[index0];
                        Entity ref0 = TileRenderer.tileStates[index0];
                        byte type1;
                        Entity ref1;
                        // Each cell takes its predecessor's value, so one pass rotates the segment
                        // by one slot; cell types and tile states move together.
                        while ((lastIndex = Battle.walk(
                                        cursorCell, grp, lastIndex)) >= 0) {
                            int index1 = handler.toIndex(cursorCell);

                            type1 = Battle.cells[index1];
                            Battle.cells[index1] = type0;
                            type0 = type1;
                            ref1 = TileRenderer.tileStates[index1];
                            TileRenderer.tileStates[index1] = ref0;
                            ref0 = ref1;
                        }

                        // the last one wraps around to the first cell
                        Battle.cells[index0] = type0;
                        TileRenderer.tileStates[index0] = ref0;

                        // pendingTurns is a whole number with the same sign as sense, so this loop
                        // reaches exactly 0.
                        pendingTurns -= sense; // update turn status.
                    }

                    // update board to reflect changes stated above.
                    Battle.resolve();
                    TileRenderer.tickCounter = 0;
                }
            }

            // reset state.
            active = moved = false;
            pendingTurns = 0;
        }
    }

    /**
     * Animate the segment angles towards their targets.
     */
    public static void updateSpin() {
        boolean moving = false;
        float angle;
        for (int seg = 0; seg < 3; seg++) {
            // Only the selected segment follows the drag; the others ease back to 0.
            angle = seg == selected ? pendingTurns : 0;
            if (seg == selected && !segmentClear[selected % 3]) {
                // scale angle to limits
                if (Math.abs(angle) > 0.15f) {
                    // A blocked segment may lean at most 0.15 turns either way.
                    angle = (angle < 0 ? -1 : angle > 0 ? 1 : 0) * 0.15f;
                }
            }
            segmentAngles[seg] = Interpolator.smoothApproach(
                    segmentAngles[seg], angle, 0.1f, 0.04f);
            if (segmentAngles[seg] != angle) {
                moving = true;
            }
        }

        // nothing is moving, so release function.
        if (!active && !moving) {
            // engaged stays true until input is released and every angle equals its target.
            engaged = false;
        }
    }
}
