/* Simple raw data stream. */
public final class ByteStream2
{

// Byte buffer:
public byte[] data;
private int limit;
public int position;

// Create empty (for sending):
public ByteStream2()
	{
	// Starts at one byte and grows by doubling as bytes are written.
	data = new byte[1];
	limit = data.length;
	}

// Create empty (for sending):
public ByteStream2( int size )
	{
	data = new byte[1024];
	limit = data.length;
	}

// Create ready to read:
private ByteStream2( byte[] values )
	{
	data = values;
	limit = data.length;
	}

// Create ready to read:
public static ByteStream2 wrap( byte[] values )
	{
	return new ByteStream2( values );
	}

// Remaining bytes to read:
public final int remaining()
	{
	return limit - position;
	}

// Change from writing to reading:
public final void flip()
	{
	// Whatever was written so far becomes the readable range.
	limit = position;
	position = 0;
	}

// Prepare to write from start:
public final void clear()
	{
	position = 0;
	limit = data.length;
	}

// Read byte:
public final byte readByte()
	{
	return data[position++];
	}

// Append byte:
public final void writeByte( int i )
	{
	ensureCapacity( position + 1 );
	data[position++] = (byte)i;
	}

// Read boolean:
public final boolean readBoolean()
	{
	// Bytes are signed, so only 1 to 127 read as true. Values 0x80 to 0xff read as false.
	if ( readByte() > 0)
		return true;
	else
		return false;
	}

// Append boolean:
public final void writeBoolean( boolean flag )
	{
	writeByte( flag ? 1 : 0 );
	}

// Read 2-byte short:
public final short readShort()
	{
	// Big-endian order, high byte first, matching writeInt.
	return (short)(((data[position++] & 0xff) << 8) | (data[position++] & 0xff));
	}

// Read 4-byte int:
public final int readInt()
	{
	return ((data[position++] & 0xff) << 24) | ((data[position++] & 0xff) << 16) |
		((data[position++] & 0xff) << 8) | (data[position++] & 0xff);
	}

// Append 4-byte int:
public final void writeInt( int i )
	{
	ensureCapacity( position + 4 );
	data[position++] = (byte)(0xff & (i >> 24));
	data[position++] = (byte)(0xff & (i >> 16));
	data[position++] = (byte)(0xff & (i >> 8));
	data[position++] = (byte)(0xff & i);
	}

// Append 4-byte float:
public final void writeFloat( float f )
	{
	writeInt( Float.floatToIntBits( f ) );
	}

// Read encoded 1-4 byte int value:
private int readCompressedInt()
	{
	byte hi = data[position++];
	int size;

	// The leading 1-bits of the first byte, up to three, give size. The total byte count is 1 <<
	// size. For 0x81 followed by 0x02, size is 1 and the value is (1 << 8) | 2 = 258.
	for ( size = 0; size < 3 && (hi & (0x80 >> size)) != 0; size++ );
	int i = hi & (0xff >> size);

	for ( int b = (1 << size); --b > 0; )
		i = (i << 8) | (data[position++] & 0xff);

	return i;
	}

// Read string:
public final String readString()
	{
	// A string is a compressed length followed by one compressed value per char.
	int length = readCompressedInt();
	char[] letters = new char[length];

	for ( int s = 0; s < length; s++ )
		letters[s] = (char)readCompressedInt();

	return new String( letters );
	}

// Append variable number of bytes from array:
public final void writeBytes( byte[] b, int length )
	{
	ensureCapacity( position + length );
	System.arraycopy( b, 0, data, position, length );
	position += length;
	}

// Debug dump:
public final String toString()
	{
	StringBuffer buffer = new StringBuffer();

	buffer.append( "[" );
	buffer.append( position );
	buffer.append( "/" );
	buffer.append( limit );
	buffer.append( "/" );
	buffer.append( data.length );
	buffer.append( ":" );

	// Only the first 32 bytes are shown, with "|" marking the read/write position.
	int len = Math.min( limit, 32 );

	for ( int s = 0; s < len; s++ )
		{
		// Cursor:
		if ( s > 0 && s == position )
			buffer.append( "|" );

		buffer.append( TextUtil.toHex( data[s], 2 ) );
		}

	if ( limit > len )
		buffer.append( ".." );
	buffer.append( "]" );

	return buffer.toString();
	}

// Resize data if necessary:
public final void ensureCapacity( int required )
	{
	// Writing past the limit extends it, so a later flip covers the new bytes.
	if ( limit < required )
		limit = required;
	int size = Math.max(data.length, 1);

	if ( size < required )
		{
		// Doubles the capacity until it fits, so 1 byte needing 5 grows to 8.
		for ( ; size < required; size <<= 1 );

		byte[] out = new byte[size];
		System.arraycopy( data, 0, out, 0, data.length );
		data = out;
		}
	}

} // end class ByteStream2
