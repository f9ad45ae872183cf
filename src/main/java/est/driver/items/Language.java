/*
 * Represents a selectable language with a display name, a short code, a flag drawable id and two
 * flags. LANGUAGES is a shared preset list of eleven languages, all unselected. The language tile
 * adapter shows the code rather than the name, and its sorting reorders whichever list it is
 * given.
 */
package est.driver.items;

import est.driver.plus.R;

import java.util.ArrayList;
import java.util.List;

public class Language {

	/**
	 * Mutable and shared: sorting or selecting through any holder changes what every other holder
	 * sees.
	 */
	public static final List<Language> LANGUAGES;
    static {
        List<Language> items = new ArrayList<Language>();
        items.add(new Language("Русский", "RU", R.drawable.lang_ru, false));
        items.add(new Language("English", "EN", R.drawable.lang_en, false));
        items.add(new Language("Deutsch", "DE", R.drawable.lang_de, false));
        items.add(new Language("Қазақ", "KZ", R.drawable.lang_kz, false));
        items.add(new Language("Türkçe", "TR", R.drawable.lang_tr, false));
        items.add(new Language("Polski", "PL", R.drawable.lang_pl, false));
        items.add(new Language("Français", "FR", R.drawable.lang_fr, false));
        items.add(new Language("Italiano", "IT", R.drawable.lang_it, false));
        items.add(new Language("Español", "ES", R.drawable.lang_es, false));
        items.add(new Language("Português", "PT", R.drawable.lang_pt, false));
        items.add(new Language("Nederlands", "NL", R.drawable.lang_nl, false));
        LANGUAGES = items;
    }	

	private String name;
	private boolean selected;
	private String code;
	private int flagResId;
	/**
	 * Starts false and changes only through setChanged.
	 */
	private boolean changed;

	public Language(String name, String code, int flagResId, boolean selected){
		this.name = name;
		this.code = code;
		this.flagResId = flagResId;
		this.selected = selected;
		this.changed = false;
	}

	public String getName() {
		return name;
	}
	
	public String getCode() {
		return code;
	}	

	public int getFlagResId() {
		return flagResId;
	}	
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	

}
