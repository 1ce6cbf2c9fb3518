/*
 * Copies a float array into a direct native-order buffer, four bytes per float, and rewinds it so
 * reading starts at the first value.
 */
package com.garlaza.infinity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NativeFloatBuffer {
	public FloatBuffer buffer;	
	public NativeFloatBuffer(float[] floatArray){
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(
				floatArray.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		buffer = byteBuf.asFloatBuffer();
		buffer.put(floatArray);
		buffer.position(0);
	}
}
