/*
 * Stores four-int records in a flat list, and addQuad returns each record's index. drawQuads reads
 * each record as an image id, a position, and a packed anchor, then draws it relative to a base
 * point.
 */
package unnamed;

public class QuadBuffer {
	private IntList table = new IntList();

	public int size() {
		return table.size() / 4;
	}

	public int addQuad3(int x, int y, int z) {
		return addQuad(x, y, z, 0);
	}

	public int addQuad(int x, int y, int z, int w) {
		int index = size();
		table.add(x);
		table.add(y);
		table.add(z);
		table.add(w);
		return index;
	}

	public int getX(int index) {
		return table.get(index * 4 + 0);
	}

	public int getY(int index) {
		return table.get(index * 4 + 1);
	}

	public int getZ(int index) {
		return table.get(index * 4 + 2);
	}

	public void drawQuads(int x, int y) {
		for (int k = 0; k < table.size(); k += 4) {
			// imageId, dx, dy, alignment
			int id = table.get(k + 0);
			int dx = table.get(k + 1);
			int dy = table.get(k + 2);
			int flags = table.get(k + 3);
			if (flags != 0) {
				// The high 16 bits are the horizontal anchor and the low 16 bits the vertical one,
				// in units of 1/8192 of the image size; for example, hi=4096 shifts the image left
				// by half its width.
				int hi = flags >> 16 & 0xFFFF;
				int lo = flags & 0xFFFF;
				if (hi != 0)
					dx -= hi * GraphicsContext.getImageWidth(id) >> 13;
				if (lo != 0)
					dy -= lo * GraphicsContext.getImageHeight(id) >> 13;
			}
			GraphicsContext.drawImageAt(id, x + dx, y + dy);
		}
	}
}
