package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.Responses.CarModel;
import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для работы со списком моделей автомобилей
 */
public class CarModelAdapter extends BaseAdapter {

    private final Context context;
    /**
     * allModels is the full list used for every search; models is what the list currently shows.
     */
    private List<CarModel> allModels, models;

    private LayoutInflater inflater;
    private Typeface typeface;
    private CarModelFilter filter = new CarModelFilter();

    @Override
    public Object getItem(int i) {
        return modelAt(i);
    }

    /**
     * Конструктор
     *
     * @param context  контекст приложения
     * @param models   список с моделями машин
     * @param typeface шрифт
     */
    public CarModelAdapter(final Context context, final List<CarModel> models, final Typeface typeface) {
        this.allModels = models;
        // Both fields start as the same list, so before any filtering the full list is shown.
        this.models = allModels;
        this.context = context;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
	}

    /**
     * Количество моделей в списке
     * @return количество моделей
     */
    @Override
    public int getCount() {
        return models.size();
    }

    /**
     * Информация о модели по позиции в списке
     * @param position позиция в списке
     * @return информация о модели
     */
    public CarModel modelAt(final int position) {
        return models.get(position);
    }
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

    /**
     * Всегда возвращает 1
     * @return 1
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Всегда возвращает 0
     * @param i
     * @return int 0
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Можно ли реагировать на нажатие на строку
     * @param i
     * @return boolean true - можно, false - нельзя
     */
    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the filtered list, so positions refer to the current search result, not to the
        // full list.
        final CarModel model = models.get(position);
		
		ModelViewHolder holder;
		final View result;
		if (convertView == null) {
			holder = new ModelViewHolder();
			result = inflater.inflate(R.layout.select_model_item, null);
			holder.titleView = (TextView) result.findViewById(R.id.tvTitle);
            holder.tickView = (ImageView) result.findViewById(R.id.ivTick);
            holder.iconView = (ImageView) result.findViewById(R.id.ivIcon);
			holder.titleView.setTypeface(typeface);
			result.setTag(holder);
		} else {
			result = convertView;
			holder = (ModelViewHolder) result.getTag();
		}

        // The null checks let this adapter work with layouts that omit the title or icon.
        if (holder.titleView != null)
            holder.titleView.setText(model.getModelName());

        if (holder.iconView != null)
            holder.iconView.setBackgroundResource(R.drawable.add_service_drivercard_no_branding);

        // The tick is always hidden. A recycled view therefore never keeps a tick from an earlier
        // row.
        holder.tickView.setVisibility(View.INVISIBLE);

		return result;
	}
	
	class ModelViewHolder {
		public ImageView tickView, iconView;
        public TextView titleView;
	}

    /**
     * Возвращает фильтр для моделей авто
     * @return фильтр для моделей авто
     */
    public Filter getFilter() {
        // A single filter instance is reused for all searches.
        return filter;
    }

    /**
     * Фильтр для моделей авто, может использоваться для поиска по моделям
     */
    private class CarModelFilter extends Filter {

        /**
         * Фильтрация по имени модели
         * @param string часть слова, по которой выполняется поиск (пересечения в начале слова)
         * @return список
         */
        @Override
        protected FilterResults performFiltering(CharSequence string) {
            // Matching ignores case using the default locale. An empty prefix matches every model.
            final String prefixString = string.toString().toLowerCase();

            final FilterResults results = new FilterResults();

            // Filtering always starts from the full list, so each new prefix replaces the previous
            // result instead of narrowing it.
            final List<CarModel> list = allModels;

            final int count = list.size();
            final ArrayList<CarModel> newValues = new ArrayList<CarModel>(count);

            // Keeps the original order of the models. Only names that begin with the prefix match;
            // matches in the middle of a name are excluded.
            for (int i = 0; i < count; i++) {
                if (list.get(i).getModelName().toLowerCase().startsWith(prefixString))
                    newValues.add(list.get(i));
            }
            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        /**
         * Обновление списка моделей после фильтрации
         * @param constraint часть слова, по которой выполняется поиск (пересечения в начале слова)
         * @param results результаты фильтрации
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Per the Filter contract, this runs on the UI thread after performFiltering finishes
            // on a worker thread. Swapping the list here keeps getView and getCount consistent.
            models = (ArrayList<CarModel>)results.values;
            notifyDataSetChanged();
        }
    }
}
