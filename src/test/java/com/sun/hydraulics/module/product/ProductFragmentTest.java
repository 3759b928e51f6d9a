package com.sun.hydraulics.module.product;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.MainActivityTest;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProductFragmentTest {

    /** The right side as shown: each subcategory's name, then its items' names. */
    private static List<String> right(MainActivity main) {
        List<String> shown = new ArrayList<>();
        ExpandableListView right = main.findViewById(R.id.rightList);
        for (int i = 0; i < right.getChildCount(); i++) {
            TextView name = right.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                shown.add(name.getText().toString());
                GridView grid = right.getChildAt(i).findViewById(R.id.grid);
                for (int j = 0; j < grid.getCount(); j++) {
                    shown.add("- " + ((CategoryThreeModel) grid.getItemAtPosition(j)).name);
                }
            }
        }
        return shown;
    }

    private static int rowColour(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.content)).getCurrentTextColor();
    }

    @Test
    public void chosenCategoryShowsItsSubcategoriesAndItems() {
        MainActivity main = MainActivityTest.start();
        ListView left = main.findViewById(R.id.leftList);
        waitFor(() -> left.getChildCount() == 3 && right(main).size() == 4);
        assertEquals("Pressure Control", ((TextView) left.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(Arrays.asList("Relief Valves", "- Cartridge Relief Valves",
                "Counterbalance Valves", "- Counterbalance Valves"), right(main));
        assertEquals(Color.WHITE, rowColour(left, 0));

        left.performItemClick(left.getChildAt(1), 1, 0);
        List<String> directional = Arrays.asList("Check Valves", "- Check Valves",
                "Solenoid Valves", "- 2-Way Solenoid Valves", "- 3-Way Solenoid Valves");
        waitFor(() -> directional.equals(right(main)));
        assertEquals(Color.WHITE, rowColour(left, 1));
        assertEquals(main.getResources().getColor(R.color.font_color_black), rowColour(left, 0));
    }
}
