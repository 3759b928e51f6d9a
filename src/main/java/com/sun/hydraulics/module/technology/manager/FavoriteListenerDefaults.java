package com.sun.hydraulics.module.technology.manager;

import java.util.List;

/**
 * Static no-op counterparts of FavoriteListener's two methods. Every argument is ignored.
 */
public abstract class FavoriteListenerDefaults
{
    public static void favResult(FavoriteManger.FavoriteListener listener, int code, String msg)
    {
    }

    public static void favListBack(FavoriteManger.FavoriteListener listener, int status, List dataList)
    {
    }
}
