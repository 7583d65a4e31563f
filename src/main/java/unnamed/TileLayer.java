/*
 * Loads a tile map from a resource and draws the visible part of it from a tile atlas texture. The
 * whole resource is read into memory. The constructor then reads seven header values, and the
 * remaining values are tile indices in row-major order. draw turns the current clip into a cell
 * range and reads only those tiles, row by row.
 */
package unnamed;

public class TileLayer implements Rectangular
{
	private static final int[] clipRect = new int[4];

	private final int textureId;
	private final int tileSize;
	private final int tilesPerRow;
	private final int columns;
	private final int rows;
	private final int width;
	private final int height;
	private ValueAccessor reader;

	public static TileLayer load(int index)
	{
		byte[] bytes = readBytes(index);
		VarIntReader intReader = new VarIntReader(bytes);
		return new TileLayer(intReader);
	}

	private static byte[] readBytes(int index)
	{
		// Every remaining byte is copied before the stream is flushed, so the map data outlives
		// the stream.
		ByteSource stream = ResourceLoader.openTextStream(5, index);
		int remaining = stream.remaining();
		byte[] bytes = new byte[remaining];
		for (int i = 0; i < remaining; i++) {
			bytes[i] = stream.readByte();
		}
		stream.flush();
		return bytes;
	}

	public TileLayer(ValueAccessor reader)
	{
		this.reader = reader;
		reader.seek(0);
		textureId = reader.readVarInt();
		width = reader.readVarInt();
		height = reader.readVarInt();
		tileSize = reader.readVarInt();
		columns = reader.readVarInt();
		rows = reader.readVarInt();
		tilesPerRow = reader.readVarInt();
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void draw(int x, int y)
	{
		// pushClip is matched by popClip at the end. An early return in between would leave the
		// clip stack unbalanced.
		int[] clip = GraphicsUtil.pushClip();

		RectUtil.toCellRect(clipRect, clip, x, y, tileSize);

		RectUtil.divideRect(clipRect, columns, rows);

		final int startCol = clipRect[0];
		final int startRow = clipRect[1];
		final int endCol = clipRect[2] - 1;
		final int endRow = clipRect[3] - 1;
		// The left and top limits are widened by one tile, so tiles partly left of or above the
		// clip are still drawn.
		final int clipLeft = clip[0] - tileSize;
		final int clipRight = clip[0] + clip[2];
		final int clipTop = clip[1] - tileSize;
		final int clipBottom = clip[1] + clip[3];

		for (int row = startRow; row <= endRow; row++) {
			int base = row * columns + startCol;
			// tile indices follow the 7 header values
			reader.seek(7 + base);
			for (int col = startCol; col <= endCol; col++) {
				int tile = reader.readVarInt();
				// With tilesPerRow 8, tile 19 is taken from atlas column 3, row 2, at source (3 *
				// tileSize, 2 * tileSize).
				int tileCol = tile % tilesPerRow;
				int tileRow = tile / tilesPerRow;
				int px = x + col * tileSize;
				int py = y + row * tileSize;
				int srcX = tileCol * tileSize;
				int srcY = tileRow * tileSize;

				if (px >= clipLeft && px < clipRight && py >= clipTop && py < clipBottom) {
					GraphicsContext.drawImageRegion(textureId, srcX, srcY, tileSize, tileSize, 0, px, py);
				}
			}
		}

		GraphicsUtil.popClip();
	}

	/**
	 * The width and height are ignored; only the position is used to draw.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		draw(x, y);
	}
}
