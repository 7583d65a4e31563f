// HUD and menu renderer
public final class HudRenderer3
implements GameContext
{

    /**
     * Scratch rectangle filled by getBounds and findRect and shared by the methods here, so its
     * contents do not survive between calls.
     */
    private static int cellRect[] = new int[4];
    /**
     * Time bar rectangle as x, y, width, height, rebuilt by every drawTimeBar call.
     */
    private static int red[] = new int[4];
    /**
     * 3x3 solver shared by layoutGrid and layoutRow; each of them sets all six counts it uses
     * before reading bounds.
     */
    private static LayoutSolver grid = new LayoutSolver(3, 3);
    private static LayoutSolver wideGrid = new LayoutSolver(3, 4);
    /**
     * Recently used image ids for drawFaded, newest first; clearPool empties it.
     */
    private static IntListOwner pool = new IntListOwner();
   
    public static void layoutGrid(int rect[], int img)
    {
        int imageWidth = Gfx.getImageWidth(img);
        int imageHeight = Gfx.getImageHeight(img);
        // Nine-slice sizes: corners take the image size and the middle takes the rest. A rect too
        // small for two corners is split in half with an empty middle, so width 30 with 20-wide
        // corners gives 15, 0, 15, while width 100 gives 20, 60, 20.
        if(rect[2] < imageWidth << 1)
        {
            int sub = rect[2] / 2;
            grid.setCount(0, 0, sub);
            grid.setCount(0, 2, rect[2] - sub);
            grid.setCount(0, 1, 0);
        } else
        {
            grid.setCount(0, 0, imageWidth);
            grid.setCount(0, 2, imageWidth);
            grid.setCount(0, 1, rect[2] - (imageWidth << 1));
        }
        if(rect[3] < imageHeight << 1)
        {
            int sub = rect[3] / 2;
            grid.setCount(1, 0, sub);
            grid.setCount(1, 2, rect[3] - sub);
            grid.setCount(1, 1, 0);
        } else
        {
            grid.setCount(1, 0, imageHeight);
            grid.setCount(1, 2, imageHeight);
            grid.setCount(1, 1, rect[3] - (imageHeight << 1));
        }
        grid.recompute();
        grid.setTotals(rect[0], rect[1]);
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                grid.getBounds(cellRect, j, i);
                // Piece images are consecutive ids in row-major order, img through img + 8.
                RectStack.fillRectTiled(img + j + i * 3, cellRect);
            }
        }
    }

    public static void layoutWideGrid(int rect[], int img1, int img2, int maxy)
    {
        int imageWidth = Gfx.getImageWidth(img1);
        int imageHeight = Gfx.getImageHeight(img1);
        // Draws nothing when maxy leaves no room for the top corner or the rect is narrower than
        // two corners.
        if(maxy < imageHeight || rect[2] < imageWidth << 1)
        {
            return;
        }
        wideGrid.setCount(0, 0, imageWidth);
        wideGrid.setCount(0, 2, imageWidth);
        wideGrid.setCount(0, 1, rect[2] - (imageWidth << 1));
        // Four rows: top corner, band down to maxy, band from maxy to the bottom corner, bottom
        // corner; height 200, maxy 80 and corner 16 give 16, 64, 104, 16.
        wideGrid.setCount(1, 0, imageHeight);
        wideGrid.setCount(1, 3, imageHeight);
        wideGrid.setCount(1, 1, maxy - imageHeight);
        wideGrid.setCount(1, 2, rect[3] - maxy - imageHeight);
        wideGrid.recompute();
        wideGrid.setTotals(rect[0], rect[1]);
        for(int i = 0; i < 4; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                wideGrid.getBounds(cellRect, j, i);
                // The top two rows use img1's first two piece rows; rows 2 and 3 use img2 + 3
                // through img2 + 8.
                if(i < 2)
                {
                    RectStack.fillRectTiled(img1 + j + i * 3, cellRect);
                } else
                {
                    RectStack.fillRectTiled(img2 + j + (i - 1) * 3, cellRect);
                }
            }
        }

    }

    public static void layoutRow(int rect[], int img)
    {
        int width = Gfx.getImageWidth(img);
        int height = Gfx.getImageHeight(img);
        grid.setCount(0, 0, width);
        grid.setCount(0, 2, width);
        grid.setCount(0, 1, rect[2] - (width << 1));
        grid.setCount(1, 1, height);
        // Three-slice row: the piece height is centred vertically with equal space above and
        // below, and an odd leftover loses one pixel to the halving.
        int sub = (rect[3] - height) / 2;
        grid.setCount(1, 0, sub);
        grid.setCount(1, 2, sub);
        grid.setTotals(rect[0], rect[1]);
        for(int i = 0; i < 3; i++)
        {
            grid.getBounds(cellRect, i, 1);
            RectStack.fillRectTiled(img + i, cellRect);
        }

    }

    public static void drawTimeBar(int mseg, int mseg_max)
    {
        red[2] = 624;
        red[3] = 6;
        red[1] = Gfx.getTargetHeight() >> 6;
        // 624 by 6 bar, its top at 1/64 of the target height; shift binds looser than minus, so x
        // is (width - 624) / 2.
        red[0] = Gfx.getTargetWidth() - red[2] >> 1;
        // Split point: mseg 250 of 1000 gives 750 * 624 / 1000 = 468 from the bar's left; mseg_max
        // must not be 0.
        int y = (mseg_max - mseg) * red[2] / mseg_max;
        int x = y + red[0];
        // The same row is drawn twice under two clips: pieces from 367 left of the split, pieces
        // from 370 right of it.
        Gfx.setClip(0, 0, x, Gfx.getTargetHeight());
        layoutRow(red, 367);
        Gfx.setClip(x, 0, Gfx.getTargetWidth() - x, Gfx.getTargetHeight());
        layoutRow(red, 370);
        RectStack.resetClip();
        // The marker sprite shows only when mseg lies strictly between 0 and the maximum.
        if(mseg > 0 && mseg < mseg_max)
        {
            RectStack.drawSprite(373, red, y, 0, 0, 4096);
        }
    }

    public static void drawTimerValue(float value, boolean is_pair)
    {
        // Bounce from the fractional part: 0..5, with values above 3 folded to 6 - b, gives
        // 0,1,2,3,2,1 across each unit, and the number rises by that many pixels.
        int bounce = (int)(FloatMath.modPositive(value, 1F) * 6F);
        if(bounce > 3)
        {
            bounce = 6 - bounce;
        }
        int mag = MathUtil2.roundToInt(value);
        int y = -bounce;
        int x = 0;
        boolean level = is_pair;
        String subStr = Integer.toString(mag);
        int left = 6;
        int doorWidth = Gfx.getImageWidth(400);
        int doorHeight = Gfx.getImageHeight(400);
        Gfx.getStringWidth(11, subStr);
        x = 0;
        int top = 30;
        if(level)
        {
            top += 10;
        }
        y += top - Gfx.getFontLineHeight(11);
        top -= 9;
        Gfx.drawImage(400, left, top - doorHeight / 2);
        left += doorWidth + 2;
        Gfx.drawImage(401, left, top - 10);
        left += 13;
        Gfx.drawString(11, subStr, left, y);
    }
   
    public static void drawRatio(int x, int y, int result)
    {
        String str1 = Integer.toString(x);
        String str2 = "/";
        String str3 = Integer.toString(y);
        int x1 = Gfx.getStringWidth(11, str1);
        int col = Gfx.getStringWidth(10, str2);
        int ret = Gfx.getStringWidth(10, str3);
        // Right-aligns the whole x/y text 5 pixels from the target's right edge; each string
        // starts one line height above 30, so their lines end together.
        int height = Gfx.getTargetWidth() - 5 - x1 - col - ret;
        Gfx.drawString(11, str1, height, 30 - Gfx.getFontLineHeight(11));
        Gfx.drawString(10, str2, height + x1, 30 - Gfx.getFontLineHeight(10));
        Gfx.drawString(10, str3, height + x1 + col, 30 - Gfx.getFontLineHeight(10));
       
        // Image 33 goes just left of the text, vertically centred against font 10's height.
        int i = 30 - Gfx.getFontLineHeight(10) + (Gfx.getFontHeight(10) - Gfx.getImageHeight(33)) / 2;
        Gfx.drawImage(33, height - Gfx.getImageWidth(33), i);
    }

    public static void drawPair(int x, int y, int col, int row)
    {
        String int1 = (new StringBuffer()).append("").append(x).toString();
        String int2 = (new StringBuffer()).append("/").append(y).toString();
        int val = Gfx.getStringWidth(11, int1);
        // Centres x/y on col; the halving rounds toward zero when the total width is odd.
        int width = -(val + Gfx.getStringWidth(10, int2)) / 2;
        int height = col + width;
        row += 30;
        Gfx.drawString(11, int1, height, row - Gfx.getFontLineHeight(11));
        Gfx.drawString(10, int2, height + val, row - Gfx.getFontLineHeight(10));
    }

    public static TextLayout createTextLayout(int x, int y)
    {
        return createAlignedLayout(x, y, 0);
    }
   
    public static TextLayout createAlignedLayout(int x, int y, int align)
    {
        int scale = 32768;
        int max = x;
        int min = y;
        TextLayout layout = MessageOverlay.createBanner(max, min, 1500, align);
        layout.setScale(scale);
        layout.appendAlign(scale);
        layout.appendFont(6);
        return layout;
    }

    public static void appendCount(TextLayout layout, int val)
    {
        // Nothing is added for 0 or less; 1 adds only the 40x40 callback item 5; 3 adds that item,
        // image 401 and the text 3.
        boolean doubleSlotItem = val > 0;
        if(doubleSlotItem)
        {
            int item = 5;
            int itemWidth = 40;
            int itemHeight = 40;
            layout.appendCallback(item, itemWidth, itemHeight);
            if(val > 1)
            {
                layout.appendImage(401);
                layout.appendText(Integer.toString(val));
            }
        }
    }
   
    private static void drawBanner(int val, int max, int min)
    {
        TextLayout layout = createAlignedLayout(val, max, 0);
        appendCount(layout, min);
        int line = Gfx.getTargetWidth();
        // Lays the banner out over the full target width; nothing is painted here.
        layout.layout(line, true);
    }

    public static void showBanner(int val, int max, int min)
    {
        drawBanner(val, max, min);
    }

    public static void showBannerDefault(int val, int max)
    {
        // Count 1 shows only the icon, with no number.
        drawBanner(val, max, 1);
    }

    public static String formatThousands(int x)
    {
        String sStr = Integer.toString(x);
        // Inserts one space before the last three digits only, e.g. 1234567 becomes "1234 567" and
        // 999 stays as is.
        int indexBefore = sStr.length() - 3;
        boolean symbol = indexBefore > 0;
        if(symbol)
        {
            String subStr = sStr.substring(0, indexBefore);
            String subStr2 = sStr.substring(indexBefore);
            return (new StringBuffer()).append(subStr).append(' ').append(subStr2).toString();
        } else
        {
            return sStr;
        }
    }

    public static void applyMargins(Widget widget, int val)
    {
        byte ex = 15;
        byte ey = 15;
        byte top = 7;
        byte bottom = 7;
        // Margins 15, 15, 7, 7 with a style value; styleA, styleB and styleC differ only in that
        // value.
        widget.setMargins(ex, ey, top, bottom, val);
    }

    public static void styleA(Widget widget)
    {
        applyMargins(widget, 340);
    }

    public static void styleB(Widget widget)
    {
        applyMargins(widget, 382);
    }

    public static void styleC(Widget widget)
    {
        applyMargins(widget, 391);
    }

    public static void styleDefault(Widget widget)
    {
        configureWidget(widget, 15, 15, 7, 7);
    }
   
    public static void configureWidget(Widget widget, int ex, int ey, int top, int bottom)
    {
        int ry = 15;
        int line0 = 0;
        int line1 = 1;
        int bflags = 382;
        int cflags = 340;
        int dy = widget.scene.getLineExtra(line0) + widget.scene.getLineExtra(line1) / 2;
        widget.configure(ex, ry, top, bottom, bflags, cflags, dy + top);
    }
   

    private static int offsetFor(int base, int size, float t, int mode)
    {
        // Mode 0 slides in from the left, 0x10000 from the right, and any other mode stays at
        // base; base 50, size 200 and t 0.25 in mode 0 give 50 - 150 = -100, and t 1 returns base.
        if(mode == 0x0)
        {
            return (int)((float)base - (1.0F - t) * (float)size);
        }
        if(mode == 0x10000)
        {
            return (int)((float)base + (1.0F - t) * (float)size);
        }
        return base;
    }

    public static void slideIn(Widget widget, float t, int mode)
    {
        slideIn(widget, t, 1.0F, mode);
    }

    public static void slideIn(Widget widget, float t, float fade, int mode)
    {
        if(!widget.isBufferEmpty())
        {
            int ox = offsetFor(widget.getX(), widget.getOuterWidth(), t, mode);
            // Passing -1 keeps the vertical position fixed, so the slide is horizontal only.
            int oy = offsetFor(widget.getY(), widget.getOuterHeight(), t, -1);
            widget.draw(ox, oy, t, fade);
        }
    }

    public static void slideInMirrored(Widget widget, float t, float fade, int mode)
    {
        if(!widget.isBufferEmpty())
        {
            // Even modes map to 0 (from the left) and odd ones to 0x10000 (from the right); a
            // negative odd mode gives -65536 and so no offset.
            int flip = mode % 2;
            slideIn(widget, t, fade, flip << 16);
        }
    }

    public static void drawCentered(String str)
    {
        int font = 8;
        int width = Gfx.getStringWidth(font, str);
        // Centres the string horizontally at y 10 in font 8.
        int val = Gfx.getTargetWidth() - width >> 1;
        int y = 10;
        Gfx.drawString(font, str, val, y);
    }

    public static void addCallback(Widget widget)
    {
        widget.scene.appendCallback(4, 43, 43);
    }

    public static void drawTickA(int left, int top)
    {
        long ms = Platform.currentTimeMillis();
        int fps = 10;
        // Ten frames a second over images 439 to 448, timed by the wall clock, so every caller
        // shows the same frame at the same moment.
        int idx = MathUtil2.mod((int) (ms * fps / 1000 % 10), 10);
        Gfx.drawImage(idx + 439, left, top);
    }

    public static void drawTickB(int left, int top)
    {
        long ms = Platform.currentTimeMillis();
        int fps = 12;
        // Twelve frames a second over images 427 to 438.
        int idx = MathUtil2.mod((int) (ms * fps / 1000 % 12), 12);
        Gfx.drawImage(idx + 427, left, top);
    }

//Draw an image, clipped to a centred area scaled by f
    public static void drawFaded(int imageId, float f)
    {
        if(imageId <= 0)
        {
            return;
        }
        IntListOwner owner = pool;
        int val = imageId;
        // Moves imageId to the front of the pool and evicts the entry from get(-1) while the pool
        // exceeds its initial capacity, calling applyFlag on each evicted id; then makes sure
        // group 2 has the image loaded.
        if(val > 0)
        {
            IntList list = owner.list;
            int key = val;
            int idx = list.indexOf(0, key);
            if(idx >= 0)
                list.removeAt(idx);
            owner.list.insert(0, val);
            while(owner.list.size() > owner.initialCapacity)
            {
                int popKey = owner.list.get(-1);
                int idx2 = owner.list.indexOf(0, popKey);
                if(idx2 != -1)
                {
                    owner.list.removeAt(idx2);
                    IntListOwner.applyFlag(popKey);
                }
            }
            int key2 = val;
            if(!ResourceArchive.isAvailable(2, key2))
            {
                ResourceArchive.ensureLoaded(2, key2);
            }
        }
        RectStack.pushRect();
        // Below 1 only a centred window scaled by f is drawn, e.g. f 0.5 on 640x480 clips to
        // 320x240 at 160,120, all between pushRect and popRect.
        if(f < 1.0F)
        {
            int w = (int)((float)Gfx.getTargetWidth() * f);
            int h = (int)((float)Gfx.getTargetHeight() * f);
            int cx = Gfx.getTargetWidth() - w >> 1;
            int cy = Gfx.getTargetHeight() - h >> 1;
            Gfx.setClip(cx, cy, w, h);
        }
        Gfx.drawImage(imageId, 0, 0);
        RectStack.popRect();
    }

    public static void handleTouch()
    {
        // Draw a spinner at the pointer, or at the centre of the pressed area.
        if(TouchInput.isActive())
        {
            int x = TouchInput.getPointerX();
            int y = TouchInput.getPointerY();
            int holdTime = TouchInput.getBonus();
            int rectCount = TouchInput.getRectCount();
            if(rectCount <= 0)
                return;
            int pressedId = TouchInput.getPressedId();
            if(pressedId != -1)
            {
                TouchInput.findRect(cellRect, pressedId);
                x = cellRect[0] + cellRect[2] / 2;
                y = cellRect[1] + cellRect[3] / 2;
            }
            // With no held id the time counts down from 300 instead; after clamping to 0..300, a
            // hold of 150 gives radius 25 + 22 = 47 and image 411 + 2 = 413.
            holdTime -= TouchInput.getPenalty();
            if(TouchInput.getHeldId() == -1)
                holdTime = 300 - holdTime;
            holdTime = MathUtil2.clampZeroTo300(holdTime);
            HudRenderer3.drawSpinner(x, y, 25 + holdTime * 45 / 300, 411 + holdTime * 5 / 300);
        }
    }

//Draw twenty copies of an image on a circle, rotating over time
    public static void drawSpinner(int x, int y, int range, int img)
    {
        // Twenty steps of pi/10 cover a full circle; the start angle turns by up to one step every
        // 250 units of getBonus, and each copy is centred on its point.
        int phase = TouchInput.getBonus() % 250;
        float angle = 0.31415927F * (float)phase / 250.0F;
        int w = Gfx.getImageWidth(img) >> 1;
        int h = Gfx.getImageHeight(img) >> 1;
        for(int i = 0; i < 20; i++)
        {
            Gfx.drawImage(img, (int)((float)x + (float)range * (float)Math.cos(angle) - (float)w), (int)((float)y + (float)range * (float)Math.sin(angle) - (float)h));
            angle += 0.31415927F;
        }
    }

    public static int levelIcon(QuestProgress quest, int index)
    {
        int v = -1;
        if(quest != null)
        {
            v = quest.bestScore;
        } else
        {
            // Without quest data, indexes 0 to 3 use fixed values 2, 3, 5, 7, and other indexes
            // give -1.
            switch(index)
            {
            default:
                break;
            case 0:
                v = 2;
                break;
            case 1:
                v = 3;
                break;
            case 2:
                v = 5;
                break;
            case 3:
                v = 7;
                break;
            }
        }
        if(v > 0)
        {
            // Icons start at 506 for value 1, so value 3 gives 508; values of 0 or below return
            // -1.
            return v + 506 - 1;
        } else
        {
            return -1;
        }
    }

    public static void clearPool()
    {
        IntListOwner owner = pool;
        // Calls applyFlag on every pooled id before emptying the pool.
        for(int i = 0; i < owner.list.size(); i++)
        {
            int key = owner.list.get(i);
            IntListOwner.applyFlag(key);
        }

        owner.list.clear();
    }

    public static void drawTooltip(int x, int y, int v)
    {
        String textStr = Integer.toString(v);
        int imageId = 462;
        int width = 15;
        int textWidth = Gfx.getStringWidth(11, textStr);
        // Centres the 15-wide icon and the number as one unit on x; the icon's top is at y - 8 and
        // the text is centred on y.
        int left = x - (width + textWidth) / 2;
        Gfx.drawImage(imageId, left, y - 8);
        left += width;
        Gfx.drawString(11, textStr, left, y - Gfx.getFontHeight(11) / 2);
    }

}
