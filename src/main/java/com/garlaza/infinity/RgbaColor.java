/*
 * Holds one color as four floats and maps palette indices to gray, white, black or magenta colors
 * with channels scaled to 0-1; toArray returns red, green, blue, alpha in that order.
 */
package com.garlaza.infinity;

public class RgbaColor {

	 public float red, green, blue, alpha;

	 public RgbaColor(float redPar, float greenPar, float bluePar) {
	  red = redPar;
	  green = greenPar;
	  blue = bluePar;
	  alpha = 1f;
	 }

	 public RgbaColor(float redPar, float greenPar, float bluePar, float alphaPar) {
	  red = redPar;
	  green = greenPar;
	  blue = bluePar;
	  alpha = alphaPar;
	 }


	 public RgbaColor fromPaletteIndex(Integer i){
	
	  RgbaColor ret;

	  // This is (i-1)/16 rounded down: indices 1-16 give 0, 17 gives 1, and every index from 81 on
	  // falls to the default; alpha is left at 1 and not scaled.
	  switch ((i - 1 - ((i-1) % 16)) / 16){
	   case 0: ret = new RgbaColor(0xaa, 0xaa, 0xaa); break;//light gray
	   case 1: ret = new RgbaColor(0x55, 0x55, 0x55); break;//dark gray
	   case 2: ret = new RgbaColor(0xff, 0xff, 0xff); break;//white
	   case 3: ret = new RgbaColor(0x00, 0x00, 0x00); break;//black
	   case 4: ret = new RgbaColor(0xaa, 0xaa, 0xaa); break;//light gray
	   default: ret = new RgbaColor(0xff, 0x00, 0xff); break;//magenta
	  }
	
	  ret.red /= 255.0f;
	  ret.green /= 255.0f;
	  ret.blue /= 255.0f;
	
	  return ret;
	 }

	 public float[] toArray(){
	  return new float[] { red, green, blue, alpha };
	 }
}
