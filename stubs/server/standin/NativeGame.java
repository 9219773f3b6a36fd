/*
 * Stand-in for the Java part of a native game that embeds the older SDK: it loads the native
 * stand-in library (stubs/native/nativegame.c, built into the file that the "standin.native"
 * setting names) where the game would load its own, and passes its calls on.
 */
package standin;

public final class NativeGame {

    static {
        System.load(System.getProperty("standin.native"));
    }

    private NativeGame() {
    }

    /** Loads the native side, as the game does when it starts. */
    public static void load() {
    }

    /** What the native side received from Java, one "kind json" line each. */
    public static native String received();

    public static native long ticks();

    /** The native game sends a message to Java. */
    public static native void callJava(String json);
}
