/*
 * Application class for the Flutter app that only runs the base FlutterApplication startup.
 */
package id.co.sydevik;

import io.flutter.app.FlutterApplication;

public class VemafatsMobile extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
