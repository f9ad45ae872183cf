package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import est.auth.Responses.Check.CheckDetails;
import est.auth.Responses.Check.CheckItem;
import est.auth.Responses.Check.Contacts;
import est.auth.Responses.Check.FiscalizationDeviceInfo;
import est.auth.Responses.Check.Options;
import est.auth.Responses.Check.OrganizationInfo;
import est.auth.Responses.Check.TotalSum;
import est.driver.ESTApp;
import est.driver.json.DrvCurrency;
import est.driver.plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Адаптер для отображения информации об электронном чеке
 */
public class CheckDetailsAdapter extends BaseAdapter {
    /**
     * Used by the row classes only through inflater, typeface and currency.
     */
    private final Context context;
    private LayoutInflater inflater;
    private List<RowItem> items; // строки для адаптера
    private Typeface typeface; // шрифт
    private DrvCurrency currency;
    /**
     * Must be set before buildItems runs, because buildItems reads it to decide on the commission
     * row.
     */
    float commission = 0;

    /**
     * Конструктор адаптера
     * @param context контекст приложения
     * @param checks массив с чеками
     * @param commission комиссия
     * @param typeface шрифт
     */
    public CheckDetailsAdapter(final Context context, final List<CheckDetails> checks, float commission, DrvCurrency currency, final Typeface typeface) {
        // Assigned before buildItems on purpose: buildItems reads this field, and with the default
        // 0 no commission row would be added.
        this.commission = commission;
        // Rows are built once here and never rebuilt, so later changes to the passed list do not
        // show. The row constructors only copy check data, so they do not need currency, typeface
        // or inflater yet. Those are read later, in render.
        items = buildItems(checks);
        this.currency = currency;
        this.context = context;
        this.typeface = typeface;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Количество элементов адаптера
     * @return количество элементов
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Элемент по индексу
     * @param position индекс элемента
     * @return элемент
     */
    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    /**
     * Элемент по индексу.
     * @param position индекс
     * @return строка по индексу
     */
    public RowItem itemAt(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Возвращает количество различных типов строк
     * @return количество типов строк
     */
    @Override
    public int getViewTypeCount() {
        // Must stay greater than the largest value any itemType returns (currently 0 to 6).
        // Otherwise the list may hand back a recycled view of the wrong kind, and the holder cast
        // in render fails.
        return 7;
    }

    /**
     * Тип строки по позиции в адаптере
     * @param position позиция
     * @return тип
     */
    @Override
    public int getItemViewType(final int position) {
        // Each row class returns its own fixed type. This lets a recycled convertView always carry
        // the holder class that its render expects.
        return items.get(position).itemType();
    }

    /**
     * Можно ли реагировать на нажатие на строку
     * @param position позиция элемента
     * @return можно - true, иначе - false
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Заполнение массива с информацией об элементах массива
     * @param checks массив с чеками
     * @return массив с информацией об элементах
     */
    private List<RowItem> buildItems(final List<CheckDetails> checks) {
        // The row order is: one top row; then for each check a header, its products numbered from
        // 1, and a footer; a divider between checks; then an optional commission row and one
        // bottom row. For example, two checks with 3 and 1 products give 11 rows: Top, H, P1, P2,
        // P3, F, Div, H, P1, F, Bottom. An empty list gives just Top and Bottom.
        final ArrayList<RowItem> result = new ArrayList<RowItem>();
        result.add(new TopItem());
        for (int i = 0 ; i < checks.size() ; i++) {
            final CheckDetails check = checks.get(i);
            result.add(new HeaderItem(check));
            // Product numbering restarts at 1 for every check.
            int counter = 1;
            for (final CheckItem item : check.getItems()) {
                result.add(new ProductItem(counter++, item));
            }
            result.add(new FooterItem(check));
            // A divider goes between consecutive checks. A single check also gets one after its
            // footer when a commission row will follow it.
            if (i < checks.size() - 1 || (checks.size() == 1 && commission > 0) )
                result.add(new DividerItem());
        }
        // The commission row appears only for exactly one check with a positive commission. With
        // several checks the commission is not shown at all.
        if (checks.size() == 1 && commission > 0)
            result.add(new CommissionItem(checks.get(0), commission));
        result.add(new BottomItem());
        return result;
    }

    /**
     * Отображение элемента адаптера
     * @param position позиция элемента
     * @param view предыдущий view для элемента
     * @param parent view в которое будет помещен элемент
     * @return отображение элемента
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final RowItem item = items.get(position);
        return item.render(view);
    }

    /**
     * Интерфейс, который обеспечивает отображение строки и определение ее типа
     */
    private interface RowItem {
        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        View render(View convertView);

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        int itemType();
    }

    /**
     * Тип строки (элемент адаптера)
     */
    private class TopItem implements RowItem {
        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            // Top row has no data; the holder only marks the recycled view with its type.
            TopHolder holder;
            View result = convertView;
            if (result == null) {
                // No parent is passed to inflate, so layout params from the root of the layout
                // file are not applied.
                result = inflater.inflate(R.layout.accountdetails_check_top, null);
                holder = new TopHolder();
                result.setTag(holder);
            } else {
                holder = (TopHolder) result.getTag();
            }

            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 0;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class TopHolder {

    }

    /**
     * Тип строки (элемент адаптера)
     */
    private class HeaderItem implements RowItem {
        // атрибуты элемента адаптера
        private String firmName = "";
        /**
         * Fields keep these defaults when the check lacks the value. A missing number prints as -1
         * in the header.
         */
        private String firmSite = "";
        private String firmInn = "";
        private String title = "";
        private String subtitle = "";
        private long shiftNumber = -1;
        private long checkNumber = -1;
        private String cashDeskNumber = "";
        private String dateText = "";

        /**
         * Конструктор. Заполняем информацию об элементе адаптера
         * @param check чек электронный
         */
        HeaderItem(final CheckDetails check) {
            // A null organization block leaves the firm fields empty rather than failing.
            final OrganizationInfo info = check.getOrganizationInfo();
            if (info != null) {
                if (info.getName() != null)
                    firmName = info.getName();
                if (info.getSite() != null)
                    firmSite = info.getSite();
                if (info.getInn() != null)
                    firmInn = info.getInn();
            }

            if (check.getType() != null)
                title = check.getType();
            if (check.getOperation() != null)
                subtitle = check.getOperation();

            final Options options = check.getOptions();
            if (options != null) {
                if (options.getShiftNumber() != null)
                    shiftNumber = options.getShiftNumber();

                if (options.getCheckNumber() != null)
                    checkNumber = options.getCheckNumber();

                if (options.getCashDeskNumber() != null)
                    cashDeskNumber = options.getCashDeskNumber();

                if (options.getDate() != null)
                    dateText = options.getDate();
            }
        }

        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            HeaderHolder holder;
            View result = convertView;
            if (result == null) { // view еще не создавался
                result = inflater.inflate(R.layout.accountdetails_check_header, null);
                holder = new HeaderHolder();
                holder.firmNameView = (TextView) result.findViewById(R.id.tvFirmName);
                holder.firmSiteView = (TextView) result.findViewById(R.id.tvFirmSite);
                holder.firmInnView = (TextView) result.findViewById(R.id.tvFirmINN);
                holder.titleView = (TextView) result.findViewById(R.id.tvTitle);
                holder.checkNumberView = (TextView) result.findViewById(R.id.tvCheckNum);
                holder.cashDeskView = (TextView) result.findViewById(R.id.tvCassNum);
                holder.shiftView = (TextView) result.findViewById(R.id.tvShiftNum);
                holder.dateView = (TextView) result.findViewById(R.id.tvDate);

                // назначаем шрифт
                holder.firmNameView.setTypeface(typeface);
                holder.firmSiteView.setTypeface(typeface);
                holder.firmInnView.setTypeface(typeface);
                holder.titleView.setTypeface(typeface);
                holder.checkNumberView.setTypeface(typeface);
                holder.cashDeskView.setTypeface(typeface);
                holder.shiftView.setTypeface(typeface);
                holder.dateView.setTypeface(typeface);

                result.setTag(holder);
            } else
                holder = (HeaderHolder) result.getTag();

            // выводим данные об элементе адаптера
            holder.firmNameView.setText(firmName);
            holder.firmSiteView.setText(firmSite);
            // The INN value is shown after a fixed prefix. With no INN only the prefix remains.
            holder.firmInnView.setText("\u0418\u041d\u041d: " + firmInn);

            String titleText = title;
            // The subtitle is joined with ". " only when non-empty, so a check without one shows
            // the bare title.
            if (subtitle != null && !subtitle.equals("")) {
                titleText += ". " + subtitle;
            }
            // Uses the default locale's upper-casing rules.
            holder.titleView.setText(titleText.toUpperCase());

            holder.checkNumberView.setText("N " + checkNumber);
            holder.shiftView.setText("\u0421\u043c\u0435\u043d\u0430 N " + shiftNumber);
            holder.cashDeskView.setText("N ABT " + cashDeskNumber);
            holder.dateView.setText(formatDate(dateText));
            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 1;
        }

        /**
         * Форматирует строку с датой
         * @param dateText строка с датой
         * @return форматированная строка с датой
         */
        private String formatDate(String dateText) {
            // parseDate never returns null, so the getters below are always safe to call.
            Date date = parseDate(dateText);
            String day = padTwo(date.getDate() + "");
            // Date months are zero-based, so index 2 is shown as "03".
            String month = padTwo(date.getMonth() + 1 + "");
            // Date years count from 1900; adding 1900 gives the full year.
            String year = (date.getYear() + 1900) + "";
            String hours = padTwo(date.getHours() + "");
            String minutes = padTwo(date.getMinutes() + "");
            return day + "." + month + "." + year + " " + hours + ":" + minutes;
        }

        /**
         * Выполняет конвертацию строки с датой в объект Date
         * @param dateText строка с датой
         * @return объект типа Date
         */
        private Date parseDate(String dateText) {
            Date date = null;
            if (dateText != null && !dateText.equals("")) {
                // The pattern expects a string like yyyy-MM-ddTHH:mm:ss with no zone. It is read
                // in the device's default time zone, and non-lenient mode rejects out-of-range
                // fields instead of rolling them over.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                sdf.setLenient(false);
                try {
                    date = sdf.parse(dateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // For an empty, null or unparsable date, the current moment is used with setYear(0),
            // that is year 1900. The header then shows year 1900 with today's day and time.
            if (date == null) {
                date = new Date();
                date.setYear(0);
            }
            return  date;
        }

        /**
         * Добавляет в начале строки 0 при необходимости
         * @param text строка с датой
         * @return форматированная строка
         */
        private String padTwo(String text) {
            // Only single characters get padded: "7" becomes "07", while "12" or "2017" stay
            // unchanged.
            if (text.length() == 1)
                text = "0" + text;
            return text;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class HeaderHolder {
        TextView firmNameView; // компонент для отображения названия фирмы
        TextView firmSiteView; // компонент для отображения сайта фирмы
        TextView firmInnView; // компонент для отображения ИНН фирмы
        TextView titleView; // компонент для отображения заголовка
        TextView checkNumberView; // компонент для отображения номера чека
        TextView cashDeskView; // компонент для отображения кассового аппарата
        TextView shiftView; // компонент для отображения номера смены
        TextView dateView; // компонент для отображения даты
    }

    /**
     * Элемент адаптера (строка с информацией о комиссии)
     */
    private class CommissionItem implements RowItem {
        // атрибуты элемента адаптера
        private String firmName = "";
        private String firmSite = "";
        private String firmInn = "";
        /**
         * Copied from the constructor argument. The same value is then used as the commission
         * amount below.
         */
        private float commissionRate = 0;
        private double sumWithCommission = 0;
        private double commission = 0;
        private double sumWithoutCommission = 0;

        /**
         * Конструктор
         * @param check чек электронный
         * @param commissionRate комиссия
         */
        CommissionItem(final CheckDetails check, float commissionRate) {
            this.commissionRate = commissionRate;
            final OrganizationInfo info = check.getOrganizationInfo();
            if (info != null) {
                if (info.getName() != null)
                    firmName = info.getName();
                if (info.getSite() != null)
                    firmSite = info.getSite();
                if (info.getInn() != null)
                    firmInn = info.getInn();
            }

            final TotalSum sum = check.getTotalSum();
            if (sum != null) {
                // All three sums stay 0 unless the check has a total.
                if (sum.getSummary() != null) {
                    sumWithCommission = sum.getSummary();
                    // The commission is the passed value itself, not a percentage of the total.
                    // For example, total 110 and value 10 give 110 with, 10 commission and 100
                    // without.
                    commission = commissionRate;
                    sumWithoutCommission = sumWithCommission - commission;
                }
            }
        }

        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            CommissionHolder holder;
            View result = convertView;
            if (result == null) { // view еще не создавался
                result = inflater.inflate(R.layout.accountdetails_check_commission, null);
                holder = new CommissionHolder();
                holder.firmNameView = (TextView) result.findViewById(R.id.tvFirmName);
                holder.firmSiteView = (TextView) result.findViewById(R.id.tvFirmSite);
                holder.firmInnView = (TextView) result.findViewById(R.id.tvFirmINN);
                holder.titleView = (TextView) result.findViewById(R.id.tvTitle);
                holder.sumWithCommissionLabel = (TextView) result.findViewById(R.id.tvSumWithCommissionText);
                holder.sumWithCommissionView = (TextView) result.findViewById(R.id.tvSumWithCommissionValue);
                holder.commissionLabel = (TextView) result.findViewById(R.id.tvCommissionText);
                holder.commissionView = (TextView) result.findViewById(R.id.tvCommissionValue);
                holder.sumWithoutCommissionLabel = (TextView) result.findViewById(R.id.tvSumWithoutCommissionText);
                holder.sumWithoutCommissionView = (TextView) result.findViewById(R.id.tvSumWithoutCommissionValue);

                // назначаем шрифты
                holder.firmNameView.setTypeface(typeface);
                holder.firmSiteView.setTypeface(typeface);
                holder.firmInnView.setTypeface(typeface);
                holder.titleView.setTypeface(typeface);
                holder.sumWithCommissionLabel.setTypeface(typeface);
                holder.sumWithCommissionView.setTypeface(typeface);
                holder.commissionLabel.setTypeface(typeface);
                holder.commissionView.setTypeface(typeface);
                holder.sumWithoutCommissionLabel.setTypeface(typeface);
                holder.sumWithoutCommissionView.setTypeface(typeface);

                result.setTag(holder);
            } else
                holder = (CommissionHolder) result.getTag();

            // выводим данные об элементе адаптера
            holder.firmNameView.setText(firmName);
            holder.firmSiteView.setText(firmSite);
            holder.firmInnView.setText("\u0418\u041d\u041d: " + firmInn);

            // Fixed title for the commission row, independent of the check's own title.
            holder.titleView.setText("\u041a\u041e\u041c\u0418\u0421\u0421\u0418\u042f \u041f\u041e \u041e\u041f\u0415\u0420\u0410\u0426\u0418\u0418");

            // The currency sign comes from the adapter's currency. The constructor must therefore
            // receive a non-null one before any row is drawn.
            holder.sumWithCommissionView.setText(formatMoney(sumWithCommission) + " " + currency.getSign());

            holder.commissionView.setText(formatMoney(commission) + " " + currency.getSign());

            holder.sumWithoutCommissionView.setText(formatMoney(sumWithoutCommission) + " " + currency.getSign());

            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 6;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class CommissionHolder {
        TextView firmNameView; // компонент для отображения названия фирмы
        TextView firmSiteView; // компонент для отображения сайта фирмы
        TextView firmInnView; // компонент для отображения ИНН фирмы
        TextView titleView; // компонент для отображения заголовка
        TextView sumWithCommissionLabel; // компонент для отображения заголовка с суммой с комиссией
        TextView sumWithCommissionView; // компонент для отображения с суммы с комиссией
        TextView commissionLabel; // компонент для отображения заголовка с комиссией
        TextView commissionView; // компонент для отображения с комиссией
        TextView sumWithoutCommissionLabel; // компонент для отображения заголовка с суммой без комиссии
        TextView sumWithoutCommissionView; // компонент для отображения с суммы без комиссии
    }

    /**
     * Элемент адаптера (строка с информацией о товаре)
     */
    private class ProductItem implements RowItem {
        /**
         * Defaults of -1 show up as "-1" when the item lacks a value.
         */
        private int position = -1;
        private String productName = "";
        private double price = -1;
        private long quantity = -1;
        private double sum = -1;

        /**
         * Конструктор. Заполняет атрибуты элемента
         * @param position номер товара
         * @param item информация об элементе адаптера
         */
        ProductItem(final int position, final CheckItem item) {
            // The 1-based number within its check, as assigned in buildItems.
            this.position = position;
            if (item.getName() != null)
                this.productName = item.getName();

            if (item.getPrice() != null)
                this.price = item.getPrice();

            if (item.getQuantity() != null)
                this.quantity = item.getQuantity();

            if (item.getSum() != null)
                this.sum = item.getSum();
        }

        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            ProductHolder holder;
            View result = convertView;
            if (result == null) { // view еще не создавался
                result = inflater.inflate(R.layout.accountdetails_check_item, null);
                holder = new ProductHolder();
                holder.positionLabel = (TextView) result.findViewById(R.id.tvProdPosText);
                holder.positionView = (TextView) result.findViewById(R.id.tvProdPosValue);
                holder.nameLabel = (TextView) result.findViewById(R.id.tvProdNameText);
                holder.nameView = (TextView) result.findViewById(R.id.tvProdNameValue);
                holder.priceLabel = (TextView) result.findViewById(R.id.tvProdPriceText);
                holder.priceView = (TextView) result.findViewById(R.id.tvProdPriceValue);
                holder.quantityLabel = (TextView) result.findViewById(R.id.tvProdNumText);
                holder.quantityView = (TextView) result.findViewById(R.id.tvProdNumValue);
                holder.ndsLabel = (TextView) result.findViewById(R.id.tvProdNDSText);
                holder.ndsView = (TextView) result.findViewById(R.id.tvProdNDSValue);
                holder.sumLabel = (TextView) result.findViewById(R.id.tvProdSumText);
                holder.sumView = (TextView) result.findViewById(R.id.tvProdSumValue);

                // назначаем шрифты
                holder.positionLabel.setTypeface(typeface);
                holder.positionView.setTypeface(typeface);
                holder.nameLabel.setTypeface(typeface);
                holder.nameView.setTypeface(typeface);
                holder.priceLabel.setTypeface(typeface);
                holder.priceView.setTypeface(typeface);
                holder.quantityLabel.setTypeface(typeface);
                holder.quantityView.setTypeface(typeface);
                holder.ndsLabel.setTypeface(typeface);
                holder.ndsView.setTypeface(typeface);
                holder.sumLabel.setTypeface(typeface);
                holder.sumView.setTypeface(typeface);

                result.setTag(holder);
            } else
                holder = (ProductHolder) result.getTag();

            // выводим данные об элементе адаптера
            holder.positionView.setText(position + "");
            holder.nameView.setText(productName);
            holder.priceView.setText(formatMoney(price) + " " + currency.getSign());
            holder.quantityView.setText(quantity + "");
            holder.sumView.setText(formatMoney(sum) + " " + currency.getSign());

            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 2;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class ProductHolder {
        TextView positionLabel; // компонент для отображения заголовка позиции товара
        TextView positionView; // компонент для отображения позиции товара
        TextView nameLabel; // компонент для отображения заголовка названия товара
        TextView nameView; // компонент для отображения названия товара
        TextView priceLabel; // компонент для отображения заголовка цены товара
        TextView priceView; // компонент для отображения цены товара
        TextView quantityLabel; // компонент для отображения заголовка количества
        TextView quantityView; // компонент для отображения количества
        TextView ndsLabel; // компонент для отображения заголовка ставки НДС
        TextView ndsView; // компонент для отображения ставки НДС
        TextView sumLabel; // компонент для отображения заголовка суммы
        TextView sumView; // компонент для отображения суммы
    }

    /**
     * Элемент адаптера (строка с итоговой информацией)
     */
    private class FooterItem implements RowItem {
        // атрибуты
        private double totalSum = -1;
        /**
         * Missing sums stay -1 and are formatted and shown as such.
         */
        private double electronicSum = -1;
        private double withoutNdsSum = -1;
        private String kktNumber = "";
        private String fdNumber = "";
        private String fnNumber = "";
        private String fpNumber = "";
        private String snoText = "";
        private String znkktNumber = "";
        private String receiverName = "";
        private String senderName = "";
        private String fnsName = "";

        /**
         * Конструктор - заполняет информацию об элементе адаптера
         * @param check электронный чек
         */
        FooterItem(final CheckDetails check) {
            final TotalSum sum = check.getTotalSum();
            if (sum != null) {
                if (sum.getSummary() != null)
                    totalSum = sum.getSummary();

                if (sum.getEcash() != null)
                    electronicSum = sum.getEcash();

                if (sum.getWithoutNds() != null)
                    withoutNdsSum = sum.getWithoutNds();
            }

            if (check.getTaxationType() != null)
                snoText = check.getTaxationType();

            final FiscalizationDeviceInfo info = check.getFiscalizationDeviceInfo();
            if (info != null) {
                if (info.getKktRegNumber() != null)
                    kktNumber = info.getKktRegNumber();
                // Turned into text by string concatenation, unlike the neighbouring fields.
                if (info.getFiscalDocumentNumber() != null)
                    fdNumber = info.getFiscalDocumentNumber() + "";
                if (info.getFiscalDriveNumber() != null)
                    fnNumber = info.getFiscalDriveNumber();
                if (info.getFiscalDocumentSign() != null)
                    fpNumber = info.getFiscalDocumentSign();
                if (info.getKktAddress() != null)
                    znkktNumber = info.getKktAddress();
            }

            final Contacts contacts = check.getContacts();
            if (contacts != null) {
                if (contacts.getReceiver() != null)
                    receiverName = contacts.getReceiver();
                if (contacts.getSender() != null)
                    senderName = contacts.getSender();
                if (contacts.getFns() != null)
                    fnsName = contacts.getFns();
            }
        }

        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            FooterHolder holder;
            View result = convertView;
            if (result == null) { // view еще не создавался
                result = inflater.inflate(R.layout.accountdetails_check_footer, null);
                holder = new FooterHolder();
                holder.totalLabel = (TextView) result.findViewById(R.id.tvItogoText);
                holder.totalView = (TextView) result.findViewById(R.id.tvItogoValue);
                holder.electroLabel = (TextView) result.findViewById(R.id.tvElectroText);
                holder.electroView = (TextView) result.findViewById(R.id.tvElectroValue);
                holder.withoutNdsLabel = (TextView) result.findViewById(R.id.tvItogoWithoutNDSText);
                holder.withoutNdsView = (TextView) result.findViewById(R.id.tvItogoWithoutNDSValue);
                holder.kttLabel = (TextView) result.findViewById(R.id.tvKTTText);
                holder.kttView = (TextView) result.findViewById(R.id.tvKTTValue);
                holder.fdLabel = (TextView) result.findViewById(R.id.tvFDText);
                holder.fdView = (TextView) result.findViewById(R.id.tvFDValue);
                holder.fnLabel = (TextView) result.findViewById(R.id.tvFNText);
                holder.fnView = (TextView) result.findViewById(R.id.tvFNValue);
                holder.fpLabel = (TextView) result.findViewById(R.id.tvFPText);
                holder.fpView = (TextView) result.findViewById(R.id.tvFPValue);
                holder.snoLabel = (TextView) result.findViewById(R.id.tvSNOText);
                holder.snoView = (TextView) result.findViewById(R.id.tvSNOValue);
                holder.znkktLabel = (TextView) result.findViewById(R.id.tvZNKKTText);
                holder.znkktView = (TextView) result.findViewById(R.id.tvZNKKTValue);
                holder.receiverLabel = (TextView) result.findViewById(R.id.tvRecieverText);
                holder.receiverView = (TextView) result.findViewById(R.id.tvRecieverValue);
                holder.senderLabel = (TextView) result.findViewById(R.id.tvSenderText);
                holder.senderView = (TextView) result.findViewById(R.id.tvSenderValue);
                holder.fnsLabel = (TextView) result.findViewById(R.id.tvFNSText);
                holder.fnsView = (TextView) result.findViewById(R.id.tvFNSValue);

                // назначаем шрифты
                holder.totalLabel.setTypeface(typeface);
                holder.totalView.setTypeface(typeface);
                holder.electroLabel.setTypeface(typeface);
                holder.electroView.setTypeface(typeface);
                holder.withoutNdsLabel.setTypeface(typeface);
                holder.withoutNdsView.setTypeface(typeface);
                holder.kttLabel.setTypeface(typeface);
                holder.kttView.setTypeface(typeface);
                holder.fdLabel.setTypeface(typeface);
                holder.fdView.setTypeface(typeface);
                holder.fnLabel.setTypeface(typeface);
                holder.fnView.setTypeface(typeface);
                holder.fpLabel.setTypeface(typeface);
                holder.fpView.setTypeface(typeface);
                holder.snoLabel.setTypeface(typeface);
                holder.snoView.setTypeface(typeface);
                holder.znkktLabel.setTypeface(typeface);
                holder.znkktView.setTypeface(typeface);
                holder.receiverLabel.setTypeface(typeface);
                holder.receiverView.setTypeface(typeface);
                holder.senderLabel.setTypeface(typeface);
                holder.senderView.setTypeface(typeface);
                holder.fnsLabel.setTypeface(typeface);
                holder.fnsView.setTypeface(typeface);

                result.setTag(holder);
            }
            else
                holder = (FooterHolder) result.getTag();

            // выводим данные об элементе адаптера
            final String withoutNDSText = formatMoney(withoutNdsSum) + " " + currency.getSign();
            holder.withoutNdsView.setText(withoutNDSText);
            final String totalText = formatMoney(totalSum) + " " + currency.getSign();
            holder.totalView.setText(totalText);
            final String electroText = formatMoney(electronicSum) + " " + currency.getSign();
            holder.electroView.setText(electroText);
            holder.kttView.setText(kktNumber);
            holder.fdView.setText(fdNumber);
            holder.fnView.setText(fnNumber);
            holder.fpView.setText(fpNumber);
            holder.snoView.setText(snoText);
            holder.znkktView.setText(znkktNumber);
            holder.receiverView.setText(receiverName);
            holder.senderView.setText(senderName);
            holder.fnsView.setText(fnsName);
            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 3;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class FooterHolder {
        TextView totalLabel; // компонент для отображения заголовка итоговой стоимости
        TextView totalView; // компонент для отображения итоговой стоимости
        TextView electroLabel; // компонент для отображения заголовка суммы полученной в электронном виде
        TextView electroView; // компонент для отображения суммы полученной в электронном виде
        TextView withoutNdsLabel; // компонент для отображения заголовка итоговой стоимости без НДС
        TextView withoutNdsView; // компонент для отображения итоговой стоимости без НДС
        TextView kttLabel; // компонент для отображения заголовка ККТ
        TextView kttView; // компонент для отображения ККТ
        TextView fdLabel; // компонент для отображения заголовка ФД
        TextView fdView; // компонент для отображения ФД
        TextView fnLabel; // компонент для отображения заголовка ФН
        TextView fnView; // компонент для отображения ФН
        TextView fpLabel; // компонент для отображения заголовка ФП
        TextView fpView; // компонент для отображения ФП
        TextView snoLabel; // компонент для отображения заголовка системы налогообложения
        TextView snoView; // компонент для отображения системы налогообложения
        TextView znkktLabel; // компонент для отображения заголовка ЗНККТ
        TextView znkktView; // компонент для отображения ЗНККТ
        TextView receiverLabel; // компонент для отображения заголовка получателя чека
        TextView receiverView; // компонент для отображения получателя чека
        TextView senderLabel; // компонент для отображения заголовка отправителя чека
        TextView senderView; // компонент для отображения отправителя чека
        TextView fnsLabel; // компонент для отображения заголовка наименования ФНС
        TextView fnsView; // компонент для отображения наименования ФНС
    }

    /**
     * Элемент адаптера (строка разделитель)
     */
    private class DividerItem implements RowItem {

        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            DividerHolder holder;
            View result = convertView;
            if (result == null) {
                result = inflater.inflate(R.layout.accountdetails_check_divider, null);
                holder = new DividerHolder();
                result.setTag(holder);
            } else {
                holder = (DividerHolder) result.getTag();
            }

            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 4;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class DividerHolder {

    }

    /**
     * Элемент адаптера (последняя строка в чеке)
     */
    private class BottomItem implements RowItem {
        /**
         * Показывает элемент адаптера
         * @param convertView предыдущий view для элемента, который будет переиспользоваться
         * @return новый view для элемента
         */
        @Override
        public View render(View convertView) {
            BottomHolder holder;
            View result = convertView;
            if (result == null) {
                result = inflater.inflate(R.layout.accountdetails_check_bottom, null);
                holder = new BottomHolder();
                result.setTag(holder);
            } else {
                holder = (BottomHolder) result.getTag();
            }

            return result;
        }

        /**
         * Возвращает тип строки
         * @return тип строки
         */
        @Override
        public int itemType() {
            return 5;
        }
    }

    /**
     * Управляющий shared-объект для элемента адаптера
     */
    class BottomHolder {

    }

    /**
     * Возвращает строку с отформатированной суммой
     * @param value сумма
     * @return форматированная строка
     */
    private String formatMoney(final double value) {

        // Relies on the ESTApp.instance singleton being initialised before any row with money is
        // drawn.
        return ESTApp.instance.formatDecimal(value);
    }
}
