/*
 * Display settings for a currency: its symbol, whether the symbol follows the amount, and a rate
 * value.
 */
package est.driver.user;

import app.driver.common.TextUtils2;
import est.driver.json.CurrencyRequest;

public class Currency {
    private String symbol;
    public int symbolAfterAmount;       // Suffix: 1 value, 0 - prefix
    public double rate;

    public void update(CurrencyRequest ii) {
        // A code point from the server takes priority over the plain currency text.
        Integer symbolCode = ii.getUtfSymbolCode();
        if (symbolCode != null)
            symbol = TextUtils2.codePointToString(symbolCode.intValue());
        else
            symbol = ii.getCurrencyText();
        // Any order other than LEFT, for example RIGHT, puts the symbol after the amount (1).
        symbolAfterAmount = ii.getOrder().equals("LEFT") ? 0 : 1;
        rate = ii.getPrecision();
    }

    public Currency(String symbol, int symbolAfterAmount) {
        this.symbol = symbol;
        this.symbolAfterAmount = symbolAfterAmount;
        this.rate = 0d;
    }

    public String getSymbol() {
        // Never returns null, so callers can concatenate the symbol directly.
        return symbol == null ? "" : symbol;
    }
}
