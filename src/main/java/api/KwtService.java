/*
 * Holds one keyword-search entry: its ids, login rule, link, title, type and a numeric sort value
 * that defaults to 0.
 */
package api;

/**
 * One keyword-search service entry (PanelListParser "kwtServices"; recent keywords are built from kwtTitle alone).
 */
public class KwtService {
    public String kwtMid = "";
    public String kwtDid = "";
    public String definitionId = "";
    public String requireLogin = "";
    public String kwtUrl = "";
    public String kwtTitle = "";
    public String type = "";
    public int sort = 0;
}
