/*
 * Holds the driver's session data and the latest status record, and derives display values from
 * both. setStatus keeps a single SessionParam: the first one is stored as is, and later ones are
 * merged into it with update. The balance text and applyBalance start from the active account's
 * saldo and let a same-currency entry in the status's balance updates override it. The getters
 * return 0, null or a localized "not defined" text when the status or session is missing.
 * getConnectionState also checks the app's organization controller transport.
 */
package est.driver.user;

import est.driver.ESTApp;
import app.driver.common.DriverConnection;
import app.driver.common.Values;
import est.driver.json.Balance;
import est.driver.json.DrvAccount;
import est.driver.json.DrvCurrency;
import est.driver.json.DriverSession;
import est.driver.json.SessionParam;
import est.driver.plus.R;

import java.util.ArrayList;

public class DriverState {

    /**
     * Session data set from outside. It is null until a session is assigned and again after reset.
     */
    public DriverSession  driverData;
    /**
     * Set from a status date in setStatus. It is not cleared by reset.
     */
    public long statusTime = 0;

    private SessionParam status;

    public String getStatusName() {
        SessionParam a = getStatus();
        // Uses the localized "not defined" text when no status has been received.
        return (a==null)? ESTApp.instance.getString(R.string.di_not_defined): a.getCallsign();
    }

    public String getBalanceText() {
        String blt = ESTApp.instance.getString(R.string.di_not_defined);
        DrvAccount ac = (driverData!=null)? driverData.getActiveAccount(): null;
        // The balance starts at the account's saldo, and every matching update overwrites it, so
        // the last same-currency entry in the list wins. For example, saldo 10.0 with updates [USD
        // 12.0, EUR 5.0] on a USD account gives 12.0.
        Double balance = (ac!=null)? ac.getSaldo(): null;
        if(ac!=null) {
            SessionParam stt = getStatus();
            ArrayList<Balance> balances = (stt != null) ? stt.getBalanceUpdates() : null;
            if( balances!=null && balances.size()>0 )
                for(Balance b: balances)
                    if(ac.getCurrency().equals(b.getCurrency()))
                        balance = b.getBalance();
        }
        // Formatted with Double.toString, so a balance of 12 shows as "12.0".
        return (balance!=null)? Double.toString(balance): blt;
    }

    /**
     * Chooses the balance the same way as getBalanceText but writes it into the given account and
     * returns that same object. A null account comes back as null.
     */
    public DrvAccount applyBalance(DrvAccount ac) {
        Double balance = (ac!=null)? ac.getSaldo(): null;
        if(ac!=null) {
            SessionParam stt = getStatus();
            ArrayList<Balance> balances = (stt != null) ? stt.getBalanceUpdates() : null;
            if (balances != null && balances.size() > 0)
                for (Balance b : balances)
                    if (ac.getCurrency().equals(b.getCurrency()))
                        balance = b.getBalance();
        }
        if(balance!=null) ac.setSaldo(balance);
        return ac;
    }

    /**
     * Returns the last currency entry whose code equals the active account's currency. It returns
     * null when the session, account or list is missing, or when nothing matches.
     */
    public DrvCurrency findCurrency() {
        DrvAccount ac = (driverData!=null)? driverData.getActiveAccount() : null;
        ArrayList<DrvCurrency> currencies = (driverData!=null)? driverData.getCurrencies() : null;
        DrvCurrency result = null;
        if(ac!=null && currencies!=null && currencies.size()>0 )
            for(DrvCurrency cy: currencies)
                if(cy.getCurrency().equals(ac.getCurrency()))
                    result = cy;
        return result;
    }

    // ----  SessionParam  ------------------------------------------------------------------------------------------------

    public void setStatus (SessionParam st) {
        // statusTime becomes the clock minus the status date, and getElapsedTime subtracts it from
        // the clock again. For example, date 3000 received at clock 10000 gives 7000, and 500 ms
        // later getElapsedTime returns 3500. A status without a date leaves statusTime unchanged.
        if(st.getDate()!=null) statusTime = System.currentTimeMillis() - st.getDate();
        final SessionParam cur = getStatus();
        if(cur==null) {
            status = st;
        } else {
            // Later statuses are merged into the first stored object rather than replacing it, so
            // a reference obtained from getStatus stays the same object.
            cur.update(st);
        }
    }

    public long getElapsedTime () {
        return System.currentTimeMillis() - statusTime;
     }

    // -100: transport not ready, -101: no status received yet
    public int getConnectionState () {
        // The status's driver status is returned only when the organization controller exists and
        // reports its transport ready. Otherwise the negative codes described above apply.
        SessionParam st = getStatus();
        DriverConnection s = ESTApp.instance.organizationController;
        if( s!=null && s.isTransportReady() ) {
            return (st == null) ? -101 : Values.unboxInt(st.getDriverStatus());
        } else return -100;
    }

    public SessionParam getStatus() { return status; }

    public long getStartTime() {
        SessionParam st = getStatus();
        // A missing status or a null area id gives 0.
        return (st==null||st.getAreaId()==null)?0: Values.unboxLong(st.getAreaId());
    }

    public int getEndTime() {
        SessionParam st = getStatus();
        return (st==null||st.getAreaQueue()==null)?0: Values.unboxInt(st.getAreaQueue());
    }

    public int getTariffCode() {
        SessionParam st = getStatus();
        return (st==null||st.getOac()==null)?0: Values.unboxInt(st.getOac());
    }

    /**
     * Package-private. It clears the session and status but leaves statusTime as it is.
     */
    void reset() {
        driverData = null;
        status = null;
    }

    public int getPriority() {
        SessionParam ss = getStatus();
        if(ss==null) return 0;
        Integer i = ss.getOptParkingFilter();
        // A missing parking filter value maps to priority 0.
        return (i!=null)? i: 0;
    }

    public String getDriverName() {
        SessionParam ss = getStatus();
        return (ss!=null)? ss.getOrgLock(): null;
    }

    public String getDriverPhone() {
        DriverSession s = driverData;
        return (s!=null)? s.getDriverFio(): null;
    }
}
