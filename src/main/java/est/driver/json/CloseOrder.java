/*
 * Builds the "close-order" request for a finished trip. The constructor first copies totals from
 * an Order into top-level keys. Unless the rounded price equals the minimum price, it then
 * assembles a TripDetailList of coded cost lines under "cd", and a second list under "ccd" when a
 * system price package order is given. TripDetail is one line with a code and an optional sum and
 * units. TripDetailList keeps its trips list and its "trip-details" JSON array in step as lines
 * are added or parsed.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;
import est.driver.model.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseOrder extends BlankRequest {

	public CloseOrder(String orderId, Float discount, Order order,
			Order systemPricePackageOrder, int systemPricePackageDuration) {
		// Запрос на закрытие заказа со стоимостью
		put("s-oid", orderId);

		// Расчетная стоимость
		put("sum", order.roundedPrice);

		// Время ожидания
		put("down-time", order.zoneId);

		// Время простоя в пути
		put("down-time-during-the-way", order.tariffId);

		// Расстояние поездки передаем в метрах
		put("dist", (int) (order.distance * 1000.0));

		// Были ли правки
		put("ucts", discount != null ? 1 : 0);

		// Начало поездки
		put("f-dt", order.pickupTime);

		// trip-details
		if (order.roundedPrice == order.minimumPrice) {
			// Если стоимость поездки = минимальной цене, то детальную разбивку отправлять не нужно
			return;
		}

		// Each branch below is followed by the two precision lines, so those always end
		// "trip-details"; the total and discount go to separate keys of the list.
		TripDetailList list = new TripDetailList();

		double distance = order.baseFare;
		double time = order.routeFare;

		double waitingFee = order.waitingFee;

		// Парковка
		double parkingFee = order.parkingFee;

		// There are three cases. A fixed price that equals the calculated price sends one
		// driver-specified line with calculatedPrice. A fixed price with package duration 0 sends
		// one with order.price. Anything else is itemized. Example: fixedPrice true, roundedPrice
		// 500, calculatedPrice 450 and duration 0 take the second branch.
		if (order.fixedPrice && order.roundedPrice == order.calculatedPrice) {
			// (5) случай с "driver specified costs"
			list.addTrip(new TripDetail("driver-specified", order.calculatedPrice, 0.0));
		} else if (order.fixedPrice && systemPricePackageDuration == 0) {
			// (5) случай с "driver specified costs"
			// Если задана цена из пакета водителя то мы просто отправляем эту цену
			list.addTrip(new TripDetail("driver-specified", order.price, 0.0)); // тарифы не важны
		} else {
			// (4) driver-specified:0 - если была цена от водителя, то добавляю трипдеталь
			// 0 - она будет переопределена если водитель поправил потом стоимость
			if (order.fixedPrice) {
				// TripDetail drops a zero sum and zero units, so this line carries only its code.
				list.addTrip(new TripDetail("driver-specified", 0, 0));
			}

			if (distance != 0) {
				list.addTrip(new TripDetail("distance", distance, 0));
			}
			if (time != 0) {
				list.addTrip(new TripDetail("time", time, 0));
			}
			// The downtime line adds when any of the four values is non-zero. Its units are zoneId
			// + tariffId, the same fields sent above as "down-time" and
			// "down-time-during-the-way".
			if (waitingFee != 0 || order.tariffId != 0 || parkingFee != 0 || order.zoneId != 0) {
				list.addTrip(new TripDetail("downtime", waitingFee + parkingFee, order.zoneId + order.tariffId));
			}
			// The prepay line is always added in the itemized case; with additionalFee 0 it holds
			// only its code.
			list.addTrip(new TripDetail("prepay", order.additionalFee, 0.0));
		}

		// Scale and multiplier travel as units; a value of 0 leaves the units key out.
		list.addTrip(new TripDetail("item-cost-precision", 0, (float) order.scale));
		list.addTrip(new TripDetail("total-cost-precision", 0, (float) order.multiplier));
		list.addTotalCost(order.roundedPrice);
		if (discount != null) {
			list.addDiscount(discount.floatValue());
		}
		put("cd", list.toJson());

		// The package list reuses the locals with values from systemPricePackageOrder. Its branch
		// test and downtime units still read from order, and it has no duration-0 case. Because of
		// the early return above, "ccd" is never sent when "cd" is skipped.
		if (systemPricePackageOrder != null) {
			TripDetailList systemPackageList = new TripDetailList();
			distance = systemPricePackageOrder.baseFare;
			time = systemPricePackageOrder.routeFare;
			waitingFee = systemPricePackageOrder.waitingFee;
			parkingFee = systemPricePackageOrder.parkingFee;

			if (order.fixedPrice && order.roundedPrice == order.calculatedPrice) {
				// (5) случай с "driver specified costs"
				systemPackageList.addTrip(new TripDetail("driver-specified", systemPricePackageOrder.calculatedPrice, 0.0));
			} else {

				// (4) driver-specified:0 - если была цена от водителя, то добавляю трипдеталь
				// 0 - она будет переопределена если водитель поправил потом стоимость
				if (systemPricePackageOrder.fixedPrice)
					systemPackageList.addTrip(new TripDetail("driver-specified", 0, 0));

				if (distance != 0) {
					systemPackageList.addTrip(new TripDetail("distance", distance, 0));
				}
				if (time != 0) {
					systemPackageList.addTrip(new TripDetail("time", time, 0));
				}
				if (waitingFee != 0 || order.tariffId != 0 || parkingFee != 0 || order.zoneId != 0) {
					systemPackageList.addTrip(new TripDetail("downtime", waitingFee + parkingFee, order.zoneId + order.tariffId));
				}
				systemPackageList.addTrip(new TripDetail("prepay", systemPricePackageOrder.additionalFee, 0.0));
			}

			systemPackageList.addTrip(new TripDetail("item-cost-precision", 0, (float) systemPricePackageOrder.scale));
			systemPackageList.addTrip(new TripDetail("total-cost-precision", 0, (float) systemPricePackageOrder.multiplier));
			systemPackageList.addTotalCost(systemPricePackageOrder.roundedPrice);
			if (discount != null) {
				systemPackageList.addDiscount(discount.floatValue());
			}
			put("ccd", systemPackageList.toJson());
		}
	}

	@Override
	public String getEmptyCommand() {
		return "close-order";
	}

	/**
	 * One cost line of a trip, built either from parsed JSON or from a code, a sum and units.
	 */
	public static class TripDetail extends AbstractMessage {

		public TripDetail(JSONObject o) {
			setJson(o);
		}

		/**
		 * Sum and units are put only when non-zero, so a missing key stands for 0. An all-int call
		 * such as ("x", 0, 0) resolves to this float overload.
		 */
		public TripDetail(String title, float sum, float units) {
			put("code", title);
			if (sum != 0) {
				put("sum", sum);
			}
			if (units != 0) {
				put("units", units);
			}
		}

		public TripDetail(String title, double sum, double units) {
			put("code", title);
			if (sum != 0) {
				put("sum", sum);
			}
			if (units != 0) {
				put("units", units);
			}
		}

		/**
		 * Detail lines return null as their command and as their factory instance.
		 */
		@Override
		public String getCommand() {
			return null;
		}

		@Override
		public ApiRequest newInstance() {
			return null;
		}
	}

	public static class TripDetailList extends AbstractMessage {

		public ArrayList<TripDetail> trips;

		public TripDetailList() {
			// Empty constructor
			super.parse((String) null);
		}

		/**
		 * The method appends to trips, reads "trip-details" back, adds this trip's JSON and stores
		 * the array again. The first call creates both the list and the array.
		 */
		@SuppressWarnings("unchecked")
		public void addTrip(TripDetail trip) {
			if (trips == null) {
				trips = new ArrayList<TripDetail>();
			}
			trips.add(trip);

			JSONArray jsonArray = getJSONArray("trip-details");
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			jsonArray.put(trip.toJson());

			put("trip-details", jsonArray);
		}

		/**
		 * This rebuilds trips from a parsed "trip-details" array, silently skipping elements that
		 * are not JSON objects. Without the key, trips keeps its earlier value.
		 */
		@Override
		protected void onParsed() {
			JSONArray jsonArray = getJSONArray("trip-details");
			if (jsonArray == null) {
				return;
			}

			trips = new ArrayList<TripDetail>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					trips.add(new TripDetail((JSONObject) jsonArray.get(i)));
				} catch (Exception e) {
				}
			}
		}

		public void addDiscount(float discount) {
			put("discount", discount);
		}

		public void addTotalCost(double totalCost) {
			put("total-cost", totalCost);
		}

		@Override
		public String getCommand() {
			return null;
		}

		@Override
		public ApiRequest newInstance() {
			return null;
		}
	}
}
