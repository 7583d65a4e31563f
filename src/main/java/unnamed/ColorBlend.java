package unnamed;

public class ColorBlend
{
    public static int alphaBlend(int min, int max, int k)
    {
        // Blends two RGB colours; k is the weight of the second one, from 0 to 256.
        // Red and blue are blended together in one multiply, green in another.
        int iblend = 256 - k;
        // k = 128 halves each channel: 0x204060 with black gives 0x102030.
        return ((((min & 0x00ff00ff) * iblend + (max & 0x00ff00ff) * k) & ~0x00ff00ff) | (((min & 0x00ff00) * iblend + (max & 0x00ff00) * k) & 0x00ff0000)) >> 8;
    }
}
