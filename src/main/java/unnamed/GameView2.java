/*
 * Builds and draws a scrolling map screen: a map image sits at the bottom of a stack of layers
 * shown through a camera, with unit sprites on one layer and icons on another. initMap must run
 * before the other methods, because toUnit, toPixels, distance and drawFrame all use the map
 * image's size. drawFrame rebuilds the layers from LevelLoader.items in two passes, so sprites can
 * be lined up with icons after overlaps are resolved. handleTouch sends camera hits either to the
 * pointer (map taps) or to the picked value (unit taps). tmpCoords is shared scratch space, so
 * each call overwrites what the previous one left there.
 */
package unnamed;

public class GameView2 implements Skin {
    private static ClickableWidget overlay = new ClickableWidget();

    private static Widget mapTexture;

    private static int pickedValue;
    static {
        // The overlay reports click code 32, which handleTouch checks to tell a tap on the empty
        // map apart from a tap on a unit.
        overlay.setClickCode(32);
    }

    private static StackLayout rootLayer = new StackLayout();

    private static StackLayout unitLayer = new StackLayout();

    private static StackLayout labelLayer = new StackLayout();

    /**
     * Static fields are initialized in the order they appear, so rootLayer already exists when the
     * camera wraps it here.
     */
    private static ScrollView camera = new TileLayer2(rootLayer);
    static {
        rootLayer.setStacked(true);
        unitLayer.setValue(20);
        labelLayer.setValue(0);
        camera.setEase(4096, 0x4000);
    }

    private static int[] tmpCoords = new int[4];


    public static void initMap() {
        // The null check makes initMap run only once; later calls keep the existing map and camera
        // settings.
        if (mapTexture == null) {
            camera.setAxisLocked(0, true);
            camera.setClipToBounds(false);
            mapTexture = new BoundedWidget(TileLayer.load(6));
            rootLayer.addItem(mapTexture, 0, 0);
            camera.setSize(GraphicsContext.getWidth(), GraphicsContext.getHeight2());
        }
    }

    public static void setViewCenter(float[] units) {
        // toPixels writes into the shared tmpCoords, so x and y are read out before any other call
        // can reuse it.
        toPixels(tmpCoords, units);
        int x = tmpCoords[0], y = tmpCoords[1];
        camera.centerOn(x, y);
        camera.settle();
    }

    public static void drawFrame() {
        // removeChildren also removes the map, so it is added back first to keep it beneath every
        // later layer.
        rootLayer.removeChildren();
        rootLayer.addItem(mapTexture, 0, 0);

        unitLayer.removeChildren();
        labelLayer.removeChildren();

        // With no items, the overlay is added so that taps on the map return 32, and the HUD is
        // drawn at the pointer if one exists.
        if(LevelLoader.items == null) {
            rootLayer.addOverlay(overlay);
            if(LevelLoader.hasPointer()) {
                // clampLabel leaves the pixel position in tmpCoords, and the addItem call below
                // reads it.
                clampLabel(LevelLoader.pointer, LevelLoader.hud);
                unitLayer.addItem(LevelLoader.hud, 0, 0, 32768,
                        32768, tmpCoords[0], tmpCoords[1]);
            }
        }
        
        Unit3 item;
        int x, y;
        if (LevelLoader.items != null) {
            for (int i = 0; i < LevelLoader.items.length; i++) {
                item = LevelLoader.items[i];
                if (item == null) continue;
                if (!GameScreen2.isGameTypeEnabled(item.tier)) continue;
                if(StageController.getItemFlags(item) == 0) continue;
                // Icons of units below tier 5 go 16 px below the unit's point; higher-tier sprites
                // go at the point itself.
                clampLabel(item.card, item.view);
                if (item.getTier() < 5) {
                    labelLayer.addItem(item.icon, 0, 0, 32768,
                            32768, tmpCoords[0], tmpCoords[1] + 16);
                } else {
                    unitLayer.addItem(item.view, 0, 0, 32768,
                            32768, tmpCoords[0], tmpCoords[1]);
                }
            }
        }
        rootLayer.addOverlay(unitLayer);
        rootLayer.addOverlay(labelLayer);
        rootLayer.layout();
        // Overlap resolution can move icons, so the second pass reads their final bounds to place
        // the matching sprites.
        OverlapResolver.resolve(labelLayer);
        unitLayer.setSize(labelLayer.bounds[2], labelLayer.bounds[3]);
        
        if (LevelLoader.items != null) {
            for (int i = 0; i < LevelLoader.items.length; i++) {
                item = LevelLoader.items[i];
                if (item == null) continue;
                if (!GameScreen2.isGameTypeEnabled(item.tier)) continue;
                if(StageController.getItemFlags(item) == 0) continue;
                if (item.getTier() < 5) {
                    clampLabel(item.card, item.view);
                    x = tmpCoords[0]; y = tmpCoords[1];
                    
                    // Vertically align orbs with icons
                    Widget child;
                    // Each child is compared by identity with this unit's icon, so only that icon
                    // changes y.
                    for(int k = 0; k < labelLayer.childCount(); k++) {
                        child = labelLayer.getChild(k);
                        if(child == item.icon) {
                            // This moves the sprite so that y + 16 lands on the icon's vertical
                            // centre, rounded up. For example, an icon with top 40 and height 20,
                            // and y = 30, gives 40 + 10 - 30 - 16 = 4, so y becomes 34.
                            int adjust = child.bounds[1] + 
                                    (child.bounds[3] + 1) / 2 - y - 16;
                            if(adjust != 0) y += adjust;
                        }
                    }
                    
                    unitLayer.addItem(item.view, 0, 0, 32768,
                            32768, x, y);
                }
            }
        }
        // The layer is sized again because the second pass added sprites after the first sizing.
        unitLayer.setSize(labelLayer.bounds[2], labelLayer.bounds[3]);
        unitLayer.layout();
    }

   
    public static void setPaused(boolean paused) {
        GraphicsContext.fillBackground(0);
        // Units and labels accept input only while not paused and StageController.state is 70, 60
        // or 11.
        boolean enabled = paused ? false
                : (StageController.state == 70
                        || StageController.state == 60 || StageController.state == 11);
        unitLayer.setEnabled(enabled);
        labelLayer.setEnabled(enabled);
        camera.draw(0, 0);
    }

    
    public static void handleTouch(int x, int y, int pointer, boolean pressed) {
        // camera.handleTouch returns the click code of the widget that was hit, and it is acted on
        // only on a press.
        int hit = camera.handleTouch(x, y, pointer);

        if (pressed) {
            if (hit == 32) {
                // The tap point is stored in map units, the frame is rebuilt, and then the camera
                // centres on the updated pointer.
                overlay.copyPressPoint(tmpCoords);
                setPicked(1);
                scrollTo(tmpCoords[0], tmpCoords[1]);
                drawFrame();
                centerOn(LevelLoader.pointer);
                StageController.draw();
            } else {
                if (StageController.state == 70) {
                    // UnitSprite reports unit.code | 1 << 16, so any value at or above 1 << 16 is
                    // a unit, and its low 16 bits give the code.
                    if (hit >= (1 << 16)) {
                        setPicked(hit & 0xFFFF);
                        StageController.advance(true);
                    }
                }
            }
        }
    }

    private static void scrollTo(int x, int y) {
        tmpCoords[0] = x;
        tmpCoords[1] = y;

        // Stores the point in map units into GameData.viewOffset before LevelLoader.updatePointer
        // runs.
        toUnit(GameData.viewOffset, tmpCoords);
        LevelLoader.updatePointer();
    }

    public static int getPicked() {
        return pickedValue;
    }

    private static void setPicked(int value) {
        pickedValue = value;
    }

    public static boolean isAnimating() {
        return camera.isAnimating();
    }
    
    private static void clampLabel(ItemInfo info, Widget widget) {
        toPixels(tmpCoords, info.position);
        // Adds the widget width, wraps the result against the root layer's width with
        // MathUtil.wrap, then takes the width off again.
        tmpCoords[0] = MathUtil.wrap(tmpCoords[0] + widget.getSize(0), rootLayer.getSize(0))
                - widget.getSize(0);
    }

    public static void toUnit(float[] units, int[] pixels) {
        units[0] = (float) pixels[0] / mapTexture.getSize(0);
        // The y axis is scaled by 0.875, and toPixels undoes this. On a map 400 px high, 350 px
        // becomes 350 / 400 × 0.875 = 0.765625 units, and converts back to 350.
        units[1] = (float) pixels[1] / mapTexture.getSize(1) * 0.875F;
    }

    public static void toPixels(int[] pixels, float[] units) {
        pixels[0] = (int) (units[0] * mapTexture.getSize(0));
        pixels[1] = (int) (units[1] / 0.875F * mapTexture.getSize(1));
    }

    public static float distance(ItemInfo a, ItemInfo b) {
        // Gives the distance in map pixels, using the same x and y scaling as toPixels.
        return FloatMath.magnitude((a.position[0] - b.position[0])
                * mapTexture.getSize(0), (a.position[1] - b.position[1])
                / 0.875F * mapTexture.getSize(1));
    }

    public static void centerOn(ItemInfo info) {
        toPixels(tmpCoords, info.position);
        camera.centerOn(tmpCoords[0], tmpCoords[1]);
    }

    public static void onResume() {
    }

    public static void onPause() {
        camera.update();
    }
}
