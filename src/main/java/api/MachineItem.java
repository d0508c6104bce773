/*
 * Serializable holder for one rental Wi-Fi device: its name, rate package, rate plan, type and
 * price.
 */
package api;

import java.io.Serializable;

/**
 * One rental Wi-Fi device offered for a country (CountryListResponse "machineList").
 */
public class MachineItem implements Serializable {
    public String machineName = "";
    public String machineRatePackage = "";
    public String machineRatePlan = "";
    public String machineType = "";
    public String wifiPrice = "";
}
