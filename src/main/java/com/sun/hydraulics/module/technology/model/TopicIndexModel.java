/*
 * Topic record used by the list, detail and favorites responses; isCollect is true only when
 * is_collect equals 1, and isLocal starts false.
 */
package com.sun.hydraulics.module.technology.model;

public class TopicIndexModel {

    public String id;
    public String uid;
    public String aid;
    public String post_title;
    public String post_excerpt;
    public String post_content;
    public String thumbnail;
    public String url;
    public String published_time;
    public int is_collect;
    public boolean isLocal = false;

    public boolean isCollect() {
        return is_collect == 1;
    }
}
