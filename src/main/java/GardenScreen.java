/**
 * Garden level screen: onStart allocates a screen-sized ByteGrid, and onDraw loads the level's
 * layout row and archive entries, draws the background into an offscreen target, stamps each
 * garden image's outline into the grid with a layer type and spawns a flock at each tree. onDraw
 * writes into that grid, so onStart must run first. Each frame, onActivate updates gesture and
 * Combat state and ends the level as won or lost, and onDeactivate draws the HUD layers. As
 * ElementFactory it tags the sprite ids of named layers while they load.
 */
public final class GardenScreen extends GameScreen2 implements ElementFactory, GameObject {
  
  private boolean bellPlayed;
  private static int[] tileLayout;
  protected static ByteGrid grid;
  public static final EffectManager viewport = new EffectManager();
  public static ObjectList pathTracker = new ObjectList();
  
  public GardenScreen() {
    super(3, 18);
  }
  
  public final void onActivate(boolean isTop) {
    GestureTracker.update();
    Combat.tick(viewport.time);
    
    if (isTop) {
      int rem;
      if(Combat.activeCount > 0) {
        // Remaining amount: with 2 paths, tileLayout[1] = 50 and Combat.budget 80, rem is 20. With
        // no paths, it is getData(1) minus Combat.spawned.
        rem = Combat.activeCount * tileLayout[1] - Combat.budget;
      } else {
        rem = this.getData(1) - Combat.spawned;
      }
      
      int plantedCount;
      // Once per level and only with two or more paths, a message shows when at most one slot
      // stays above 0: string 124 for one, 123 for none.
      if(Combat.activeCount > 1 && !this.bellPlayed) {
        plantedCount = 0;
        
        for (int i = 0; i < Combat.activeCount; i++) {
          if (Combat.slots[i] > 0) {
            plantedCount++;
          }
        }
        
        if(plantedCount <= 1) {
          String message = ResourceArchive.getString(plantedCount > 0 ? 124 : 123);
          MessageOverlay.showMessage(message);
          this.bellPlayed = true;
        }
      }
      
      // Reaching rem <= 0 wins with message 136; otherwise a clear Combat.dirty ends the level
      // with 137.
      if(rem <= 0) {
        this.finish(true, 136);
        Combat.clearCursor();
      } else if(!Combat.dirty) {
        this.finish(false, 137);
        Combat.clearCursor();
      }
    }
    
    viewport.update();
    HudRenderer.setCurrentTime(viewport.time);
  }
  
  public final void onKeyAction(int keyCode, int x, int y) {
    GestureTracker.onInput(keyCode, x, y);
    // Codes 32 and 35 move the cursor, and 33 clears it.
    if(keyCode == 32 || keyCode == 35) {
      Combat.trackCursor(x, y);
    } else if(keyCode == 33) {
      Combat.clearCursor();
    }
  }
  
  public final void onDeactivate(boolean isTop) {
    // Layers are drawn in this order; the message overlay only on the top screen and the score
    // last.
    HudRenderer.drawBackground();
    HudRenderer.drawSprites();
    HudRenderer.drawTrail();
    viewport.render();
    HudRenderer.drawArrow();
    
    if(isTop) {
      MessageOverlay.draw();
    }
    
    GameScreen2.drawScore(false);
  }
  
  public static int getLayoutValue(int index) {
    return tileLayout[index];
  }
  
  public static float getLayoutFloat(int index) {
    // The values are 16.16 fixed point: 98304 gives 1.5.
    return (float)tileLayout[index] / 65536.0F;
  }
  
  public final int getCount() {
    return this.getData(1);
  }
  
  protected final String getTitle() {
    if(GameScreen2.levelScore > this.getCurrentValue()) {
      // Keeps the stored value at least as large as levelScore.
      this.setValue(GameScreen2.levelScore);
    }
    
    // The arguments are the level score, the stored best (never lower than it after the check
    // above), an empty string and the formatted elapsed time.
    String[] args = new String[]{Integer.toString(GameScreen2.levelScore), 
                              Integer.toString(this.getCurrentValue()), 
                              "", 
                              formatScore(this.elapsed)};
    return StringFormatter.formatArray(152, args);
  }
  
  public final void onStart() {
    grid = new ByteGrid(Gfx.getTargetWidth(), Gfx.getTargetHeight());
  }
  
  public final void onDraw() {
    byte[] data = ResourceArchive.readBytes(43 + this.level);
    // Copies row `level` of the flat layout table, `index` entries wide: level 2 with width 5
    // takes data[10..14].
    tileLayout = new int[this.index];
    Platform.copyArray(this.data, this.level * this.index, tileLayout, 0, this.index);
    
    EntryList list = new EntryList("garden");
    // The buffer is cleared, filled and flipped so load reads the entry bytes from the start.
    stateMachine.clear();
    stateMachine.writeBytes(data, data.length);
    stateMachine.flip();
    list.load(stateMachine, (GardenScreen)GameController.screen);
    
    // Background and garden images are drawn once into the offscreen target before target 0 is
    // restored.
    Gfx.setTarget(GameController.startState);
    list.findEntry("background").draw(0, 0);
    list.findEntry("gardenimages").draw(0, 0);
    Gfx.setTarget(0);
    
    viewport.reset();
    pathTracker.clear();
    GardenScreen.this.bellPlayed = false;
    
    Combat.reset();
    GestureTracker.reset();
    // Zeroed here so the stamp loop below numbers paths from 0.
    Combat.activeCount = 0;
    
    ImageDataChunk imageDataChunk = (ImageDataChunk)list.findEntry("gardenimages");
    RecordTable namedRegionMap = imageDataChunk.tileTable;
    
    for(int i = 0; i < namedRegionMap.size(); ++i) {
      int spriteId = namedRegionMap.getId(i);
      int tx = namedRegionMap.getX(i);
      int ty = namedRegionMap.getY(i);
      int layerType = 0;
      // Ids 188–191 map to layer 1, 184–187 to 3 and 192–195 to 2; other ids stamp 0. Each id 196
      // is a path: the third one gets layer 6, and its image centre goes into paths[2].
      if(spriteId >= 188 && spriteId <= 191) {
        layerType = 1;
      } else if(spriteId >= 184 && spriteId <= 187) {
        layerType = 3;
      } else if(spriteId >= 192 && spriteId <= 195) {
        layerType = 2;
      } else if(spriteId == 196) {
        layerType = 4 + Combat.activeCount;
        int iw = Gfx.getImageWidth(spriteId);
        int ih = Gfx.getImageHeight(spriteId);
        Combat.paths[Combat.activeCount][0] = tx + iw / 2;
        Combat.paths[Combat.activeCount][1] = ty + ih / 2;
        ++Combat.activeCount;
      }
      
      ByteGrid grid = GardenScreen.grid;
      // The outline image is the sprite id plus 13. Each pixel with alpha of 128 or more writes
      // the layer type, cells off the grid are skipped, and later images overwrite earlier ones.
      int outlineSpriteId = spriteId + 13;
      int w = Gfx.getImageWidth(outlineSpriteId);
      int h = Gfx.getImageHeight(outlineSpriteId);
      
      // Mark the cells covered by opaque outline pixels with the layer type
      for(int px = 0; px < w; px++) {
        for(int py = 0; py < h; py++) {
          int pixel = Gfx.getPixel(outlineSpriteId, px, py);
          if(pixel >>> 24 >= 128) {
            int y = ty + py;
            int x = tx + px;
            if(x >= 0 && x < grid.width && y >= 0 && y < grid.height) {
              grid.cells[y * grid.width + x] = (byte)layerType;
            }
          }
        }
      }
    }
    
    // Each Combat slot starts at the level count.
    ArrayFill.fillInts(Combat.slots, GardenScreen.this.getData(1));
    EntityPool.clearList(2);
    imageDataChunk = (ImageDataChunk)list.findEntry("trees");
    namedRegionMap = imageDataChunk.tileTable;
    
    for(int i = 0; i < namedRegionMap.size(); ++i) {
      int imageId = namedRegionMap.getId(i);
      int treeType = -1;
      
      // ranges holds (type, imageId) pairs; an image with no pair keeps type -1 and spawns
      // nothing.
      for(int j = 0; j < imageDataChunk.ranges.size(); j += 2) {
        if(imageDataChunk.ranges.get(j + 1) == imageId) {
          treeType = imageDataChunk.ranges.get(j);
          break;
        }
      }
      
      switch(treeType) {
      case 0:
      case 1:
      case 2:
        // Only types 0–2 spawn; the flock starts 65, 79 from the tree's corner, and that point is
        // recorded in pathTracker.
        int x = namedRegionMap.getX(i) + 65;
        int y = namedRegionMap.getY(i) + 79;
        FlockBehavior.spawn(x, y, treeType);
        float[] pathPoint = new float[2];
        pathPoint[0] = (float)x;
        pathPoint[1] = (float)y;
        pathTracker.add(pathPoint);
      }
    }
  }
  
  public final void onResume() {}
  
  public final void onPointerPressed(int x, int y) {}
  
  public final MapLayer createElement(String type, String name) {
    return DataFactory.createByType(type, name);
  }
  
  public final void configureElement(MapLayer layer) {
    if(layer instanceof BackgroundLayer) {
      BackgroundLayer background = (BackgroundLayer)layer;
      if("background".equals(background.name)) {
        IntList mask = PixelBlender.collectSorted(183, 183);
        background.tiles = mask;
      }
    } else if(layer instanceof ImageDataChunk) {
      ImageDataChunk chunk = (ImageDataChunk)layer;
      String name;
      if("gardenimages".equals(name = chunk.name)) {
        // Tags ids 184–196, the range onDraw classifies into layer types.
        chunk.fillSpan(0, 184, 196);
      } else if("trees".equals(name)) {
        // Registers types 0, 1 and 2, the ones onDraw spawns flocks for.
        chunk.fillRange(0, 282, 1);
        chunk.fillRange(1, 285, 1);
        chunk.fillRange(2, 288, 1);
      }
    }
  }
  
  public static void drawItem(int itemId, float[] position) {
    addScore(itemId);
    // The tooltip position is truncated to whole pixels.
    HudRenderer3.drawTooltip((int)position[0], (int)position[1], itemId);
  }
}
