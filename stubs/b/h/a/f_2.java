/*
 * Stand-in for IndicatorSeekBar's OnSeekChangeListener, under the shortened names the code uses.
 */
package b.h.a;

import com.warkiz.widget.IndicatorSeekBar;

public interface f_2 {
    /** onSeeking: the progress changed. */
    void a(k seekParams);

    /** onStartTrackingTouch. */
    void a(IndicatorSeekBar seekBar);

    /** onStopTrackingTouch. */
    void b(IndicatorSeekBar seekBar);
}
