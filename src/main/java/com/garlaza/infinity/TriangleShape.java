package com.garlaza.infinity;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Defines a single-colored triangle shape
 * The origin point is kept separately from the vertices and added to them when the vertex data is built
 */
public class TriangleShape {

	// The origin point for these triangles is set separately from the vertices
	public Point3 origin;

	// Vertex shader source
	private final String vertexShaderCode =
		    // This matrix member variable provides a hook to manipulate
		    // the coordinates of the objects that use this vertex shader
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 vPosition;" +
		    "void main() {" +
		    // The matrix must be included as a modifier of gl_Position
		    "  gl_Position = uMVPMatrix * vPosition;" +
		    "}";

	// Fragment shader source
	private final String fragmentShaderCode =
		    "precision mediump float;" +
		    "uniform vec4 vColor;" +
		    "void main() {" +
		    "  gl_FragColor = vColor;" +
		    "}";
	
	private FloatBuffer vertexBuffer;
	/**
	 * Nine floats: x, y, z for each of the three vertices, with origin already added in.
	 */
	public float vertexData[] = new float[9];
	
	// Number of vertices in this array (three coordinates per vertex)
	private final int vertexCount = vertexData.length / 3;
	/**
	 * Bytes from one vertex to the next: three floats of four bytes each, matching the tightly
	 * packed vertexData.
	 */
	private final int vertexStride = 3 * 4; // 4 bytes per coordinate

	// Set color with red, green, blue, and alpha (opacity) values
	private RgbaColor color;
	public float colorArray[] = new float[4];
	
	private int program;
	private int positionHandle;
	private int colorHandle;
	private int mvpMatrixHandle;
	
	/**
	 * Holds copies of the constructor points, so later changes to the caller's Point3 objects do
	 * not move this triangle.
	 */
	private Point3[] vertices = new Point3[3];
	

	public TriangleShape(Point3 in_a, Point3 in_b, Point3 in_c, RgbaColor in_color) {
		vertices[0] = new Point3(in_a.x, in_a.y, in_a.z);
		vertices[1] = new Point3(in_b.x, in_b.y, in_b.z);
		vertices[2] = new Point3(in_c.x, in_c.y, in_c.z);
		color = new RgbaColor(in_color.red, in_color.green, in_color.blue, in_color.alpha);
		// Origin starts at zero, so the first vertexData equals the given points.
		origin = new Point3(0.0f, 0.0f, 0.0f);
		computeVertices();
	}
	
	/**
	 * Rebuilds vertexData and colorArray from vertices, origin and color; a changed origin shows
	 * only after this runs again.
	 */
	private void computeVertices() {
		int vertexDataIndex = 0;
		for (int i = 0; i < 3; i++) {
            vertexData[vertexDataIndex++] = origin.x + vertices[i].x;
            vertexData[vertexDataIndex++] = origin.y + vertices[i].y;
            vertexData[vertexDataIndex++] = origin.z + vertices[i].z;
		}
		colorArray[0] = color.red;
		colorArray[1] = color.green;
		colorArray[2] = color.blue;
		colorArray[3] = color.alpha;
		setupProgram();
	}
	
	/**
	 * Builds a fresh buffer and a new linked program on every call; GLES20 calls need the current
	 * GL context on this thread.
	 */
	public void setupProgram() {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                vertexData.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(vertexData);
        // set the buffer to read the first coordinate
        ((Buffer) vertexBuffer).position(0);

        // prepare shaders and OpenGL program
        int vertexShader = GameRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = GameRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        program = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(program, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(program, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(program);                  // create OpenGL program executable
	}

	
	/**
	 * Binds its own program, attribute and uniforms on every call, so it does not rely on state
	 * left by other shapes.
	 */
	public void draw(float[] mvpMatrix) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(program);

        // get handle to vertex shader's vPosition member
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                                     vertexStride, vertexBuffer);

        // get handle to fragment shader's vColor member
        colorHandle = GLES20.glGetUniformLocation(program, "vColor");

        // Set color for drawing the triangle
        GLES20.glUniform4fv(colorHandle, 1, colorArray, 0);

        // get handle to shape's transformation matrix
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw the triangle
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle);	
	}
	
}
