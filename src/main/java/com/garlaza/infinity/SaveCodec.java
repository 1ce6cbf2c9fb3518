/*
 * Turns the 64 cell phases of a 4×4×4 board into a 384-digit string and back. encode stores two
 * random offsets, then each phase as two decimal digits three times over (the third copy stops at
 * 62) in free slots, adds a repeating key mod 10 and mixes each digit triple through a 3×3 matrix
 * mod 10. decode undoes these steps, checks the copies against each other and always overwrites
 * the board. Output differs between calls, but the offsets travel inside the string, so no seed is
 * needed.
 */
package com.garlaza.infinity;

import java.util.Random;

public class SaveCodec {
	
	/**
	 * decodeMatrix times encodeMatrix is the identity mod 10; its first row gives 1*1+0*8+2*5=11,
	 * 1*6+0*2+2*7=20, 1*4+0*9+2*3=10, that is 1,0,0.
	 */
	private int[][] encodeMatrix = new int[3][3];
	private int[][] decodeMatrix = new int[3][3];
	private int[] keyWeights = new int[63];
	
	public SaveCodec(){
		initTables();
	}
	
	private void initTables(){
		encodeMatrix[0][0] = 1; 
		encodeMatrix[0][1] = 6;
		encodeMatrix[0][2] = 4;
		
		encodeMatrix[1][0] = 8;
		encodeMatrix[1][1] = 2;
		encodeMatrix[1][2] = 9;

		encodeMatrix[2][0] = 5;
		encodeMatrix[2][1] = 7;
		encodeMatrix[2][2] = 3;
		
		decodeMatrix[0][0] = 1;
		decodeMatrix[0][1] = 0;
		decodeMatrix[0][2] = 2;

		decodeMatrix[1][0] = 7;
		decodeMatrix[1][1] = 1;
		decodeMatrix[1][2] = 1;

		decodeMatrix[2][0] = 2;
		decodeMatrix[2][1] = 1;
		decodeMatrix[2][2] = 8;
		
		String s = "hebbanollauogalanestashagunnanhinasehicandathuuuatunbidanuuenuj";
		for (int i = 0; i < 63; i++){
			keyWeights[i] = (s.charAt(i) - 'a') % 10;
		}	
	}
	
	public String encodedTextA(){
		return  "\\XXSX{P_Svz`yzxV(f!SP@TWPP^RP@)P\\XXSRvZRP@TP [RG\u007fDEi"
		+ "xZH[I)X r(VF`av";
	}
	
	public String encode(Cell[][][] values){
		// Phases are read in i, j, k order; only values 0-99 survive the round trip, since each is
		// stored as two decimal digits.
		int[] iValues = new int[64];
		
		int index = 0;
		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 4; j++){
				for (int k = 0; k < 4; k++){
					iValues[index] = values[i][j][k].phase;
					index++;
				}
			}
		}
		
		int[] data = new int[384];
		
		for (int i = 0; i < 384; i++){
			// -1 marks a free slot; the header and copies below fill exactly 4 + 128 + 128 + 124 =
			// 384 slots, so none stays -1.
			data[i] = -1;
		}
		
		Random r = new Random();		
		int startIndex1 = r.nextInt(100); 
		data[11] = startIndex1 / 10;
		data[12] = startIndex1 % 10;
		
		int startIndex2 = r.nextInt(100);
		data[13 + startIndex1] = startIndex2 / 10;
		data[13 + startIndex1 + 1] = startIndex2 % 10;

		// start is at most 13+99+2+99 = 213 and lies past both offset pairs; offsets 5 and 7 put
		// them at 11-12 and 18-19 and start at 27.
		int start = 13 + startIndex1 + 1 + 1 + startIndex2;
		
		for (int i = 0; i < 64; i++){
			// Filled slots are skipped and the index wraps at 384, so the digits land in order
			// after start, stepping around the header.
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] / 10;
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] % 10;
		}
		
		for (int i = 0; i < 64; i++){
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] / 10;
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] % 10;
		}
		for (int i = 0; i < 62; i++){
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] / 10;
			while (data[start] != -1){
				start++;
				start %= 384;
			}			
			data[start] = iValues[i] % 10;
		}		
		
		for (int i = 0; i < 384; i++){
			data[i] = (data[i] + keyWeights[i % 63]) % 10;
		}
		
		int[] temp = new int[3];
		
		// 384 is a multiple of 3, so the 128 triples cover every digit; each becomes encodeMatrix
		// times it mod 10.
		for (int i = 0; i < 384; i += 3){
			for(int j = 0; j < 3; j++){
				temp[j] = encodeMatrix[j][0] * data[i + 0] + 
							encodeMatrix[j][1] * data[i + 1] + 
							encodeMatrix[j][2] * data[i + 2];
			}
			for(int j = 0; j < 3; j++){
				data[i + j] = temp[j] % 10;
			}			
		}		
		
		String out = "";
		
		for (int i = 0; i < 384; i++){
			out += Integer.toString(data[i]);
		}
	
		return out;
	}
	
	public String encodedTextB(){
		return  "xdTbU'(xBIE%W{^H>FgW!v>RYF#xc$dH>:pf~[wW#H\u007f_]~}Gsyx`T";
	}

	public String encodedTextC(){
		return  "FGKc~%C[&$]ck{#YzU%d:APy{etvH:xA~SEs%c#Evc![\u007f'# tbd[d"
		+ ":g@`&[)GR^tcW:cC\u007f:Cy&TK(ik p%$:%#K^Bg`B^SsE";
	}
	
	public String encodedTextD(){
		return  "FX[gV{Sbpr %s`iDz`WdW&kPr&{Ua'CvXZ`_z\\$Br~w)W\\g}S!PEAxK "
		+ "@TEdZ)%}wvy[Vf%{!fV\u007fxT|PdKv\u007f\"egKbb]{|c@Ps@z";
	}	
	
	public String encodedTextE(){
		return  "Ga'dTUdXcyTfe}BF>\u007f@\u007fsfSv\\FH^`$yg i^!awh]XB\\SIZKs "
		+ "K]}(D|a@t&S$PySvUc&Xu@XUP@PS";
	}
	
	public boolean decode(String code, Cell[][][] values){
		int[] iValues = new int[64];
		int[] sums1 = new int[64];
		int[] sums2 = new int[62];
		boolean ok = true;
		
		try {
			int[] data = new int[384];
			for (int i = 0; i < 384; i++){
				// A string shorter than 384 throws here and is caught below, while characters
				// after the 384th are ignored.
				data[i] = code.charAt(i) - '0';
			}
			
			int[] temp = new int[3];
			
			for (int i = 0; i < 384; i += 3){
				for(int j = 0; j < 3; j++){
					temp[j] = decodeMatrix[j][0] * data[i + 0] + 
								decodeMatrix[j][1] * data[i + 1] + 
								decodeMatrix[j][2] * data[i + 2];
				}
				for(int j = 0; j < 3; j++){
					data[i + j] = temp[j] % 10;
				}			
			}
			
			for (int i = 0; i < 384; i++){
				// Adding 10 first keeps the result non-negative: keyed digit 3 with weight 7 gives
				// (3+10-7)%10 = 6, and encode maps 6 back to (6+7)%10 = 3.
				data[i] = (data[i] + 10 -  keyWeights[i % 63]) % 10;
			}
			
			// read back the two random offsets written by encode
			int startIndex1 = data[11] * 10;
			// Consumed slots become -1 so the scans below skip them, just as encode's scans
			// skipped filled ones, visiting the same slots in the same order.
			data[11] = -1;
			startIndex1 += data[12];
			data[12] = -1;
			
			int pos = 13 + startIndex1;
			int startIndex2 = data[pos] * 10;
			data[pos] = -1;
			pos++;
			startIndex2 += data[pos];
			data[pos] = -1;

			// Equals encode's 13+startIndex1+2+startIndex2, because pos is now 14+startIndex1.
			int start = startIndex2 + pos + 1;

			
			for (int i = 0; i < 64; i++){
				while (data[start] == -1){
					start++;
					start %= 384;
				}			
				iValues[i] = data[start] * 10;
				data[start] = -1;
				while (data[start] == -1){
					start++;
					start %= 384;
				}			

				iValues[i] += data[start];
				data[start] = -1;
			}

			for (int i = 0; i < 64; i++){
				while (data[start] == -1){
					start++;
					start %= 384;
				}			
				sums1[i] = data[start] * 10;
				data[start] = -1;
				while (data[start] == -1){
					start++;
					start %= 384;
				}			

				sums1[i] += data[start];
				data[start] = -1;
				
				// Each phase must match its second copy and, for the first 62, its third; any
				// mismatch clears ok.
				if (iValues[i] != sums1[i]){
					ok = false;
				}
			}
			
			
			for (int i = 0; i < 62; i++){
				while (data[start] == -1){
					start++;
					start %= 384;
				}			
				sums2[i] = data[start] * 10;
				data[start] = -1;
				while (data[start] == -1){
					start++;
					start %= 384;
				}			

				sums2[i] += data[start];
				data[start] = -1;
				
				if (iValues[i] != sums2[i]){
					ok = false;
				}
			}
		} catch (Exception e){
			ok = false;
		}
		
		// On any failure all 64 phases become 0 and are still written below, so a bad code clears
		// the board instead of leaving it unchanged.
		if (!ok){
			for (int i = 0; i < 64; i++){
				iValues[i] = 0;
			}
		}
		
		int index = 0;
		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 4; j++){
				for (int k = 0; k < 4; k++){
					values[i][j][k].phase = iValues[index];
					index++;
				}
			}
		}
		
		return ok;
	}

}
