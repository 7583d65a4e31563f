import static org.junit.Assert.assertEquals;

import org.junit.Test;
import unnamed.HexMath;

/**
 * In both versions the six direction vectors point from a cell to the neighbour that a step in the
 * same direction reaches, on even and odd rows (the stones' outline sparks fly along them).
 */
public class HexDirectionsTest {
    @Test
    public void directionVectorsPointAtTheSteppedNeighbour() {
        for (int row = 2; row <= 3; row++) {
            for (int dir = 0; dir < 6; dir++) {
                int[] root = {2, row};
                HexGrid.stepHexCursor(root, dir);
                int[] unnamed = {2, row};
                HexMath.stepDirection(unnamed, dir);
                String at = "row " + row + " dir " + dir;
                // Root cells are 80 px apart with odd rows shifted 40; unnamed ones 28 px with 14.
                assertEquals(at, Math.signum(root[0] * 80 + (root[1] & 1) * 40 - 160 - (row & 1) * 40), Math.signum(HexGrid.hexVertices[dir * 2]), 0);
                assertEquals(at, Math.signum(root[1] - row), Math.signum(HexGrid.hexVertices[dir * 2 + 1]), 0);
                assertEquals(at, Math.signum(unnamed[0] * 28 + (unnamed[1] & 1) * 14 - 56 - (row & 1) * 14), Math.signum(HexMath.hexDirections[dir * 2]), 0);
                assertEquals(at, Math.signum(unnamed[1] - row), Math.signum(HexMath.hexDirections[dir * 2 + 1]), 0);
            }
        }
    }
}
