package com.galbemex.client.activity.fragment.view.utils;

public class ColorMixer
{

    public static int getMixColor(int color1, int color2, float ratio) {
        // Ratio 0 gives color1 and 1 gives color2. When color1 is the larger signed int, the
        // colors are swapped and the ratio is taken from the other end.
        if (color1 < color2) {
            return computeColor(color1, color2, ratio);
        } else {
            return computeColor(color2, color1, 1 - ratio);
        }
    }

    private static int computeColor(int bgColor, int fgColor, float ratio) {
        int a = computeChannel((bgColor >> 24) & 0xFF, (fgColor >> 24) & 0xFF, ratio);
        int r = computeChannel((bgColor >> 16) & 0xFF, (fgColor >> 16) & 0xFF, ratio);
        int g = computeChannel((bgColor >> 8) & 0xFF, (fgColor >> 8) & 0xFF, ratio);
        int b = computeChannel(bgColor & 0xFF, fgColor & 0xFF, ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int computeChannel(int channel1, int channel2, float ratio) {
        // Adds 0.5 before truncating: 0 to 255 at ratio 0.5 gives 0 + (int)(127.5 + 0.5) = 128.
        return channel1 + (int) (ratio * (channel2 - channel1) + 0.5);
    }

}
