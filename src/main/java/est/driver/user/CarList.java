/*
 * Keeps the driver's cars and the id of the selected car. Cars are matched with DriverCar.equals,
 * so adding a car that is already known merges into the stored object instead of adding a second
 * entry.
 */
package est.driver.user;

import est.driver.json.DriverCar;

import java.util.ArrayList;

public class CarList {
    /**
     * Tracked apart from the list: clear leaves it set, and only clearSelectedCarId or a new value
     * resets it.
     */
    private Long selectedCarId = null;
    ArrayList<DriverCar> cars = new ArrayList<>();

    public void addOrUpdateCar(DriverCar car) {
        if (cars.contains(car)) {
            DriverCar contained = cars.get(cars.indexOf(car));
            contained.update(car);

            // Photos are copied only when the incoming car has them, so an update without photos
            // keeps the ones already stored.
            if (car.getFrontLeftPhoto() != null) {
                contained.setFrontLeftPhoto(car.getFrontLeftPhoto());
            }
            if (car.getBackRightPhoto() != null) {
                contained.setBackRightPhoto(car.getBackRightPhoto());
            }
            if (car.getFrontSeatPhoto() != null) {
                contained.setFrontSeatPhoto(car.getFrontSeatPhoto());
            }
            if (car.getBackSeatPhoto() != null) {
                contained.setBackSeatPhoto(car.getBackSeatPhoto());
            }

        } else {
            cars.add(car);
        }
    }

    /**
     * A null id removes nothing. The break is needed because going on with the for-each loop after
     * remove can throw ConcurrentModificationException.
     */
    public void removeCar(Long carId) {
        for (DriverCar car : cars)
            if (carId != null && carId == car.getId()) {
                cars.remove(car);
                break;
            }
    }

    public ArrayList<DriverCar> getCars() {
        return cars;
    }

    public void clear() {
        cars.clear();
    }

    // метод возвращает идентификатор выбранной машины
    public Long getSelectedCarId() {
        return selectedCarId;
    }

    // метод сохраняет идентификатор выбранной машины
    public void setSelectedCarId(Long carId) {
        this.selectedCarId = carId;
    }

    public void clearSelectedCarId() {
        selectedCarId = null;
    }

}
