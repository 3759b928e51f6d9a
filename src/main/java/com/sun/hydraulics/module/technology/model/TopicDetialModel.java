/*
 * Deprecated topic record with title, excerpt, content, thumbnail and publish time; isCollect
 * treats only is_collect equal to 1 as collected.
 */
package com.sun.hydraulics.module.technology.model;

@Deprecated
public class TopicDetialModel {

    public String id;
    public String post_title;
    public String post_excerpt;
    public String post_content;
    public String thumbnail;
    public String published_time;
    public int is_collect;

    public boolean isCollect() {
        return is_collect == 1;
    }
}
