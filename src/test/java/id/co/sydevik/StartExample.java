/*
 * Prints rather than asserts: it launches MainActivity under Robolectric, then plays the Dart side
 * on the engine's messenger and prints the application class, each channel with a handler, and the
 * reply to isConnected.
 */
package id.co.sydevik;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start: Robolectric launches the app as Android would, and this example, as the Dart
 * side, prints the channels that answer and the answer to isConnected. Surefire runs it only on
 * request: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        // setup() runs onCreate, so the engine and its channels exist before the messenger is
        // read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        System.out.println("Application: " + activity.getApplication().getClass().getSimpleName());
        for (String channel : dart.channels()) {
            System.out.println("Channel answering: " + channel);
        }
        // The reader's start-up init runs in the background after 1.5 s.
        Thread.sleep(2000);
        // The reply is not awaited here; Reply.toString prints the answer once given, or "no
        // answer yet" if the handler has not replied.
        System.out.println("isConnected: " + dart.call("com.chainway.android/uhf", "isConnected", null));
    }
}
