package phone;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's own spinner shadow calls the listener at once on every setSelection, even to the
 * item already selected; a phone calls it after layout, and only when the selection changes. With
 * this shadow in place of Robolectric's (robolectric.properties), Android's own code runs.
 */
@Implements(AbsSpinner.class)
public class SpinnerDoAparelho extends ShadowAdapterView {
}
