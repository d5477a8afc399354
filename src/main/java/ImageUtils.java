import javax.microedition.lcdui.Image;

public final class ImageUtils
{
  /**
   * Returns the image's pixels with two colour channels exchanged:
   * 0 and 2 swap green and blue, 1 swaps red and blue, 3 swaps red and green.
   * Any other value leaves the pixels unchanged.
   */
  public static final int[] swapChannels(Image imageSrc, int channelOrder)
  {
    // One int per pixel in row-major order; a width or height of zero gives an empty array and no
    // pixels to swap.
    int[] rgb = new int[imageSrc.getWidth() * imageSrc.getHeight()];
    imageSrc.getRGB(rgb, 0, imageSrc.getWidth(), 0, 0, imageSrc.getWidth(), imageSrc.getHeight());
    
    for (int i = 0; i < rgb.length; i++)
    {
      int pixel = rgb[i];
      // The arithmetic shift sign-extends alpha 0x80 and above (0xFF becomes -1), but a << 24
      // drops those bits again, so alpha comes back unchanged.
      int a = (pixel & 0xFF000000) >> 24;
      int r = (pixel & 0xFF0000) >> 16;
      int g = (pixel & 0xFF00) >> 8;
      int b = (pixel & 0xFF) >> 0;
      
      int t;
      switch (channelOrder)
      {
      case 0:  t = b; b = g; g = t; break;
      case 1:  t = b; b = r; r = t; break;
      case 2:  t = g; g = b; b = t; break;
      case 3:  t = r; r = g; g = t;
      }
      
      pixel = r << 16 | g << 8 | b << 0 | a << 24;
      
      rgb[i] = pixel;
    }
    
    return rgb;
  }
}
