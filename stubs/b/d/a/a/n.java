/*
 * Stand-in for ExoPlayer's BasePlayer (b.d.a.a.n), of which the code names only the listener
 * holder kept in the player's listener list; it decodes nothing.
 */
package b.d.a.a;

public abstract class n {

    /** BasePlayer.ListenerHolder: equal when they hold the same listener, so addIfAbsent works. */
    public static final class a {
        public final m0.b_2 listener;

        public a(m0.b_2 listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a && ((a) other).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
