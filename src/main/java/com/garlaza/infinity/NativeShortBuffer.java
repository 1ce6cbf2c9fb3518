/*
 * Copies a short array into a direct native-order buffer, two bytes per value, rewound after the
 * put so reading starts at index 0.
 */
package com.garlaza.infinity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class NativeShortBuffer {
	public ShortBuffer buffer;	
	public NativeShortBuffer(short[] shortArray){
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(shortArray.length * 2);
		byteBuf.order(ByteOrder.nativeOrder());
		buffer = byteBuf.asShortBuffer();
		buffer.put(shortArray);
		buffer.position(0);
	}
}
