/**
 * Holds one puzzle round in static fields: a 10-by-9 board of cells, the level's pieces, drag
 * input and a round timer. startLevel loads the level data and lays the pieces out in shuffled
 * side slots; it must run before update or onPointer. onPointer picks up, drags and drops pieces.
 * settlePieces snaps each loose piece to the nearest position on a staggered grid, and applyMove
 * records which cells the piece covers in matched. update runs once per 20 ms tick: it checks for
 * a solved board or a timeout, ends the round once, and eases pieces toward their targets.
 */
public final class Level implements Updatable {
   /**
    * One byte per board cell, at index x + y * 10 for 10 columns and 9 rows; applyMove counts only
    * cells marked 1.
    */
   public static byte[] occupied;
   /**
    * How many counted pieces cover each cell; a marked cell is satisfied at exactly 1.
    */
   private static byte[] matched;
   public static BoardPiece selected;
   public static BoardPiece[] pieces = new BoardPiece[10];
   public static BoardPiece anchor;
   private static boolean[] moved;
   public static boolean solved;
   /**
    * Round time in ms, advanced by 20 per update until finished and compared with limit.
    */
   public static int elapsed;
   public static int limit;
   public static boolean finished;
   public static int moves;
   private static int dragStartX;
   private static int dragStartY;
   private static int touchX;
   private static int touchY;
   public static int pieceCount;
   private static int[] tmpPoint = new int[2];
   private static int[] tmpPoly = new int[4];
   /**
    * Consecutive successful placements; a bonus fires only when the streak beats bestStreak.
    */
   private static int streak;
   private static int bestStreak;
   /**
    * Milliseconds before the streak lapses; each placement sets it to 3000 and update counts it
    * down.
    */
   private static int pauseTicks;
   /**
    * Layouts for 2, 4, 6, 8, 10 and 12 pieces, half centered at x = 80 and half at x = 560, with
    * evenly spaced y values.
    */
   private static final int[][][] slots = {{{80, 180}, {560, 180}}, {{80, 120}, {80, 240}, {560, 120}, {560, 240}}, {{80, 90}, {80, 180}, {80, 270}, {560, 90}, {560, 180}, {560, 270}}, {{80, 72}, {80, 144}, {80, 216}, {80, 288}, {560, 72}, {560, 144}, {560, 216}, {560, 288}}, {{80, 60}, {80, 120}, {80, 180}, {80, 240}, {80, 300}, {560, 60}, {560, 120}, {560, 180}, {560, 240}, {560, 300}}, {{80, 51}, {80, 103}, {80, 154}, {80, 206}, {80, 257}, {80, 309}, {560, 51}, {560, 103}, {560, 154}, {560, 206}, {560, 257}, {560, 309}}};

   public static void startLevel(int levelIndex) {
      // Frees the dynamic images of the previous level's pieces and anchor before the arrays are
      // replaced.
      releasePieces();
      streak = 0;
      bestStreak = 0;
      pauseTicks = 0;
      occupied = new byte[90];
      matched = new byte[90];
      ArrayFill.fillBytes(occupied, 0);
      int originX = 119 + GameController.screen.getData(2);
      int originY = 118 + GameController.screen.getData(3);
      pieces = null;
      pieceCount = 0;
      ArrayFill.fillBytes(occupied, 0);
      int index = 0;
      // Level data is resource levelIndex + 23; the shared stream is cleared, filled and flipped
      // so that parsing reads exactly these bytes.
      byte[] bs = ResourceArchive.readBytes((levelIndex + 23));
      GameScreen2.stateMachine.clear();
      GameScreen2.stateMachine.writeBytes(bs, bs.length);
      GameScreen2.stateMachine.flip();
      EntryList entries;
      EntryList loader = entries = new EntryList("stones");
      ByteStream2 stream = GameScreen2.stateMachine;
      Object placeholder = null;
      loader.load(stream, new DataFactory());
      TileMapData tiles = (TileMapData)entries.findEntry("tiles");

      for (int i = 0; i < 10; ++i) {
         BoardPiece piece;
         // create may return null for an index; such indices are skipped and the array grows by
         // one per piece, so pieceCount is at most 10.
         if ((piece = BoardPiece.create(tiles, i, originX, 151)) != null) {
            BoardPiece[] grown = new BoardPiece[pieceCount + 1];
            if (pieceCount > 0) {
               Platform.copyArray(pieces, 0, grown, 0, pieceCount);
            }

            grown[pieceCount++] = piece;
            pieces = grown;
         }
      }

      // Center the board image on screen and shift every piece along with it
      if ((anchor = BoardPiece.create(tiles, -1, originY, 163)).gridHandle > 0) {
         // dx centers the anchor image horizontally: target width 640, image width 400 and anchor
         // x 100 give dx = 120 - 100 = 20.
         int dx = (Gfx.getTargetWidth() - Gfx.getImageWidth(anchor.gridHandle) >> 1) - anchor.getScreenX();
         int dy = (Gfx.getTargetHeight() - Gfx.getImageHeight(anchor.gridHandle) >> 1) - anchor.getScreenY();
         Renderer.offsetX += dx;
         Renderer.offsetY += dy;

         for (int i = 0; i < pieceCount; ++i) {
            pieces[i].moveTo(pieces[i].getScreenX() + dx, pieces[i].getScreenY() + dy);
            // screenOrigin is recorded after the shift, so the grid offsets in settlePieces are
            // measured from the centered position.
            Platform.copyArray(pieces[i].screenPos, 0, pieces[i].screenOrigin, 0, 2);
         }

         anchor.moveTo(anchor.getScreenX() + dx, anchor.getScreenY() + dy);
      }

      int[] order = new int[pieceCount];

      for (int i = 0; i < order.length; ++i) {
         order[i] = i;
      }

      int length = order.length;
      int[] shuffled = order;

      // A Fisher-Yates shuffle of piece indices, which randomizes the slot each piece starts in.
      for (int i = 0; i < length - 1; ++i) {
         int j = i + Platform.nextRandom(length - i);
         int tmp = shuffled[i];
         shuffled[i] = shuffled[j];
         shuffled[j] = tmp;
      }

      // Pick the first slot layout large enough for all pieces
      int slot = 0;

      while (slot < slots.length) {
         // Five pieces skip the 2- and 4-entry layouts and use the 6-entry one; because pieceCount
         // is at most 10, a layout is always found.
         if (slots[slot].length < order.length) {
            ++slot;
         } else {
            for (int p = 0; p < order.length; ++p) {
               int pieceIndex = order[p];
               int x = slots[slot][p][0];
               int y = slots[slot][p][1];
               int targetX = x;
               int pieceIdx = pieceIndex;
               int width = Gfx.getImageWidth(pieces[pieceIdx].gridHandle);
               int height = Gfx.getImageHeight(pieces[pieceIdx].gridHandle);
               pieces[pieceIdx].moveTo(targetX - (width >> 1), y - (height >> 1));
            }
            break;
         }
      }

      Renderer.resetOrder();
      int variant = GameController.screen.getData(1) % 4;
      int unused = 0;
      Renderer.loadBackground(variant + 19);
      moved = new boolean[pieceCount];

      for (int i = 0; i < pieceCount; ++i) {
         moved[i] = false;
      }

      dragStartX = -1;
      dragStartY = -1;
      solved = false;
      elapsed = 0;
      // The time limit in ms, on the same scale as elapsed.
      limit = GameController.screen.getData(0) * 1000;
      finished = false;
      selected = null;
      if (anchor != null && anchor.gridHandle > 0) {
         // The anchor was needed only for centering, so its image is freed here.
         Gfx.releaseDynamicImage(anchor.gridHandle);
      }

      anchor = null;
      moves = 0;
   }

   public static void stop() {
      releasePieces();
   }

   public static void update() {
      // Solved when every target cell is covered and no piece is still in motion
      int cell = 0;
      boolean z;
      while (true) {
         if (cell >= 90) {
            int piece = 0;

            while (true) {
               if (piece >= pieceCount) {
                  z = true;
                  break;
               }

               // While any piece reports needsRedraw, the board does not count as solved.
               if (pieces[piece].needsRedraw()) {
                  z = false;
                  break;
               }

               ++piece;
            }
            break;
         }

         if (occupied[cell] == 1 && matched[cell] == 0) {
            z = false;
            break;
         }

         ++cell;
      }

      solved = z;
      // The finished flag makes this end-of-round block run once, either on a solve or when
      // elapsed passes limit.
      if ((z || elapsed > limit) && !finished) {
         for (int i = 0; i < 90; ++i) {

            // Worked values: i = 0 gives 0, i = 9 gives 1800, and i = 19 gives 200 * (9 + 1) =
            // 2000.
            int x = 200 * (i % 10 + (i + 1) / 10 / 2);
            if (matched[i] == 1) {
               SpriteLayout.drawCell(0, i, x);
            } else if (occupied[i] == 1) {
               SpriteLayout.drawCell(1, i, x);
            }
         }

         // Unplaced pieces fly off toward the nearest screen edge
         for (int i = 0; i < pieceCount; ++i) {
            if (!pieces[i].inPlace) {
               int pieceIndex = i;
               BoardPiece piece = pieces[pieceIndex];

               Entity entity;
               (entity = EntityPool.acquire(16, 2)).type = 17;
               float[] position = entity.position;
               float[] velocity = entity.velocity;
               int px = piece.getScreenX();
               int py = piece.getScreenY();
               position[0] = (float)px;
               position[1] = (float)py;
               // The velocity reaches half a screen past the nearer edge: with width 640, x = 100
               // gives -420 and x = 500 gives 640 - 500 + 320 = 460.
               velocity[0] = px < Renderer.screenWidth >> 1 ? (float)(-(px + (Renderer.screenWidth >> 1))) : (float)(Renderer.screenWidth - px + (Renderer.screenWidth >> 1));
               velocity[1] = py < Renderer.screenHeight >> 1 ? (float)(-(py + (Renderer.screenHeight >> 1))) : (float)(Renderer.screenHeight - py + (Renderer.screenHeight >> 1));
               int[] params;
               ArrayFill.fillInts(params = entity.state, 0);
               params[1] = 1000;
               params[0] = pieceIndex;
               piece.placed = true;
            }
         }

         finished = true;
      }

      for (int i = 0; i < pieceCount; ++i) {
         // Pieces keep moving toward their targets even after the round has finished.
         pieces[i].stepToTarget();
      }

      if (!finished) {
         elapsed += 20;
      }

      // The streak lapses 3000 ms after the last placement, and its emitters are cleared at the
      // same moment.
      if (pauseTicks > 0 && (pauseTicks -= 20) <= 0) {
         resetStreak();
      }
   }

   public static void onPointer(int action, int x, int y) {
      // Action codes: 32 is press, 33 is release, 35 is move; any other action resets the drag
      // point.
      int isDown = action == 32 ? 1 : 0;
      int isUp = action == 33 ? 1 : 0;
      int isMove = action == 35 ? 1 : 0;
      touchX = x;
      touchY = y;
      if (isDown != 0) {
         dragStartX = -1;
         dragStartY = -1;
         int pointY = y;
         int pointX = x;
         int hit;
         int index = pieceCount;

         // Hit-test front to back; if nothing is hit, take the nearest piece in range
         while (true) {
            // With no exact hit, this falls back to the piece whose minDistanceSq is smallest and
            // below 3600, that is, within 60 pixels.
            if (--index < 0) {
               int nearest = -1;
               int nearestDist = 3600;
               int candidate = pieceCount;

               while (--candidate >= 0) {
                  BoardPiece piece;
                  int pieceX = (piece = pieces[candidate]).getScreenX();
                  int dist;
                  if ((dist = piece.minDistanceSq(pointX - pieceX, pointY - piece.getScreenY())) < nearestDist) {
                     nearestDist = dist;
                     nearest = candidate;
                  }
               }

               hit = nearest;
               break;
            }

            // Renderer.order is walked from its last entry down, so the piece latest in that order
            // wins.
            int pieceIndex = Renderer.order[index];
            BoardPiece piece;
            int pieceX = (piece = pieces[pieceIndex]).getScreenX();
            if (piece.isBlocked(pointX - pieceX, pointY - piece.getScreenY())) {
               hit = pieceIndex;
               break;
            }
         }

         if (hit >= 0) {
            BoardPiece piece = pieces[hit];
            selected = piece;
            // Grabbing a counted piece first removes its cell counts; settlePieces then skips it
            // because it is selected.
            if (piece.rotationIndex > 0 && applyMove(piece, piece.pivot[0], piece.pivot[1], -1)) {
               resetStreak();
            }

            settlePieces();
         }

         if (selected != null) {
            dragStartX = x;
            dragStartY = y;
            Renderer.moveToFront(selected);
         }
      } else if (isMove != 0 && selected != null) {
         // The delta is taken from the last accepted drag point, so a rejected move is retried
         // next event with the larger total delta.
         int dx = x - dragStartX;
         int dy = y - dragStartY;
         BoardPiece piece = selected;
         RectStack.setFullRect(tmpPoly);
         RectUtil.inflateRect(tmpPoly, -16);
         int newX = piece.getScreenX() + dx;
         int newY = piece.getScreenY() + dy;
         int cellIndex = 0;

         // Accept the move only while at least one cell stays inside the inset screen area
         int found;
         while (true) {
            if (cellIndex >= piece.cellCount) {
               found = 0;
               break;
            }

            piece.getCellScreenPos(tmpPoint, cellIndex);
            tmpPoint[0] += newX;
            tmpPoint[1] += newY;
            if (RectUtil.rectContains(tmpPoly, tmpPoint[0], tmpPoint[1])) {
               // The move is taken as soon as any one cell lies inside the inset rectangle, so the
               // rest of the piece may hang off screen.
               piece.moveTo(newX, newY);
               found = 1;
               break;
            }

            ++cellIndex;
         }

         if (found != 0) {
            dragStartX = x;
            dragStartY = y;
         }
      } else if (isUp != 0 && selected != null) {
         BoardPiece released = selected;
         selected = null;
         dragStartX = -1;
         dragStartY = -1;
         ++moves;
         // selected is cleared first, so the released piece itself is included in settlePieces.
         settlePieces();
         if (released.inPlace && (released.targetScreenPos[0] != released.maxOffset[0] || released.targetScreenPos[1] != released.maxOffset[1])) {
            Platform.copyArray(released.targetScreenPos, 0, released.maxOffset, 0, 2);
         }
      } else {
         dragStartX = -1;
         dragStartY = -1;
      }

   }

   /**
    * Rounds half away from zero on top of Java's truncating division: (55, 35) gives 72 / 35 = 2,
    * (52, 35) gives 1, and (-55, 35) gives -72 / 35 = -2.
    */
   private static int roundDiv(int value, int divisor) {
      return value >= 0 ? (value + (divisor >> 1)) / divisor : (value - (divisor >> 1)) / divisor;
   }

   private static void settlePieces() {
      for (int i = 0; i < pieceCount; ++i) {
         BoardPiece piece;
         if ((piece = pieces[i]) != selected && !piece.inPlace) {
            // Pixel offsets from the piece's origin; grid rows are 35 apart and columns are 40
            // apart.
            int offsetX = FixedPoint.toInt(piece.targetScreenPos[0]) - FixedPoint.toInt(piece.screenOrigin[0]);
            int offsetY = FixedPoint.toInt(piece.targetScreenPos[1]) - FixedPoint.toInt(piece.screenOrigin[1]);
            int spare = 0;
            int row = roundDiv(offsetY, 35);
            int evenRow = piece.minOffset[1] % 2 == 0 ? 1 : 0;
            int column;
            if (row % 2 == 0) {
               column = roundDiv(offsetX, 40);
            } else {
               // Odd rows are shifted by half a cell
               column = roundDiv(offsetX + (evenRow != 0 ? 1 : -1) * 20, 40) + (evenRow != 0 ? -1 : 1);
            }

            int[] step = new int[]{column, row};
            // A failed earlier add leaves its counts in matched and rotationIndex above 0, so
            // those counts are removed here before adding again.
            if (piece.rotationIndex > 0) {
               applyMove(piece, step[0], step[1], -1);
            }

            if (applyMove(piece, step[0], step[1], 1)) {
               // For the same example, the target x is 40 + 20 = 60, because minOffset[1] + 1 is
               // odd.
               int targetX = step[0] * 40;
               int targetY = step[1] * 35;
               if (MathUtil2.abs(step[1]) % 2 == 1) {
                  if ((piece.minOffset[1] + step[1]) % 2 != 0) {
                     targetX += 20;
                  } else {
                     targetX -= 20;
                  }
               }

               piece.setTargetPos(FixedPoint.toInt(piece.screenOrigin[0]) + targetX, FixedPoint.toInt(piece.screenOrigin[1]) + targetY);
               Renderer.drawLines(piece);
               pauseTicks = 3000;

               for (int cellIndex = 0; cellIndex < piece.cellCount; ++cellIndex) {
                  piece.getCellScreenPos(tmpPoint, cellIndex);
                  int cellX = piece.getScreenX() + tmpPoint[0];
                  int cellY = piece.getScreenY() + tmpPoint[1];
                  // Spawns one emitter per piece cell with radius 22; resetStreak later removes
                  // them through clear.
                  Renderer.layers.spawnTimer(cellX, cellY, 0, 22);
               }

               ++streak;
               // The score added equals the new best streak.
               if (streak >= 2 && streak > bestStreak) {
                  GameScreen2.addScore(bestStreak = streak);
                  Renderer.layers.spawnScore(touchX, touchY, bestStreak);
                  TextLayout label;
                  HudRenderer3.appendCount(label = HudRenderer3.createTextLayout(touchX, touchY + 24), 3);
                  label.layout(Gfx.getTargetWidth(), true);
               }
            }
         }
      }

   }

   // Adds delta to every board cell covered by the piece; true when all cells are targets covered exactly once
   private static boolean applyMove(BoardPiece piece, int gridX, int gridY, int delta) {
      boolean z = true;

      for (int cellIndex = 0; cellIndex < piece.cellCount; ++cellIndex) {
         int cellX = gridX + piece.getCellX(cellIndex);
         int cellY = gridY + piece.getCellY(cellIndex);
         // On an odd grid row, cells at odd row offsets shift one column right or left, depending
         // on the parity of minOffset[0], to match the half-cell stagger.
         if (gridY % 2 != 0 && piece.cellOffsets[cellIndex][1] % 2 != 0) {
            if (piece.minOffset[0] % 2 == 0) {
               ++cellX;
            } else {
               --cellX;
            }
         }

         boolean cellOk = false;
         int cell = cellX + cellY * 10;
         // A cell off the board or not marked in occupied leaves cellOk false, which fails the
         // whole move.
         if (cellX >= 0 && cellX < 10 && cellY >= 0 && cellY < 9 && occupied[cell] == 1) {
            matched[cell] = (byte)(matched[cell] + delta);
            // A count of 2 or -1 fails the move but is still stored; applying the opposite delta
            // restores it.
            cellOk = matched[cell] >= 0 && matched[cell] <= 1;
         }

         z &= cellOk;
      }

      // rotationIndex counts net adds, and pivot keeps the grid position that a later removal
      // reuses.
      piece.rotationIndex += delta;
      piece.pivot[0] = gridX;
      piece.pivot[1] = gridY;
      // inPlace marks a successful placement. A removal always clears it.
      piece.inPlace = z && delta > 0;
      return z;
   }

   private static void releasePieces() {
      if (pieces != null) {
         for (int i = 0; i < pieceCount; ++i) {
            int handle;
            if ((handle = pieces[i].gridHandle) > 0) {
               Gfx.releaseDynamicImage(handle);
            }
         }

         pieces = null;
      }

      if (anchor != null) {
         if (anchor.gridHandle > 0) {
            Gfx.releaseDynamicImage(anchor.gridHandle);
         }

         anchor = null;
      }

   }

   private static void resetStreak() {
      // Releases every emitter spawned by placements.
      Renderer.layers.clear();
      streak = 0;
   }
}
