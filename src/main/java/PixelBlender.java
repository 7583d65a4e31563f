// Alpha blending into an ARGB pixel buffer and building sorted int lists
public final class PixelBlender
{

    public static void blendAt(int[] pixels, int width, int x, int y, int color2)
    {
        int idx = x + y * width;
        // An x outside the row or an index outside the buffer is ignored.
        if(x < 0 || x >= width || idx < 0 || idx >= pixels.length)
        {
            return;
        }
        int c1 = pixels[idx];
        int c2 = color2;
        int a2 = c2 >>> 24;
        int color;
        if(a2 == 0)
        {
            color = c1;
        } else
        {
            int a1 = c1 >>> 24;
            if(a2 == 255 || a1 == 0)
            {
                color = c2;
            } else
            {
                // Source-over blend with 8-bit factors: alphaSum is output alpha times 256, and
                // alphaFactor1 is the source share out of 256. Source alpha 128 over dest 255
                // gives alphaSum 65408, factor 128 and output alpha 255.
                int alphaSum = (a2 << 8) + (256 - a2) * a1;
                int alphaFactor1 = (a2 << 16) / alphaSum;
                int alphaFactor2 = 256 - alphaFactor1;
                int resultAlphaScaled = alphaSum << 16;
                int blendedRedBlue = (c2 & 0xff00ff) * alphaFactor1 + (c1 & 0xff00ff) * alphaFactor2;
                // Keeps red and blue in their upper bytes after the multiply; the final shift by 8
                // moves them back.
                blendedRedBlue &= -16711936;
                int blendedGreen = (c2 & 0xff00) * alphaFactor1 + (c1 & 0xff00) * alphaFactor2;
                blendedGreen &= 0xff0000;
                color = resultAlphaScaled & 0xff000000 | (blendedRedBlue | blendedGreen) >>> 8;
            }
        }
        pixels[idx] = color;
    }

    public static IntList collectSorted(int rangeStart, int rangeEnd)
    {
        IntList list = new IntList();
        for(int i = rangeStart; i <= rangeEnd; i++)
        {
            int value = i;
            int v = value;
            int size = list.data[0][0];
            boolean inserted = false;
            for(int idx = 0; idx < size; idx++)
            {
                // Insertion into ascending order, where an equal value counts as inserted, so
                // duplicates are skipped; size comes from data[0][0] and values from data[1]. The
                // range 34 to 35 yields 34, 35, and a start above the end yields an empty list.
                if(list.data[1][idx] < v)
                    continue;
                if(list.data[1][idx] > v)
                    list.insert(idx, v);
                inserted = true;
                break;
            }

            if(!inserted)
                list.add(v);
        }

        return list;
    }
}
