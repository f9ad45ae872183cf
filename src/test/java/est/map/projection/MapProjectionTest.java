/*
 * For each projection that MapController.createProjection builds for sources 0 to 4, checks two
 * things. The origin must land on pixel (256, 256) at zoom 1, and a point must survive a trip to
 * pixels and back at zoom 17.
 */
package est.map.projection;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import est.map.data.GeoPoint;
import est.map.view.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapProjectionTest {

	@Test
	public void everySourceRoundTripsAPointThroughPixels() {
		for (int source = 0; source <= 4; source++) {
			MapProjection projection = MapController.createProjection(source);
			// The centre of the world is the centre of its pixel square.
			PointF origin = projection.toPixels(0, 0, 1, null);
			assertEquals(256f, origin.x, 1e-3f);
			assertEquals(256f, origin.y, 1e-3f);

			PointF p = projection.toPixels(55.7558, 37.6173, 17, null);
			GeoPoint back = projection.fromPixels(p.x, p.y, 17, null);
			// 1e-5 degree is about a metre; projection.name labels the failing source.
			assertEquals(projection.name, 55.7558, back.getLatitude(), 1e-5);
			assertEquals(projection.name, 37.6173, back.getLongitude(), 1e-5);
		}
	}
}
