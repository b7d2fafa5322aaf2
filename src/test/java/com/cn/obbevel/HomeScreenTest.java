/*
 * Tests the home screen: it must open with the search form and today's date, and a recreation must
 * not stack a second home fragment.
 */
package com.cn.obbevel;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void opensWithSearchForm() {
        MainActivity activity = start(MainActivity.class, null);
        EditText destination = (EditText) activity.findViewById(R.id.destination);
        EditText date = (EditText) activity.findViewById(R.id.kalendar);
        Button query = (Button) activity.findViewById(R.id.btn_inquiry);
        assertNotNull(destination);
        assertNotNull(query);
        // Built with the same pattern and at run time, so the expected text always matches the day
        // the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + " (今天)", date.getText().toString());
    }

    @Test
    public void keepsOneHomeScreenWhenRecreated() {
        // recreate tears the activity down and builds it again from saved state. Exactly one
        // fragment and one child view prove the home page was not added a second time.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
    }
}
