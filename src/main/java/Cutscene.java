/**
 * Plays a timed cutscene from an int script: load reads the script and rewinds the clock, advance
 * moves the clock 20 units per call and executes every entry whose start time has been reached,
 * and render draws the resulting state. Each entry is a start time and an opcode. The opcode's low
 * four bits choose a fill colour, an image or a text bubble, and its bits 0x10, 0x20 and 0x40 add
 * optional parameters. Colour and image entries become int[10] actor records in a shared list,
 * which advance prunes when their duration ends. Text goes to one reusable bubble layout with its
 * own reveal and display timing. Command 5 is pushed to ScriptRunner when the script runs out, or
 * when key 16 or key 32 is pressed.
 */
public final class Cutscene
implements GameContext
{

    private static int script[];
    private static ObjectList actorList;
    private static int scriptTime;
    private static int scriptIndex;
    /**
     * In 16.16 fixed point, so 32768 (one half) times an image or text size gives the half-size
     * used to centre it; bubbles also pass scale[0] as their alignment.
     */
    private static int scale[] = new int[2];
    /**
     * Offset pair added to the centred position, giving an image's start point or the bubble
     * position; image and text entries reset it to zero unless bit 0x20 supplies it.
     */
    private static int textExtent[] = new int[2];
    /**
     * Offset of an image slide's end point; unlike scale and textExtent it is not reset between
     * entries, so it carries over until bit 0x40 sets it again.
     */
    private static int textTime[] = new int[2];
    private static TextLayout bubbleLayer;
    /**
     * Bubble timing, all measured from fadeStart: the text reveals over fadeLength (25 per
     * character) and then stays fully shown until displayTime.
     */
    private static int fadeLength;
    private static int displayTime;
    private static int fadeStart;
    private static int bubblePos[] = new int[2];

    public static void init()
    {
        bubbleLayer = new TextLayout();
        actorList = new ObjectList();
    }

    public static void release()
    {
        bubbleLayer = null;
        actorList = null;
    }

    public static void load()
    {
        // Script index and clock restart at zero; the actor list and the bubble are not cleared
        // here.
        script = ResourceArchive.readIntsFromTable(2);
        scriptTime = 0;
        scriptIndex = 0;
    }

    public static void onKeyPressA(int key)
    {
        if(key == 16)
        {
            ScriptRunner.pushCommand(5);
        }
    }

    public static void onKeyPressB(int key)
    {
        if(key == 32)
        {
            ScriptRunner.pushCommand(5);
        }
    }

    public static void advance()
    {
        // Entries fire in order while the next start time is at or below the clock, e.g. an entry
        // at time 30 fires on the second call, when the clock reaches 40.
        scriptTime += 20;
        do
        {
            if(scriptIndex >= script.length || scriptTime < script[scriptIndex])
            {
                break;
            }
            // Steps past the start time just compared, then reads the opcode.
            scriptIndex++;
            int op = script[scriptIndex++];
            int elapsed = 0;
            switch(op & 0xf)
            {
            case 2: // '\002'
                // Image and text entries restart from centred placement (scale one half, no
                // offset) before the optional fields override it.
                scale[0] = 32768;
                scale[1] = 32768;
                textExtent[0] = 0;
                textExtent[1] = 0;
                break;

            case 3: // '\003'
                scale[0] = 32768;
                scale[1] = 32768;
                textExtent[0] = 0;
                textExtent[1] = 0;
                break;
            }
            if((op & 0x10) != 0)
            {
                scale[0] = script[scriptIndex++];
                scale[1] = script[scriptIndex++];
            }
            if((op & 0x20) != 0)
            {
                textExtent[0] = script[scriptIndex++];
                textExtent[1] = script[scriptIndex++];
            }
            if((op & 0x40) != 0)
            {
                textTime[0] = script[scriptIndex++];
                textTime[1] = script[scriptIndex++];
                elapsed = script[scriptIndex++];
            }
            // Every entry carries a duration after its optional fields; zero keeps an actor until
            // removeInactive drops it.
            int anim_time = script[scriptIndex++];
            switch(op & 0xf)
            {
            case 1: // '\001'
            {
                int color = script[scriptIndex++];
                int fade = script[scriptIndex++];
                // A new colour or image entry removes every zero-duration actor, so those last
                // only until the next actor entry.
                removeInactive();
                // Actor layout: [0] kind, [1] start time, [2] duration, [3] fade-in length, [4]
                // colour or image id, and for images [5],[6] start point, [7],[8] end point, [9]
                // slide time.
                int actor[] = new int[10];
                actorList.add(actor);
                actor[0] = 1;
                actor[4] = color;
                actor[1] = scriptTime;
                actor[2] = anim_time;
                actor[3] = fade;
                break;
            }

            case 2: // '\002'
            {
                int id = script[scriptIndex++];
                int fade = script[scriptIndex++];
                removeInactive();
                int actor[] = new int[10];
                actorList.add(actor);
                actor[0] = 2;
                actor[4] = id;
                actor[1] = scriptTime;
                actor[2] = anim_time;
                actor[3] = fade;
                // Centres the image: with scale 32768 and a 100-wide image on a 240-wide target,
                // baseX is 120 - 50 = 70.
                int baseX = Gfx.getTargetWidth() / 2 - (Gfx.getImageWidth(id) * scale[0] >> 16);
                int baseY = Gfx.getTargetHeight() / 2 - (Gfx.getImageHeight(id) * scale[1] >> 16);
                actor[5] = textExtent[0] + baseX;
                actor[6] = textExtent[1] + baseY;
                actor[7] = textTime[0] + baseX;
                actor[8] = textTime[1] + baseY;
                actor[9] = elapsed;
                break;
            }

            case 3: // '\003'
            {
                int text = script[scriptIndex++];
                bubbleLayer.reset();
                bubbleLayer.setFontId(8);
                bubbleLayer.setLeading(8);
                bubbleLayer.appendAlign(scale[0]);
                MarkupParser.parseMarkup(bubbleLayer, ResourceArchive.getString(text), GameController.menuLayout, null);
                // Wraps the text to 80% of the target width, e.g. (240 << 3) / 10 = 192.
                bubbleLayer.layout((Gfx.getTargetWidth() << 3) / 10, true);
                bubblePos[0] = Gfx.getTargetWidth() / 2 + textExtent[0] - (bubbleLayer.getWidth() * scale[0] >> 16);
                bubblePos[1] = Gfx.getTargetHeight() / 2 + textExtent[1] - (bubbleLayer.getHeight() * scale[1] >> 16);
                fadeLength = bubbleLayer.countChars() * 25;
                // A duration of zero or less shows the bubble for 3000.
                displayTime = anim_time <= 0 ? 3000 : anim_time;
                fadeStart = scriptTime;
                break;
            }
            }
        } while(true);
        // Checked at the end of every call, so once the script has ended command 5 is pushed again
        // on each call.
        if(scriptIndex >= script.length)
        {
            ScriptRunner.pushCommand(5);
        }
        int i = 0;
        do
        {
            if(i >= actorList.size())
            {
                break;
            }
            int actor[] = (int[])actorList.get(i);
            // Timed actors end at start plus duration, and zero-duration ones stay; after a
            // removal i is not advanced, so the same index is read again.
            if(actor[2] > 0 && scriptTime >= actor[1] + actor[2])
            {
                actorList.remove(i);
            } else
            {
                i++;
            }
        } while(true);
    }

    private static void removeInactive()
    {
        int i = 0;
        do
        {
            if(i >= actorList.size())
            {
                break;
            }
            int actor[] = (int[])actorList.get(i);
            if(actor[2] == 0)
            {
                actorList.remove(i);
            } else
            {
                i++;
            }
        } while(true);
    }

    public static void render()
    {
        int i = 0;
        int size;
        // With no actors, colour 0 is set and the full clip reset.
        if((size = actorList.size()) == 0)
        {
            Gfx.setColor(0);
            RectStack.resetClipFull();
        }
        i = 0;
        do
        {
            if(i >= size)
            {
                break;
            }
            int actor[] = (int[])actorList.get(i);
            int k = scriptTime - actor[1];
            int f = 255;
            // Alpha ramps from 0 to 255 over the fade length, e.g. fade 500 at 250 after the start
            // gives 127; with fade 0 the test fails once the actor has started, so there is no
            // division.
            if(k < actor[3])
            {
                f = k * 255 / actor[3];
            }
            switch(actor[0])
            {
            case 1: // '\001'
                // Colour fill: the script's RGB with the ramp as its alpha byte.
                int color = actor[4] | f << 24;
                Gfx.setColorAlpha(color);
                RectStack.resetClipFull();
                break;

            case 2: // '\002'
                Gfx.setAlpha(f);
                int x = actor[5];
                int y = actor[6];
                int time;
                if((time = actor[9]) > 0)
                {
                    if(k > time)
                    {
                        x = actor[7];
                        y = actor[8];
                    } else
                    {
                        // Linear slide over actor[9]: start x 10, end 110, time 200 and k 50 give
                        // (5500 + 1500) / 200 = 35; past the time it rests at the end point.
                        x = (actor[7] * k + x * (time - k)) / time;
                        y = (actor[8] * k + y * (time - k)) / time;
                    }
                }
                int id = actor[4];
                Gfx.drawImage(id, x, y);
                break;
            }
            i++;
        } while(true);
        Gfx.setAlpha(255);
        int fadeProgress;
        // The bubble reveals by the fraction fadeProgress/fadeLength, then draws in full until
        // displayTime after fadeStart, and after that is not drawn.
        if((fadeProgress = scriptTime - fadeStart) < fadeLength)
        {
            bubbleLayer.paint(bubblePos[0], bubblePos[1], (float)fadeProgress / (float)fadeLength, !GameController.notSpecialLanguage);
        } else
        if(fadeProgress < displayTime)
        {
            bubbleLayer.paint(bubblePos[0], bubblePos[1], 1.0F, !GameController.notSpecialLanguage);
        }
    }

}
