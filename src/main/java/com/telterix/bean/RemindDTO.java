/*
 * Holds text settings: a platform notice, a publish notice, a requirement notice, search
 * placeholders for purchasing, supply and news, and two lists of hot words. Fields keep snake_case
 * names that match the keys in the key comment, so the accessors carry underscores as well, such
 * as getPlatform_notice.
 */
package com.telterix.bean;

import java.util.List;

public class RemindDTO {

    /**
     * hotting_word : ["string"]
     * news_hotting_word : ["string"]
     * platform_notice : string
     * publish_notice : string
     * platform_requirement_notice : string
     * news_search_placeholder : string
     */

    private String platform_notice;
    /**
     * These two placeholder fields are not among the keys listed above. Like the rest, they stay
     * null until set.
     */
    private String purchasing_search_placeholder;
    private String supply_search_placeholder;
    private String news_search_placeholder;
    private String publish_notice;
    private String platform_requirement_notice;
    /**
     * Both lists are held by reference: the getter returns the stored list and the setter keeps
     * the caller's list. Adding to either one therefore changes what this object reports.
     */
    private List<String> hotting_word;
    private List<String> news_hotting_word;

    public String getSupply_search_placeholder() {
        return supply_search_placeholder;
    }

    public void setSupply_search_placeholder(String supply_search_placeholder) {
        this.supply_search_placeholder = supply_search_placeholder;
    }

    public String getPurchasing_search_placeholder() {
        return purchasing_search_placeholder;
    }

    public void setPurchasing_search_placeholder(String purchasing_search_placeholder) {
        this.purchasing_search_placeholder = purchasing_search_placeholder;
    }

    public String getPlatform_notice() {
        return platform_notice;
    }

    public void setPlatform_notice(String platform_notice) {
        this.platform_notice = platform_notice;
    }

    public String getNews_search_placeholder() {
        return news_search_placeholder;
    }

    public void setNews_search_placeholder(String news_search_placeholder) {
        this.news_search_placeholder = news_search_placeholder;
    }

    public List<String> getHotting_word() {
        return hotting_word;
    }

    public void setHotting_word(List<String> hotting_word) {
        this.hotting_word = hotting_word;
    }

    public List<String> getNews_hotting_word() {
        return news_hotting_word;
    }

    public void setNews_hotting_word(List<String> news_hotting_word) {
        this.news_hotting_word = news_hotting_word;
    }

    public String getPublish_notice() {
        return publish_notice;
    }

    public void setPublish_notice(String publish_notice) {
        this.publish_notice = publish_notice;
    }

    public String getPlatform_requirement_notice() {
        return platform_requirement_notice;
    }

    public void setPlatform_requirement_notice(String platform_requirement_notice) {
        this.platform_requirement_notice = platform_requirement_notice;
    }
}
