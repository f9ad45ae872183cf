/*
 * Formats a phone number by a per-country mask in which each '0' takes the next input character
 * and every other mask character is copied. getPhoneMask picks the mask from a numeric country id,
 * and formatPhone returns the input unchanged when no mask exists.
 */
package est.auth.Inner.location;

public class PhoneFormatter {
    public static String formatPhone(String phone, long countryId) {
        String mask = getPhoneMask(countryId);

        if (mask == null) {
            return phone;
        }

        StringBuilder formatted = new StringBuilder();

        // Stops at the end of either string, so extra characters are dropped and a short number
        // ends early. Example: "9161234567" with "000 000 00 00" gives "916 123 45 67"; "12345"
        // with "000 000 000" gives "123 45".
        for (int i = 0, j = 0; i < mask.length() && j < phone.length(); i++) {
            char ch = mask.charAt(i);
            if (ch == '0') {
                formatted.append(phone.charAt(j));
                j++;
            } else {
                formatted.append(ch);
            }
        }

        return formatted.toString();
    }

    public static String getPhoneMask(long countryId) {
        String mask = "00 000 0000"; // default

        // The long id is cast to int, so only its low 32 bits select the case.
        switch ((int)countryId) {
            case 51: // Armenia
            case 104: // Myanmar
                mask = "00 000 000";
                break;

            case 112: // Belarus
            case 804: // Ukraine
                mask = "00 000 00 00";
                break;

            case 203: // Czech Republic
            case 620: // Portugal
                mask = "000 000 000";
                break;

            case 417: // Kyrgyzstan
                mask = "000 000 000";
                break;

            case 268: // Georgia
                mask = "000 000 000";
                break;

            case 398: // Kazakhstan
            case 643: // Russian Federation
                mask = "000 000 00 00";
                break;

            // These ids keep the default mask set above rather than null.
            case 860: // Uzbekistan
            case 762: // Tajikistan
                break;

            case 498: // Moldova
            case 233: // Estonia
                mask = "0000 0000";
                break;

            case 496: // Mongolia
                mask = "00 00 0000";
                break;

            case 826: // Great Britain
                mask = "00 0000 0000";
                break;

            case 840: // United States
                mask = "000 000 0000";
                break;

            case 795: // Turkmenistan
                mask = "0 000 0000";
                break;

            // Unknown ids get null, which formatPhone treats as leaving the number unformatted.
            default:
                mask = null;
                break;
        }

        return mask;
    }
}
