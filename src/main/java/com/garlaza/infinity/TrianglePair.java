package com.garlaza.infinity;

/**
 * defines a shape made of two triangles that form a parallelogram
 */
public class TrianglePair {
	
	// The two triangles making the parallelogram
	private TriangleShape firstTriangle, secondTriangle;
	
	
	
	public TrianglePair(Point3 a_vertex, Point3 b_vertex, Point3 c_vertex, RgbaColor in_color) {
		// create the two triangles from three points in space and a color
		// The third point in the second triangle is positioned to complete a fourth side of the parallelogram
		// implied by the three points in the first triangle
		firstTriangle = new TriangleShape(a_vertex, b_vertex, c_vertex, in_color);
		// The fourth corner is a - b + c; e.g. a=(0,0,0), b=(1,0,0), c=(1,1,0) gives (0,1,0), so
		// both triangles share edge a-c.
		secondTriangle = new TriangleShape(a_vertex, c_vertex,
				new Point3(a_vertex.x - b_vertex.x + c_vertex.x, a_vertex.y - b_vertex.y + c_vertex.y, a_vertex.z - b_vertex.z + c_vertex.z), in_color);
	}
	
	public void draw(float[] mvpMatrix) {
		firstTriangle.draw(mvpMatrix);
		secondTriangle.draw(mvpMatrix);
	}

}
