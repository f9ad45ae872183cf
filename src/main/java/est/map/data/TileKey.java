/*
 * An immutable triple; toString gives "zoom/x/y", so zoom 3, column 5 and row 2 give "3/5/2".
 */
package est.map.data;

/**
 * Names one 256-pixel tile: its zoom level and its column and row at that level.
 */
public class TileKey {
	public final int zoom;
	public final int x;
	public final int y;

	public TileKey(int zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return zoom + "/" + x + "/" + y;
	}
}
