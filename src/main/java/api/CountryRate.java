/*
 * Holds one country's names, time-zone note and vendor, plus two separate rate lists. The class is
 * Serializable, and the lists hold ResultStatus objects.
 */
package api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Roaming rates of one country (CountryPricing); each rate is a ResultStatus holding rate, start and end date.
 */
public class CountryRate implements Serializable {
    public String countryId = "";
    public String countryName = "";
    public String englishName = "";
    public String productName = "";
    public String gmtValue = "";
    public String gmtNote = "";
    public String continentName = "";
    public String gtValue = "";
    public String vendorName = "";
    public String tips = "";
    public List<ResultStatus> ratesList = new ArrayList<ResultStatus>();
    /**
     * Kept apart from ratesList; both lists start empty rather than null.
     */
    public List<ResultStatus> vipRatesList = new ArrayList<ResultStatus>();
}
