/*
 * Walks the setup wizard under Robolectric by clicking its next button until the label turns to
 * start, then checks that the final click opens location adding with the fromWizard extra set and
 * finishes the wizard.
 */
package com.torlavan.diyanet.namazvakit.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.torlavan.diyanet.namazvakit.R;
import com.torlavan.diyanet.namazvakit.addlocation.AddLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Test
    public void lastPageStartsAddingTheFirstLocation() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Button next = (Button) activity.findViewById(R.id.nextBtn);
        // The label must read next before each of the first four clicks and start after them, so
        // any change in the number of wizard pages fails this test.
        for (int page = 0; page < 4; page++) {
            assertEquals(activity.getString(R.string.wizard_next), next.getText().toString());
            next.performClick();
        }
        assertEquals(activity.getString(R.string.wizard_start), next.getText().toString());

        next.performClick();

        // The shadow records the intents that were started. If the last click started nothing,
        // this returns null and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLocationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromWizard", false));
        assertTrue(activity.isFinishing());
    }
}
