/*
 * Stand-in for IndicatorSeekBar's SeekParams, under the shortened names the code uses:
 * a = progress, c = fromUser.
 */
package b.h.a;

public class k {
    public final int a;
    public final boolean c;

    public k(int progress, boolean fromUser) {
        a = progress;
        c = fromUser;
    }
}
