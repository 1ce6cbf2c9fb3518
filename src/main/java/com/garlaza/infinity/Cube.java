/*
 * Builds an axis-aligned box of a given full width, height and depth, centred on a point, as six
 * TrianglePair faces that share one colour. It draws those faces with a matrix the caller
 * supplies. The constructor first scales the half extents, then creates corner points around the
 * origin, then offsets them by the copied centre. Only after that does it hand three points per
 * face to TrianglePair, so these steps must stay in this order.
 */
package com.garlaza.infinity;

public class Cube {
	/**
	 * Corner points are grouped four per face plane: One on x = -halfWidth, Two on x = +halfWidth,
	 * Three on y = +halfHeight, Four on y = -halfHeight, Five on z = +halfDepth and Six on z =
	 * -halfDepth.
	 */
	private Point3 faceSixThird,extraCornerSix,faceOneFirst,faceOneSecond,faceOneThird,extraCornerOne,faceTwoFirst,faceTwoSecond,faceTwoThird,extraCornerTwo,faceThreeFirst,
		faceThreeSecond,faceThreeThird,extraCornerThree,faceFourFirst,faceFourSecond,faceFourThird,extraCornerFour,
		faceFiveFirst,faceFiveSecond,faceFiveThird,extraCornerFive,faceSixFirst,faceSixSecond;
	/**
	 * Starts at 0.5 and is multiplied by the full width in the constructor, so a width of 2 gives
	 * a half width of 1 and corners at x = ±1 around the centre.
	 */
	private float halfWidth = 0.5f;
	private float halfHeight = 0.5f;
	private float halfDepth = 0.5f;
	private TrianglePair[] faces = new TrianglePair[6];
	/**
	 * A fresh copy of the constructor's point, so later changes to the caller's object cannot move
	 * this cube.
	 */
	private Point3 position;
	
	public Cube(Point3 p,float width,float height,float depth,RgbaColor cubeColor) {
		halfWidth *= width;
		halfHeight *= height;
		halfDepth *= depth;
		position = new Point3(p.x,p.y,p.z);
		// buildVertices must run first, because translateVertices and the TrianglePair calls read
		// the vertex fields, which stay null until it assigns them.
		buildVertices();
		translateVertices();
		faces[0] = new TrianglePair(faceOneFirst,faceOneSecond,faceOneThird,cubeColor);
		faces[1] = new TrianglePair(faceTwoFirst,faceTwoSecond,faceTwoThird,cubeColor);
		faces[2] = new TrianglePair(faceThreeFirst,faceThreeSecond,faceThreeThird,cubeColor);
		faces[3] = new TrianglePair(faceFourFirst,faceFourSecond,faceFourThird,cubeColor);
		faces[4] = new TrianglePair(faceFiveFirst,faceFiveSecond,faceFiveThird,cubeColor);
		faces[5] = new TrianglePair(faceSixFirst,faceSixSecond,faceSixThird,cubeColor);
	}
	
	private void buildVertices(){
	    faceOneFirst = new Point3(-halfWidth, -halfHeight, -halfDepth);
		faceOneSecond = new Point3(-halfWidth, halfHeight, -halfDepth);
		faceOneThird = new Point3(-halfWidth, halfHeight, halfDepth);
		extraCornerOne = new Point3(-halfWidth, -halfHeight, halfDepth);
		faceThreeFirst = new Point3(-halfWidth, halfHeight, -halfDepth);
		faceThreeSecond = new Point3(halfWidth, halfHeight, -halfDepth);
		faceThreeThird = new Point3(halfWidth, halfHeight, halfDepth);
		extraCornerThree = new Point3(-halfWidth, halfHeight, halfDepth);
		faceTwoFirst = new Point3(halfWidth, halfHeight, -halfDepth);
		faceTwoSecond = new Point3(halfWidth, -halfHeight, -halfDepth);
		faceTwoThird = new Point3(halfWidth, -halfHeight, halfDepth);
		extraCornerTwo = new Point3(halfWidth,halfHeight,halfDepth);
		faceFourFirst = new Point3(halfWidth, -halfHeight, -halfDepth);
		faceFourSecond = new Point3(-halfWidth, -halfHeight, -halfDepth);
		faceFourThird = new Point3(-halfWidth, -halfHeight, halfDepth);
		extraCornerFour = new Point3(halfWidth,-halfHeight,halfDepth);
		faceFiveFirst = new Point3(-halfWidth, halfHeight, halfDepth);
		faceFiveSecond = new Point3(halfWidth, halfHeight, halfDepth);
		faceFiveThird = new Point3(halfWidth, -halfHeight, halfDepth);
		extraCornerFive = new Point3(-halfWidth,-halfHeight,halfDepth);
		faceSixFirst = new Point3(halfWidth,-halfHeight,-halfDepth);
		faceSixSecond = new Point3(-halfWidth,-halfHeight,-halfDepth);
		faceSixThird = new Point3(-halfWidth,halfHeight,-halfDepth);
		extraCornerSix = new Point3(halfWidth,halfHeight,-halfDepth);
	}
	
	private void translateVertices(){
	    faceOneFirst.add(position);
	    faceOneSecond.add(position);
	    faceOneThird.add(position);
	    faceTwoFirst.add(position);
	    faceTwoSecond.add(position);
	    faceTwoThird.add(position);
	    extraCornerOne.add(position);
	    extraCornerTwo.add(position);
	    faceThreeFirst.add(position);
	    faceThreeSecond.add(position);
	    faceThreeThird.add(position);
	    extraCornerThree.add(position);
	    faceFourFirst.add(position);
	    faceFourSecond.add(position);
	    faceFourThird.add(position);
	    extraCornerFour.add(position);
	    faceFiveFirst.add(position);
	    faceFiveSecond.add(position);
	    faceFiveThird.add(position);
	    extraCornerFive.add(position);
	    faceSixFirst.add(position);
	    faceSixSecond.add(position);
	    faceSixThird.add(position);
	    extraCornerSix.add(position);
	}

	public void draw(float[] mvpMatrix){
	  // Draws the six faces in array order with the same matrix; no per-face transform is applied
	  // here.
	  for(int f=0;f<6;f++) faces[f].draw(mvpMatrix);
	}

}
