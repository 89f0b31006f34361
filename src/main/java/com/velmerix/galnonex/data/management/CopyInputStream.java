/*
 * Drains a stream into a byte buffer at construction so that getCopy can hand out independent
 * streams over the same bytes.
 */
package com.velmerix.galnonex.data.management;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream fully into memory so that fresh copies of its content can be opened.
 *
 */
public class CopyInputStream
{
	private InputStream _is;
    private ByteArrayOutputStream _copy;

    public CopyInputStream(InputStream is)
    {
       _copy = new ByteArrayOutputStream();
       _is = is;
       // A read error is swallowed, so the buffer keeps whatever bytes arrived before it.
       try {
		copy();
	} catch (IOException e) {
		
	}

    }

    private int copy() throws IOException
    {
       int read = 0;
       byte[] bytes = new byte[256];
       int chunk;
       while ( -1 != ( chunk = _is.read( bytes ) ) )
       {
          read += bytes.length;
          _copy.write( bytes, 0, chunk );
       }
       return read;
    }

    public InputStream getCopy() 
    {
       // Each call wraps a fresh array, so copies can be read independently of one another.
       return new ByteArrayInputStream( _copy.toByteArray() );
    }
}
