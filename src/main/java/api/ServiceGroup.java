/*
 * Holds one group of value-added services: its descriptions, links, banner image links and its
 * plans as ServiceItem entries. hasSvcApplied is the only boolean field.
 */
package api;

import java.util.ArrayList;
import java.util.List;

/**
 * One value-added-service group with its plans (VasAppliedResponse "svcGroupList"); SvcActivity holds the open one.
 */
public class ServiceGroup {
    public String group = "";
    public String groupName = "";
    public String intro = "";
    public String iconUrl = "";
    public String landingPage = "";
    public String notice = "";
    public String noticeUrl = "";
    /**
     * Kept as text, so any ordering done on it as a string puts "10" before "9".
     */
    public String sort = "";
    public String priceDesc = "";
    public String priceDescUba = "";
    public boolean hasSvcApplied = false;
    public String picUrl = "";
    public String svcAppliedNotice = "";
    /**
     * Both lists start empty rather than null.
     */
    public List<String> bannerList = new ArrayList<String>();
    public List<ServiceItem> svcList = new ArrayList<ServiceItem>();
}
