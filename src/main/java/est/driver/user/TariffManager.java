/*
 * Loads, edits, reorders and deletes fare tariffs stored as keys suffixed with the id in the app
 * preferences. Ids 0 to 5 are built-in slots that are present unless marked deleted. Ids from 100
 * up are user tariffs, counted by tarifNums and present only while their inited flag is set.
 * reload rebuilds and sorts the list by weight. The editing methods write through Tariff.save or
 * saveWeight and call reload again when order or membership changes.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import est.driver.ESTApp;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TariffManager {
    /**
     * getTariffs returns this same object, which reload clears and refills, so callers keep a live
     * view.
     */
    private ArrayList<Tariff> tariffs = new ArrayList<>();

    public TariffManager(Context context) {
        reload(context);
    }

    public void reload(Context context) {
        tariffs.clear();
        SharedPreferences prefs = ESTApp.instance.getPrefs();
        // Built-in slots are included unless deleted, even when never initialised, so their
        // defaults and resource names show.
        for (int i = 0; i < 6; i++)
            if (!prefs.getBoolean("deleted" + i, false))
                tariffs.add(new Tariff(context, i));

        // tarifNums counts the user ids ever handed out: 3 means ids 100, 101 and 102 are checked.
        // Deleted ones have inited false and are skipped.
        int newTariffsNum = prefs.getInt("tarifNums", 0);
        if (newTariffsNum > 0) {
            for (int i = 0; i < newTariffsNum; i++)
                if (prefs.getBoolean("inited" + (100 + i), false))
                    tariffs.add(new Tariff(context, (100 + i)));
        }

        // Sorts by weight, ascending. Collections.sort is stable, so equal weights keep load
        // order: built-ins first, then user tariffs.
        Collections.sort(tariffs, new Comparator<Tariff>() {
            @Override
            public int compare(Tariff lhs, Tariff rhs) {
                Log.i("anddr", "compare " + lhs.weight + " - " + rhs.weight);
                return lhs.weight < rhs.weight
                        ? -1
                        : lhs.weight > rhs.weight
                        ? 1
                        : 0;
            }
        });
    }

    /**
     * Saves only the tariffs whose flag actually changes. Switching from 2 to 101 writes exactly
     * those two.
     */
    public void setActiveTariff(Context context, int id) {
        for (Tariff t : tariffs) {
            if (t.playing != (t.id == id)) {
                t.playing = (t.id == id);
                t.save(context);
            }
        }
    }

    public void saveTariff(
            Context context,
            Tariff tariff,
            float priceBase,
            float priceBaseKm,
            float priceBaseMin,
            float priceRange,
            float priceRangeMin,
            boolean fixedRange,
            boolean meteredRange,
            boolean relocationBase,
            String name)
    {
        // Checked before this tariff is changed. When no tariff was initialised, the first one
        // saved also becomes active.
        boolean hasInitedTariffs = false;
        for (Tariff lt : tariffs) {
            hasInitedTariffs |= lt.initialized;
        }

        // A new tariff (id -1) is added to the list here without re-sorting, and save then gives
        // it a real id.
        if (tariff.id == -1)
            tariffs.add(tariff);

        tariff.prepay = priceBase;
        tariff.prepayDistanceKm = priceBaseKm;
        tariff.prepayTimeMin = priceBaseMin;
        tariff.baseTaxDistanceKm = priceRange;
        tariff.baseTaxTimeMin = priceRangeMin;
        tariff.locked = fixedRange;
        tariff.lockedMeter = meteredRange;
        tariff.orderStateOn = relocationBase;
        tariff.initialized = true;

        // The name is stored only if it differs from what getName shows. A built-in saved with its
        // default resource name therefore keeps an empty stored name and keeps following the
        // resource.
        if (!tariff.getName(context).equals(name))
            tariff.name = name;

        tariff.save(context);

        // Runs after save, so tariff.id is already the assigned id rather than -1.
        if (hasInitedTariffs == false)
            setActiveTariff(context, tariff.id);
    }


    /**
     * Returns the first tariff with playing set, in weight order, or null if none has it.
     */
    public Tariff getActiveTariff() {
        for (Tariff t : tariffs)
            if (t.playing) return t;
        return null;
    }

    public Tariff newTariff() {
        return new Tariff();
    }

    public Tariff findTariff(int id) {
        for (Tariff tariff : tariffs)
            if (tariff.id == id) return tariff;

        return null;
    }

    public int indexOfTariff(int id) {
        int idx = 0;
        for (Tariff tariff : tariffs) {
            if (tariff.id == id) return idx;
            idx++;
        }

        return -1;
    }

    public ArrayList<Tariff> getTariffs() {
        return tariffs;
    }


    /**
     * Sets both flags: deleted keeps a built-in id out, and inited false keeps a user id out. It
     * then reloads. The tariff's other keys stay in preferences, and no method shown here clears
     * deleted again.
     */
    public void deleteTariff(int id, Context context) {
        SharedPreferences prefs = ESTApp.instance.getPrefs();
        prefs
                .edit()
                .putBoolean("inited" + id, false)
                .putBoolean("deleted" + id, true)
                .commit();

        reload(context);
    }

    /**
     * Swaps weights with the tariff just above it in the sorted list, saves both and reloads to
     * re-sort. The first tariff and unknown ids (index -1) do nothing.
     */
    public void moveTariffUp(int id, Context context) {
        int index = indexOfTariff(id);
        if (index > 0) {
            Tariff tariff1 = tariffs.get(index);
            Tariff tariff2 = tariffs.get(index-1);

            int weight = tariff1.weight;
            tariff1.weight = tariff2.weight;
            tariff2.weight = weight;

            tariff1.saveWeight(context);
            tariff2.saveWeight(context);

            reload(context);
        }
    }

    /**
     * Mirror of moveTariffUp that swaps with the tariff just below; the last tariff cannot move
     * down.
     */
    public void moveTariffDown(int id, Context context) {
        int index = indexOfTariff(id);
        if (index < tariffs.size() - 1) {
            Tariff tariff1 = tariffs.get(index);
            Tariff tariff2 = tariffs.get(index + 1);

            int weight = tariff1.weight;
            tariff1.weight = tariff2.weight;
            tariff2.weight = weight;

            tariff1.saveWeight(context);
            tariff2.saveWeight(context);

            reload(context);
        }
    }


    /**
     * Each field maps to one preference key suffixed with the id, for example prepay3 for prepay
     * of id 3.
     */
    public class Tariff {
        public int id;

        public boolean initialized;

        public float prepay;                    // Цена поездки, руб
        public float prepayDistanceKm;          // Растояние, при котором можно взять поездку за цену, км
        public float prepayTimeMin;             // Время, при котором можно взять поездку за цену, мин
        public float baseTaxDistanceKm;         // Цена на дополнительное расстояние (если больше, чем за цену), руб/км
        public float baseTaxTimeMin;            // Цена на дополнительное время (если упустили цену, руб/мин
        public boolean locked;                  // Фиксация тарифа (true - ни за цену, ни с надбавкой)
        public boolean lockedMeter;             // Фиксация счетчика (в "ПОДАЧЕ")
        public boolean orderStateOn;            // Со сменой стостояния посылает ЗП
        public boolean playing;                 // Признак текущего тарифа (выбранного на кнопке)
        public String name;                     // Имя тарифа

        /**
         * Sort key for the list. It defaults to the id, so tariffs never reordered stay in id
         * order.
         */
        public int weight;


        // Создание нового тарифа
        public Tariff() {
            // -1 marks a tariff that was never saved; save replaces it with a real id.
            id = -1;
            name = "";
        }

        // Инициализация основных параметров тарифа из настроек
        Tariff(Context context, int id) {
            this.id = id;
            SharedPreferences prefs = ESTApp.instance.getPrefs();
            initialized = prefs.getBoolean("inited" + id, false);
            prepay = prefs.getFloat("prepay" + id, 0);
            prepayDistanceKm = prefs.getFloat("prepayDistance_km" + id, 0);
            prepayTimeMin = prefs.getFloat("prepayTime_min" + id, 0);
            baseTaxDistanceKm = prefs.getFloat("baseTaxDistance_km" + id, 0);
            baseTaxTimeMin = prefs.getFloat("baseTaxTime_min" + id, 0);
            // A slot that was never saved reads true for both lock flags and the order-state flag.
            locked = prefs.getBoolean("lock" + id, true);
            lockedMeter = prefs.getBoolean("lockM" + id, true);
            orderStateOn = prefs.getBoolean("orState" + id, true);
            playing = prefs.getBoolean("playing" + id, false);
            name = prefs.getString("name" + id, "");
            weight = prefs.getInt("weight" + id, id);
        }

        // Сохранение тарифа. Если это новый тариф, то id назначается тут
        void save(Context context)
        {
            SharedPreferences prefs = ESTApp.instance.getPrefs();
            if (id == -1) {
                // Takes the next counter value and commits the increment before writing the
                // tariff. With tarifNums at 2, the new id and weight are 102 and tarifNums becomes
                // 3; weight 102 sorts after the built-in defaults.
                id = prefs.getInt("tarifNums", 0);
                prefs.edit().putInt("tarifNums", id + 1).commit();
                id = 100 + id;
                weight = id;
            }
            SharedPreferences.Editor spe = prefs.edit();
            // Saving always sets inited, so a saved user tariff appears on the next reload.
            spe.putBoolean("inited" + id, true);
            spe.putFloat("prepay" + id, prepay);
            spe.putFloat("prepayDistance_km" + id, prepayDistanceKm);
            spe.putFloat("prepayTime_min" + id, prepayTimeMin);
            spe.putFloat("baseTaxDistance_km" + id, baseTaxDistanceKm);
            spe.putFloat("baseTaxTime_min" + id, baseTaxTimeMin);
            spe.putBoolean("lock" + id, locked);
            spe.putBoolean("lockM" + id, lockedMeter);
            spe.putBoolean("orState" + id, orderStateOn);
            spe.putBoolean("playing" + id, playing);
            spe.putString("name" + id, name);
            spe.putInt("weight" + id, weight);
            spe.commit();
        }

        // Сохранение веса тарифа
        // Используется в целях изменения порядка тарифов в списке
        void saveWeight(Context context) {
            SharedPreferences prefs = ESTApp.instance.getPrefs();
            prefs.edit().putInt("weight" + id, weight).commit();
        }

        public String getName(Context context) {
            // Ids below 100 with no stored name fall back to the resource array entry at that id,
            // so id 3 shows the fourth entry. Other tariffs return the stored name, which may be
            // empty.
            if (id >= 0 && id < 100 && (name == null || name.equals("")))
                return context.getResources().getStringArray(R.array.bt_tarifnames)[id];
            else
                return name;
        }
    }
}
