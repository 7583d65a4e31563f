/*
 * Looks up a key in a flat key/value pair list, returning the first match or -1.
 */
package unnamed;

public class ValueMap {

	private IntList pairs = new IntList();

	public int findValue(int key) {
		for (int i = 0; i < pairs.size(); i += 2) {
			if (pairs.get(i) == key)
				return pairs.get(i + 1);
		}
		return -1;
	}
}
