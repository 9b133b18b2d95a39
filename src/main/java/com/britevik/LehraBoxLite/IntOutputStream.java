/*
 * Wraps a stream to write each int as four bytes in the device's native byte order, e.g. 1 as 01
 * 00 00 00 on little-endian hardware.
 */
package com.britevik.LehraBoxLite;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntOutputStream extends FilterOutputStream
{
  public IntOutputStream(OutputStream stream)
  {
    super(stream);
  }

  public void writeNativeInt(int value) throws IOException {
    ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
    byteBuffer.putInt(value);
    this.out.write(byteBuffer.array());
  }
}
