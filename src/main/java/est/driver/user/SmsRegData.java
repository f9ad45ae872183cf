/*
 * Persists three SMS registration fields under fixed keys in the app preferences. save only fills
 * a given editor, while commit creates an editor, saves into it and commits.
 */
package est.driver.user;

import android.content.SharedPreferences;

import est.driver.ESTApp;

import java.io.Serializable;

public class SmsRegData implements Serializable {

    public String smsAddress;
    public String smsKey;
    public int smsKeyCount = 0;

    public void save(SharedPreferences.Editor editor) {
        editor.putString("RegData_smsAdress", smsAddress);
        editor.putString("RegData_smsKey", smsKey);
        editor.putInt("RegData_smsKeyCount", smsKeyCount);
    }

    public void load(SharedPreferences sp) {
        // Missing values load as empty strings and 0.
        smsAddress = sp.getString("RegData_smsAdress", "");
        smsKey = sp.getString("RegData_smsKey", "");
        smsKeyCount = sp.getInt("RegData_smsKeyCount", 0);
    }

    public void commit() {
        SharedPreferences sp = ESTApp.instance.getPrefs();
        SharedPreferences.Editor edt = sp.edit();
        save(edt);
        edt.commit();
    }
}
