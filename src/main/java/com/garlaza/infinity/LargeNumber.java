/*
 * Stores a non-negative number as high times 10^12 plus low, built from powers of two, with
 * doubling, addition that carries across the split, and printing in spaced groups of three digits.
 */
package com.garlaza.infinity;

public class LargeNumber {
	
	Long base = (long)1000000000 * 1000;
	
	Long high;
	Long low;
	
	public LargeNumber(){
		high = 0L;
		low = 0L;
	}
	
	public LargeNumber(long value){
		if (value < 2){
			high = 0L;
			low = 0L;			
		} else if (value == 2){
			high = 0L;
			low = 4L;
		} else {
			high = 0L;
			low = 2L;
			
			// Doubling 2 value times gives 2^(value+1), so 3 yields 16.
			for (int i = 0; i < value; i++){
				twice();
			}
		}
	}
	
	public void twice(){
		high = high * 2 + low * 2 / base;
		low = (low * 2) % base;
	}
	
	public void add(long addHigh, long addLow){
		high = high + addHigh + (low + addLow) / base;
		low = (low + addLow)% base;
	}
	
	public boolean isZero(){
		return (high.longValue() == 0) & (low.longValue() == 0); 
	}
	
	@Override
	public String toString(){
		Long lowStr = base + low;
		
		// Adding base zero-pads low to 12 digits; the 000 prefix covers the one to three leading
		// characters that the grouping loop below never reads.
		String s = "000" + high.toString() + lowStr.toString().substring(1);
		
		String out = "";
		int slen = s.length();
		while (slen > 3){
			if (out == ""){
				out = s.substring(slen - 3, slen);
			} else {
				out = s.substring(slen - 3, slen) + " " + out;
			}

			slen -= 3;
		}	
		
		while (out.length() > 1){
			boolean is0 = out.startsWith("0");
			boolean isSp = out.startsWith(" ");
			
			if ((is0 | isSp) & (out.length() > 1)){
				out = out.substring(1);
			} else {
				break;
			}
			
		}

		return out;
	}
}
