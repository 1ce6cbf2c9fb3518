/*
 * Draws a 4×4×4 grid of game cells as bevelled, textured cubes with OpenGL ES 2.0, and holds
 * static helpers that read and rewrite the grid by each cell's phase. The constructor builds one
 * shared 24-vertex mesh, two index buffers, 80 texture-coordinate layouts, two shader programs and
 * the texture, so it must run on a thread with a current GL context. Each draw runs an edge pass
 * in flat palette colours and then a side pass textured by phase. Both passes translate the shared
 * mesh per cell and slide it between grid slots for animSteps steps after the step stored in the
 * cell's dirty field. The static helpers fill, number, clear, shuffle, count and test the grid,
 * and they expect every dimension to be 4.
 */
package com.garlaza.infinity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class CubeRenderer {
	Context context;
	static Random random = new Random();
	/**
	 * Distance from a cell's centre to each face plane. Both sizes are multiplied by the screen
	 * density in the constructor, so at density 2 the faces sit at ±1.0 and span ±0.84.
	 */
	private float cellSize = 0.5f;
	private float cubeHalfSize = 0.42f; // half the size of the cube's side
	/**
	 * 24 vertices, four per face square, shared by both passes and by every cell.
	 */
	private NativeFloatBuffer cubeVertices;
	private NativeShortBuffer edgeIndices;
	private NativeShortBuffer sideIndices;
	private int edgesProgram,sidesProgram,positionLocation,colorLocation,mvpLocation;
	private RgbaColor palette;
	/**
	 * Length of a move animation in steps; drawPass compares currentStep minus a cell's dirty
	 * value against it.
	 */
	private int animSteps = 30;
	/**
	 * Byte distance between consecutive vertices: three floats of four bytes each.
	 */
	private final int stride = 3 * 4;
	/**
	 * One UV layout per texture tile, ten columns by eight rows; a cell of phase p uses entry p -
	 * 1.
	 */
	private NativeFloatBuffer[] texCoords = new NativeFloatBuffer[80];
	/**
	 * Write cursor into the vertex array for appendVertex; it must be reset to 0 before filling.
	 */
	private int fillPos = 0;
	/**
	 * Set while draw runs its two passes; a second draw call waits until it clears.
	 */
	private boolean drawing = false;

	public CubeRenderer(Context context, float density) {
		this.context = context;
		cellSize *= density;
		cubeHalfSize *= density;
		palette = new RgbaColor(0f, 0f, 0f, 0f);		
		initCubeVertices();
		initEdgeIndices();
		initSideIndices();
		initTexCoords();
		initEdgeProgram();
		initSidesProgram();
		loadTexture();
	}

	/**
	 * Counts cells whose phase equals the argument, so phase 0 counts the empty cells.
	 */
	static int countCells(Cell[][][] cells,int phase) {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					if (cells[i][j][k].phase == phase) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Visits all 64 cells in i, j, k order and feeds each phase, split into a LargeNumber's high
	 * and low parts, into one running LargeNumber through add.
	 */
	public static LargeNumber toMask(Cell[][][] cells) {
		LargeNumber mask = new LargeNumber();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					LargeNumber value = new LargeNumber(cells[i][j][k].phase);
					mask.add(value.high, value.low);
				}
			}
		}
		return mask;
	}

	/**
	 * Both passes bind the same mesh and matrix uniform but use different programs. EDGES sets a
	 * palette colour and draws the 96 bevel indices; SIDES binds a texture-coordinate layout and
	 * draws the 36 face indices. Attribute and uniform locations are looked up again on every call
	 * and kept in shared fields.
	 */
	private void drawPass(DrawPass pass, float[] mvpMatrix,Cell[][][] cells, int currentStep) {
		if (pass == DrawPass.EDGES) {
			// Add program to OpenGL ES environment
			GLES20.glUseProgram(edgesProgram);
			// get handle to vertex shader's vPosition member
			positionLocation = GLES20.glGetAttribLocation(edgesProgram, "vPosition");
			// get handle to fragment shader's vColor member
			colorLocation = GLES20.glGetUniformLocation(edgesProgram, "vColor");
			// Get the matrix variable
			mvpLocation = GLES20.glGetUniformLocation(edgesProgram, "uMVPMatrix");
		} else if (pass == DrawPass.SIDES) {
			// Add program to OpenGL ES environment
			GLES20.glUseProgram(sidesProgram);
			// get handle to vertex shader's vPosition member
			positionLocation = GLES20.glGetAttribLocation(sidesProgram, "vPosition");
			// Get the matrix variable
			mvpLocation = GLES20.glGetUniformLocation(sidesProgram, "uMVPMatrix");
		}
		// Enable a handle to the cube vertices
		GLES20.glEnableVertexAttribArray(positionLocation);
		// Prepare the triangle coordinate data
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, stride, cubeVertices.buffer);
		// draw the cells
		for (int z = 0; z < 4; z++) {
			for (int y = 0; y < 4; y++) {
				for (int x = 0; x < 4; x++) {
					int prevPhase = cells[z][y][x].prevPhase;
					int nextPhase = cells[z][y][x].phase;
					// Steps since the cell was marked: with animSteps 30, dirty 100 and
					// currentStep 110 this is 10, so the cell is still moving.
					int fadeStep = currentStep - cells[z][y][x].dirty;
					// A moving cell shows its old phase and is skipped when that phase is 0. Once
					// fadeStep reaches animSteps, the cell shows its current phase and is skipped
					// when that is 0. So empty cells never draw, and phase - 1 below is never
					// negative.
					boolean animation = ((prevPhase > 0) & (fadeStep < animSteps));
					boolean fade = ((nextPhase > 0) & (fadeStep >= animSteps));
					if (animation | fade) {
						float[] translation;
						int phase;
						// Same test as animation, so this branch animates and the else branch is
						// reached only through fade.
						if ((prevPhase > 0) & (fadeStep < animSteps)) {
							// Perform the translations
							translation = animateCell(mvpMatrix, cells[z][y][x], fadeStep);
							phase = prevPhase;
						} else {
							// After the animation, the cell is drawn at its prevX, prevY, prevZ
							// slot with no interpolation.
							translation = translateCell(mvpMatrix, cells[z][y][x]);
							phase = nextPhase;
						}
						// Apply the translations
						GLES20.glUniformMatrix4fv(mvpLocation, 1, false,translation, 0);
						// Set color for drawing
						if (pass == DrawPass.EDGES) {
							// The bevels take a flat colour looked up from the phase, so all cells
							// of one phase share it.
							float[] color = palette.fromPaletteIndex(phase).toArray();
							GLES20.glUniform4fv(colorLocation, 1, color, 0);
							// Draw the cube
							GLES20.glDrawElements(GLES20.GL_TRIANGLES, 96, GLES20.GL_UNSIGNED_SHORT, edgeIndices.buffer);
						} else if (pass == DrawPass.SIDES) {
							// The tile layout is texCoords[phase - 1], so the phase must stay
							// within 1 to 80; phase 1 uses column 0, row 0.
							int texCoordLocation = GLES20.glGetAttribLocation(sidesProgram, "a_texCoord");
							GLES20.glEnableVertexAttribArray(texCoordLocation);
							GLES20.glVertexAttribPointer(texCoordLocation, 2,GLES20.GL_FLOAT, false, 0,texCoords[phase - 1].buffer);
							// Set the sampler texture unit to our texture
							int samplerLocation = GLES20.glGetUniformLocation(sidesProgram, "s_texture");
							// The sampler reads texture unit 0; no texture is bound in this
							// method, so it samples whatever loadTexture left bound.
							GLES20.glUniform1i(samplerLocation, 0);
							// Draw the shape
							GLES20.glDrawElements(GLES20.GL_TRIANGLES, 36, GLES20.GL_UNSIGNED_SHORT, sideIndices.buffer);
							// Turned off after each cell, so the next cell or pass starts with
							// only the position attribute enabled.
							GLES20.glDisableVertexAttribArray(texCoordLocation);
						}
					}
				}
			}
		}
		// Disable vertex array
		GLES20.glDisableVertexAttribArray(positionLocation);
	}
	
	/**
	 * Writes x, y, z at fillPos and advances it by 3, so 24 calls fill exactly the 72-float array.
	 */
	private void appendVertex(float[] vertices, Point3 p3) {
		vertices[fillPos++] = p3.x;
		vertices[fillPos++] = p3.y;
		vertices[fillPos++] = p3.z;
	}

	/**
	 * Puts the phase into the position-th cell that still has phase 0, counting in i, j, k order.
	 * For example, with empty cells at flat indices 2, 5 and 9, position 1 fills index 5. When
	 * position is not less than the number of empty cells, the grid is left unchanged.
	 */
	private static void placeCell(Cell[][][] cells, int phase, int position) {
		int pos = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					if (cells[i][j][k].phase == 0) {
						if (pos == position) {
							cells[i][j][k].phase = phase;
							return;
						} else {
							pos++;
						}
					}

				}
			}
		}
	}

	/**
	 * True when any of the up to six axis neighbours inside the 0..3 range has the given phase;
	 * cells on the grid's edge check fewer. The grid is indexed [x][y][z] here, and passing 0
	 * matches empty neighbours.
	 */
	static boolean hasNeighbor(Cell[][][] cells,int x,int y,int z,int phase){
	   boolean result = false;
	   if(x>0) result |= cells[x-1][y][z].phase == phase;
	   if(x<3) result |= cells[x+1][y][z].phase == phase;
	   if(y>0) result |= cells[x][y-1][z].phase == phase;
	   if(y<3) result |= cells[x][y+1][z].phase == phase;
	   if(z>0) result |= cells[x][y][z-1].phase == phase;
	   if(z<3) result |= cells[x][y][z+1].phase == phase;
	   return result;
	}
	
	/**
	 * Maps each slot index to an offset of -0.525 + 0.35·index, so indices 0 to 3 land at -0.525,
	 * -0.175, 0.175 and 0.525, symmetric around the origin. translateM writes the translated
	 * matrix into a new array.
	 */
	private float[] translateCell(float[] mvpMatrix, Cell cell) {
		float tx = -0.525f + (cell.prevX * 0.35f);
		float ty = -0.525f + (cell.prevY * 0.35f);
		float tz = -0.525f + (cell.prevZ * 0.35f);
		float[] rslt = new float[16];
		Matrix.translateM(rslt, 0, mvpMatrix, 0, tx, ty, tz);
		return rslt;
	}

	private float[] animateCell(float[] mvpMatrix, Cell cell, int step) {
		float tx, ty, tz;
		// Clamped so a negative or late step cannot overshoot either end of the move.
		if(step<0) step = 0; else if(step > animSteps) step = animSteps;
		if (cell.prevX == cell.x) {
			tx = -0.525f + (cell.prevX * 0.35f); // prev. position
		} else if (cell.prevX > cell.x) {
			// Moves from x toward prevX at three slots per animSteps and stops at prevX. For
			// example, with prevX 3, x 1 and animSteps 30, step 10 gives 2, and step 20 or later
			// gives 3.
			tx = -0.525f + (Math.min(cell.prevX, cell.x + (step * 3f / animSteps)) * 0.35f);
		} else {
			// Mirror case for prevX below x: the coordinate moves down from x and stops at prevX.
			tx = -0.525f + (Math.max(cell.prevX, cell.x - (step * 3f / animSteps)) * 0.35f);
		}
		if (cell.prevY == cell.y) {
			ty = -0.525f + (cell.prevY * 0.35f); // prev. position
		} else if (cell.prevY > cell.y) {
			ty = -0.525f + (Math.min(cell.prevY, cell.y + (step * 3f / animSteps)) * 0.35f);
		} else {
			ty = -0.525f + (Math.max(cell.prevY, cell.y - (step * 3f / animSteps)) * 0.35f);
		}
		if (cell.prevZ == cell.z) {
			tz = -0.525f + (cell.prevZ * 0.35f); // prev. position
		} else if (cell.prevZ > cell.z) {
			tz = -0.525f + (Math.min(cell.prevZ, cell.z + (step * 3f / animSteps)) * 0.35f);
		} else {
			tz = -0.525f + (Math.max(cell.prevZ, cell.z - (step * 3f / animSteps)) * 0.35f);
		}
		float[] rslt = new float[16];
		Matrix.translateM(rslt, 0, mvpMatrix, 0, tx, ty, tz);
		return rslt;
	}

	/**
	 * Largest phase in the grid, or 0 when no cell has a positive phase; the result is returned
	 * boxed.
	 */
	public static Integer maxCellValue(Cell[][][] cells) {
	   Integer max = 0;
	   for(int x=0;x<4;x++){
	     for(int y=0;y<4;y++){
	       for(int z=0;z<4;z++){
	         max = Math.max(max,cells[x][y][z].phase);
	       }
	     }
	   }
	   return max;
	}
	
	/**
	 * Builds one cell's mesh as six squares of side 2·cubeHalfSize, each pushed out to ±cellSize
	 * on one axis (a +x, b -x, c +z, d -z, e -y, f +y). Because cellSize is larger than
	 * cubeHalfSize, the squares do not touch, and the gaps become the bevels in initEdgeIndices.
	 * Vertex indices follow append order, four per square.
	 */
	private void initCubeVertices() {
		float[] cubeVerticesData = new float[24 * 3];
		Point3 a1 = new Point3(cellSize, -cubeHalfSize, cubeHalfSize);
		Point3 a2 = new Point3(cellSize, -cubeHalfSize, -cubeHalfSize);
		Point3 a3 = new Point3(cellSize, cubeHalfSize, -cubeHalfSize);
		Point3 a4 = new Point3(cellSize, cubeHalfSize, cubeHalfSize);
		Point3 b1 = new Point3(-cellSize, cubeHalfSize, cubeHalfSize);
		Point3 b2 = new Point3(-cellSize, cubeHalfSize, -cubeHalfSize);
		Point3 b3 = new Point3(-cellSize, -cubeHalfSize, -cubeHalfSize);
		Point3 b4 = new Point3(-cellSize, -cubeHalfSize, cubeHalfSize);
		Point3 c1 = new Point3(-cubeHalfSize, cubeHalfSize, cellSize);
		Point3 c2 = new Point3(-cubeHalfSize, -cubeHalfSize, cellSize);
		Point3 c3 = new Point3(cubeHalfSize, -cubeHalfSize, cellSize);
		Point3 c4 = new Point3(cubeHalfSize, cubeHalfSize, cellSize);
		Point3 d1 = new Point3(cubeHalfSize, cubeHalfSize, -cellSize);
		Point3 d2 = new Point3(cubeHalfSize, -cubeHalfSize, -cellSize);
		Point3 d3 = new Point3(-cubeHalfSize, -cubeHalfSize, -cellSize);
		Point3 d4 = new Point3(-cubeHalfSize, cubeHalfSize, -cellSize);
		Point3 e1 = new Point3(-cubeHalfSize, -cellSize, cubeHalfSize);
		Point3 e2 = new Point3(-cubeHalfSize, -cellSize, -cubeHalfSize);
		Point3 e3 = new Point3(cubeHalfSize, -cellSize, -cubeHalfSize);
		Point3 e4 = new Point3(cubeHalfSize, -cellSize, cubeHalfSize);
		Point3 f1 = new Point3(cubeHalfSize, cellSize, cubeHalfSize);
		Point3 f2 = new Point3(cubeHalfSize, cellSize, -cubeHalfSize);
		Point3 f3 = new Point3(-cubeHalfSize, cellSize, -cubeHalfSize);
		Point3 f4 = new Point3(-cubeHalfSize, cellSize, cubeHalfSize);
		// Must be reset here because appendVertex continues from wherever fillPos was left.
		fillPos = 0;
		appendVertex(cubeVerticesData,a1); // 0
		appendVertex(cubeVerticesData,a2); // 1
		appendVertex(cubeVerticesData,a3); // 2
		appendVertex(cubeVerticesData,a4); // 3
		appendVertex(cubeVerticesData,b1); // 4
		appendVertex(cubeVerticesData,b2); // 5
		appendVertex(cubeVerticesData,b3); // 6
		appendVertex(cubeVerticesData,b4); // 7
		appendVertex(cubeVerticesData,c1); // 8
		appendVertex(cubeVerticesData,c2); // 9
		appendVertex(cubeVerticesData,c3); // 10
		appendVertex(cubeVerticesData,c4); // 11
		appendVertex(cubeVerticesData,d1); // 12
		appendVertex(cubeVerticesData,d2); // 13
		appendVertex(cubeVerticesData,d3); // 14
		appendVertex(cubeVerticesData,d4); // 15
		appendVertex(cubeVerticesData,e1); // 16
		appendVertex(cubeVerticesData,e2); // 17
		appendVertex(cubeVerticesData,e3); // 18
		appendVertex(cubeVerticesData,e4); // 19
		appendVertex(cubeVerticesData,f1); // 20
		appendVertex(cubeVerticesData,f2); // 21
		appendVertex(cubeVerticesData,f3); // 22
		appendVertex(cubeVerticesData,f4); // 23
		cubeVertices = new NativeFloatBuffer(cubeVerticesData);
	}
	
	/**
	 * Empties every cell holding the phase by setting it to 0; prevPhase and the position fields
	 * are untouched.
	 */
	static void clearCell(Cell[][][]cells, int phase){
	   for(int z=0;z<4;z++){
         for(int y=0;y<4;y++){
           for(int x=0;x<4;x++){
             if(cells[z][y][x].phase == phase){
               cells[z][y][x].phase = 0;
             }
           }
         }
       }
	}

	/**
	 * Thirty-two triangles, 96 indices, matching the count drawPass passes to glDrawElements. For
	 * example, 0, 3, 11 and 0, 11, 10 join the +x square's edge 0-3 to the +z square's edge 11-10.
	 */
	private void initEdgeIndices() {
		// bevel quads between neighbouring faces, then the eight corner triangles
		short cubeDrawOrder[] = {
	          0, 3, 11,
			  0, 11, 10,
			  3, 2, 21,
			  3, 21, 20,
			  2, 1, 13,
			  2, 13, 12,
			  1, 0, 19,
			  1, 19, 18,
			  4, 5, 22,
			  4, 22, 23,
			  5, 6, 14,
			  5, 14, 15,
			  6, 7, 16,
			  6, 16, 17,
			  7, 4, 8,
			  7, 8, 9,
			  20, 23, 8,
			  20, 8, 11,
			  21, 22, 15,
			  21, 15, 12,
			  18, 17, 14,
			  18, 14, 13,
			  19, 16, 9,
			  19, 9, 10,
			  0, 10, 19,
			  1, 18, 13,
			  2, 12, 21,
			  3, 11, 20,
			  4, 8, 23,
			  5, 15, 22,
			  6, 14, 17,
			  7, 9, 16
		} ;

		edgeIndices = new NativeShortBuffer(cubeDrawOrder);
	}
	
	/**
	 * Replaces all 64 elements with new Cell objects; the three array levels must already exist.
	 */
	static void fillCells(Cell[][][]cells){
	   for(int z=0;z<4;z++){
	     for(int y=0;y<4;y++){
	       for(int x=0;x<4;x++){
	         cells[z][y][x] = new Cell(); 
	       }
	     }
	   }
	}
	
	/**
	 * Two triangles per square: i, i+1, i+2 and then i, i+2, i+3. For i = 4, the -x square gives
	 * 4, 5, 6, 4, 6, 7, and the six squares give 36 indices in total.
	 */
	private void initSideIndices() {
		short faceIndices[] = new short[6 * 6];
		int idx = 0;
		for (int i = 0; i < (4 * 6); i += 4) {
			faceIndices[idx++] = (short) i;
			faceIndices[idx++] = (short) (i + 1);
			faceIndices[idx++] = (short) (i + 2);
			faceIndices[idx++] = (short) i;
			faceIndices[idx++] = (short) (i + 2);
			faceIndices[idx++] = (short) (i + 3);
		}
		sideIndices = new NativeShortBuffer(faceIndices);
	}
	
	/**
	 * Pulls all 64 phases out in z, y, x order and empties the grid. It then places them back,
	 * starting from the last one, each into a randomly chosen empty cell.
	 */
	static void shuffleCells(Cell[][][]cells){
	   int[] phases = new int[64];
	   int ph = 0;
	   for(int z=0;z<4;z++){
         for(int y=0;y<4;y++){
           for(int x=0;x<4;x++){
             phases[ph] = cells[z][y][x].phase;
             cells[z][y][x].phase = 0;
             ph++;
           }
         }
       }
       // Empty cells never number fewer than stash. A nonzero phase fills one empty cell as stash
       // drops by one, and a zero phase leaves that cell empty. So idx always finds a cell, and
       // every phase is placed.
       for(int stash=64;stash>0;stash--){
         int idx = random.nextInt(stash);
         placeCell(cells,phases[stash-1],idx);
       }
	}

	/**
	 * every cell is UV-mapped; its six faces share the same mapping
	 */
	private void initTexCoords() {
		/*
		 * array holding the UV-texture mapping data. each face is square, so the
		 * U,V data are the same for all six faces (they take 48 floats). There
		 * are 10 columns and 8 rows so there are 80 layouts for each cell
		 */
		int cnt = 0;
		// Column i is the outer loop and row j the inner, so the entry index is i·8 + j; phase 9
		// gets column 1, row 0.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 8; j++) {
				// Each tile is 0.1 wide and 0.125 tall, and every corner is pulled inward by
				// 0.0078125 of a tile. For i 2, j 3, u runs from 0.20078125 to 0.29921875 and v
				// from 0.3759765625 to 0.4990234375, so the sampling points sit inside the tile
				// border.
				float[] rectTextureVertexData = {
				(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,

						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,

						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,

						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,

						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,

						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f,
						(i + 0) * 0.1f + 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 1) * 0.125f - 0.0078125f * 0.125f,
						(i + 1) * 0.1f - 0.0078125f * 0.1f, (j + 0) * 0.125f + 0.0078125f * 0.125f };
				// The same four corners are repeated for all six squares, in the mesh's vertex
				// order, giving 48 floats per entry.
				texCoords[cnt++] = new NativeFloatBuffer(rectTextureVertexData);
			}
		}
	}
	
	/**
	 * True when any cell is empty; only a full grid is searched for two axis-adjacent cells of
	 * equal phase.
	 */
	static boolean hasAdjacentPair(Cell[][][] cells){
	   boolean adjacentPair = countCells(cells,0)>0;
	   if(!adjacentPair){
	     for(int x=0;x<4;x++){
	       for(int y=0;y<4;y++){
	         for(int z=0;z<4;z++){
	           adjacentPair |= hasNeighbor(cells,x,y,z,cells[x][y][z].phase);
	         }
	       }
	     }
	   }
	   return adjacentPair;
	}
	

	
	/**
	 * Flat-colour program for the bevels: the position is multiplied by uMVPMatrix and every
	 * fragment takes vColor.
	 */
	private void initEdgeProgram() {
		int vertexShader = GameRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				"uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {  gl_Position = uMVPMatrix * vPosition;}");
		int fragmentShader = GameRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float;uniform vec4 vColor;void main() {  gl_FragColor = vColor;}");
		// create empty OpenGL ES Program
		edgesProgram = GLES20.glCreateProgram();
		// add the vertex shader to program
		GLES20.glAttachShader(edgesProgram, vertexShader);
		// add the fragment shader to program
		GLES20.glAttachShader(edgesProgram, fragmentShader);
		// creates OpenGL ES program executables
		GLES20.glLinkProgram(edgesProgram);
	}
	
	/**
	 * Replaces every cell and numbers the phases 1 to 64 in z, y, x order. So cells[0][1][0] gets
	 * 5 and cells[3][3][3] gets 64, all within the 80 texture tiles.
	 */
	static void numberCells(Cell[][][] cells){
		int counter = 1;
		for (int z = 0; z < 4; z++) {
			for (int y = 0; y < 4; y++) {
				for (int x = 0; x < 4; x++) {
					cells[z][y][x] = new Cell();
					cells[z][y][x].phase = counter;
					counter++;
				}
			}
		}
	}

	/**
	 * Textured program for the faces: it passes a_texCoord through to the fragment shader, which
	 * samples s_texture.
	 */
	private void initSidesProgram() {
		int vertexShader = GameRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				"uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec2 a_texCoord;varying vec2 v_texCoord;void main() {  gl_Position = uMVPMatrix * vPosition;  v_texCoord = a_texCoord;}");
		int fragmentShader = GameRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float;varying vec2 v_texCoord;uniform sampler2D s_texture;void main() {  gl_FragColor = texture2D( s_texture, v_texCoord );}");
		// create empty OpenGL ES Program
		sidesProgram = GLES20.glCreateProgram();
		// add the vertex shader to program
		GLES20.glAttachShader(sidesProgram, vertexShader);
		// add the fragment shader to program
		GLES20.glAttachShader(sidesProgram, fragmentShader);
		// creates OpenGL ES program executables
		GLES20.glLinkProgram(sidesProgram);
	}

	/**
	 * Load the texture for the cube faces
	 */
	public int loadTexture() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at its stored pixel size instead of scaling it for screen density.
		options.inScaled = false;

		// load the bitmap
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.allsides, options);

		int[] textureId = new int[1];
		GLES20.glGenTextures(1, textureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);

		// GL_LINEAR minification needs no mipmap levels, so uploading only level 0 leaves the
		// texture complete. With clamp-to-edge wrapping, OpenGL ES 2.0 also accepts
		// non-power-of-two sizes.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);

		// clamp texture coordinates at the edges
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// Four bytes per pixel, filled row by row from the top-left as R, G, B, A, which is the
		// layout glTexImage2D reads with GL_RGBA and GL_UNSIGNED_BYTE.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getHeight() * bmp.getWidth() * 4);
		// set it's order to the system's native order
		pixels.order(ByteOrder.nativeOrder());

		byte pix[] = new byte[4];

		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				int pixelColor = bmp.getPixel(x, y);

				pix[0] = (byte) Color.red(pixelColor);
				pix[1] = (byte) Color.green(pixelColor);
				pix[2] = (byte) Color.blue(pixelColor);
				pix[3] = (byte) Color.alpha(pixelColor);

				pixels.put(pix);

			}
		}
		((Buffer) pixels).position(0);
		// build a "tight fitting texture" from the bitmap
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp.getWidth(), bmp.getHeight(), 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

		return textureId[0];
	}

	/**
	 * Waits in 1 ms sleeps until no other draw is running, then draws the edges before the sides
	 * for the whole grid. animStep is the current step that drawPass compares with each cell's
	 * dirty value.
	 */
	public void draw(float[] mvpMatrix, Cell[][][] cells, int animStep) {
		while (drawing) {
			SystemClock.sleep(1);
		}
		drawing = true;
		drawPass(DrawPass.EDGES, mvpMatrix, cells, animStep);
		drawPass(DrawPass.SIDES, mvpMatrix, cells, animStep);
		drawing = false;
	}

}
