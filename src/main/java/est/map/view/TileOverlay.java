/*
 * Computes which tiles of its level intersect the frame's pixel square, asks TileProvider for each
 * one, and draws those already in memory, stretched onto the current level's pixel grid. A missing
 * tile is skipped; the load triggered by getTile causes a redraw that fills it in.
 */
package est.map.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import est.map.data.TileKey;
import est.map.tileprovider.TileProvider;

/**
 * Draws the visible tiles. Layer 0 uses the current tile level; layer n uses the level n steps
 * coarser, scaled up, so that it shows beneath while the current tiles are still loading.
 */
public class TileOverlay extends MapOverlay {
	private final TileProvider tileProvider;
	private final int layer;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF dst = new RectF();

	public TileOverlay(TileProvider tileProvider, int layer) {
		this.tileProvider = tileProvider;
		this.layer = layer;
	}

	@Override
	public void draw(Canvas canvas, MapState state) {
		int level = state.zoomLevel - layer;
		// Skipped below the source's minimum level, and before the view has set the corner pixels.
		if (level < state.controller.getProjection().minZoom || state.topLeftPixel == null) return;
		// A tile n levels coarser covers 256 * 2^n pixels at the current level, for example 512
		// for layer 1.
		float size = 256f * (1 << layer);
		// Highest tile index at this level, for example 3 at level 2; clamping to 0..last drops
		// tiles past the world's edge instead of wrapping around.
		int last = (1 << level) - 1;
		// Example: topLeftPixel.x = 1000 with layer 0 gives floor(1000 / 256) = 3.
		int x0 = Math.max(0, (int) Math.floor(state.topLeftPixel.x / size));
		int y0 = Math.max(0, (int) Math.floor(state.topLeftPixel.y / size));
		int x1 = Math.min(last, (int) Math.floor(state.bottomRightPixel.x / size));
		int y1 = Math.min(last, (int) Math.floor(state.bottomRightPixel.y / size));
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				Bitmap tile = tileProvider.getTile(new TileKey(level, x, y));
				if (tile == null) continue;
				// Coordinates are relative to topLeftPixel, the origin that EstMapView translated
				// the canvas to.
				dst.set(x * size - state.topLeftPixel.x, y * size - state.topLeftPixel.y,
						(x + 1) * size - state.topLeftPixel.x, (y + 1) * size - state.topLeftPixel.y);
				canvas.drawBitmap(tile, null, dst, paint);
			}
		}
	}
}
