/*
 * Favorite response whose data field carries a FavoriteInfo message and status.
 */
package com.sun.hydraulics.module.technology.model;

import com.sun.hydraulics.http.BaseResp;

public class TopicFavoriteResp extends BaseResp {

    public FavoriteInfo data;
}
