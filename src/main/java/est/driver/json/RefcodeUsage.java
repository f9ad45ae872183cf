/*
 * Reads the "unread-refcode-usage" message about a promo code use. The constructor parses a JSON
 * string, and onParsed copies the fields into private members that the getters return without
 * reading the JSON again.
 */
package est.driver.json;

import est.connection.messages.AbstractMessage;
import est.connection.messages.ApiRequest;

/**
 * Сообщение - информация о результатах использования промокода
 */
public class RefcodeUsage extends AbstractMessage {

    /**
     * These cached fields stay null until onParsed runs on a non-empty message.
     */
    private Long refcodeId;
    private String refcode;
    private String useDate;
    private Integer success;
    private Double welcomeBonus;
    private String welcomeBonusCurrency;
    private String personName;
    private Long parentPersonId;

    public RefcodeUsage(String jsonString) {
        parse(jsonString);
    }

    @Override
    public ApiRequest newInstance() {
        // Passing null gives an instance with no parsed fields, so every getter returns null.
        return new RefcodeUsage(null);
    }

    @Override
    public String getCommand() {
        return "unread-refcode-usage";
    }

    @Override
    protected synchronized void onParsed() {
        super.onParsed();
        if (!isEmpty()) {
            refcodeId = getLongValue("refcode-id");
            refcode = getString("refcode");
            useDate = getString("use-dt");
            // A missing "is-success" gives -1 rather than null, which keeps it apart from explicit
            // values.
            success = optInt("is-success", -1);
            welcomeBonus = getDoubleValue("welcome-bonus");
            welcomeBonusCurrency = getString("welcome-bonus-currency");
            personName = getString("person-name");
            parentPersonId = getLongValue("parent-person-id");
        }
    }

    public Long getParentPersonId() {
        return parentPersonId;
    }

    public Long getRefcodeId() {
        return refcodeId;
    }

    public Integer getSuccess() {
        return success;
    }

    public Double getWelcomeBonus() {
        return welcomeBonus;
    }

    public String getPersonName() {
        return personName;
    }
}
