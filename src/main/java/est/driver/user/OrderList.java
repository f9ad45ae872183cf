/*
 * Holds the CarInfo2 entries from the most recent CarsRequest. Each load replaces the previous
 * entries, and a null array leaves the list empty.
 */
package est.driver.user;

import est.driver.json.CarInfo2;
import est.driver.json.CarsRequest;

import java.util.ArrayList;

public class OrderList {

    ArrayList<CarInfo2> orders = new ArrayList<>();

    public OrderList() {
    }

    public void loadOrders(CarsRequest cars) {
        orders.clear();
        CarInfo2[] cc = cars.getFreeCars();
        if (cc == null) return;
        for (CarInfo2 carInfo2 : cc) {
            orders.add(carInfo2);
        }
    }

    public ArrayList<CarInfo2> getOrders() {
        return orders;
    }

    public void clear() {
        orders.clear();
    }

}
