package com.sun.hydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheCatalogue() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        ListView left = activity.findViewById(R.id.leftList);
        assertNotNull(left);
        assertTrue(left.getAdapter().getCount() > 0);
    }
}
