/*
 * Text fields describing one app function: whether it is active, where it links, whether it needs
 * login, and the messages shown when it is blocked or needs an upgrade.
 */
package api;

/**
 * One configured app function (AppConfig funcItem entries): its switch, link and login rule.
 */
public class ContractInfo {
    public String activeStatus = "";
    public String code = "";
    public String name = "";
    public String type = "";
    public String link = "";
    public String needLogin = "";
    public String nonTs = "";
    public String message = "";
    public String debtDisable = "";
    public String ubaAction = "";
    public String alertMsg = "";
    public String html = "";
    public String upgradeCheckFlag = "";
}
