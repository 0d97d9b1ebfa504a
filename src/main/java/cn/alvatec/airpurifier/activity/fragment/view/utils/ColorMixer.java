package cn.alvatec.airpurifier.activity.fragment.view.utils;

public class ColorMixer {

    /**
     * <p>Returns the color value representing a mix of two colors, colorA and colorB, based on the given percent
     *
     * @param colorA   the first color to mix, include alpha
     * @param colorB   the second color to mix, include alpha
     * @param percent  a float value suggesting the percent of color mix
     * @return the color value representing the mix between colorA and colorB
     */
    public static int getMixColor(int colorA, int colorB,float percent) {
        // Percent 0 yields colorA and 1 colorB. When colorA is the larger signed int, the colors
        // are swapped and the percent is taken from the other end.
        if(colorA < colorB){
            return computeColor(colorA,colorB,percent);
        }else{
            return computeColor(colorB,colorA,1 - percent);
        }
    }


    private static int computeColor(int colorA, int colorB,float percent){
        // Masking with 0xff drops the sign bits that >> copies in from a negative color, leaving
        // each channel in 0..255.
        int alpha = computeChannel((colorA >> 24) & 0x000000ff,
                (colorB >> 24) & 0x000000ff,percent);
        int r = computeChannel((colorA >> 16) & 0x000000ff,
                (colorB >> 16) & 0x000000ff,percent);
        int g = computeChannel((colorA >> 8) & 0x000000ff,
                (colorB >> 8) & 0x000000ff,percent);
        int b = computeChannel(colorA & 0x000000ff,
                colorB & 0x000000ff,percent);
        return alpha << 24 | r << 16 | g << 8 | b;
    }


    private static int computeChannel(int channelA,int channelB,float percent){
        // Adding 0.5 before the cast rounds up. For example, 0 to 255 at 0.5 gives (int)128.0 + 0
        // = 128. For a falling channel, 200 to 100 at 0.5 gives (int)-49.5 = -49, so the result is
        // 151.
        return (int) ((channelB-channelA) * percent + 0.5)+channelA;
    }


}
