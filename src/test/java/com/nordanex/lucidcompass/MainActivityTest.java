package com.nordanex.lucidcompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithStartAndDirection() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.findViewById(R.id.activity_main) != null);
        assertEquals("START", ((Button) activity.findViewById(R.id.button)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonDirection)).isChecked());
    }
}
