package io.flutter.app;

import android.app.Application;

/**
 * Stand-in for Flutter's FlutterApplication (Flutter's engine can't be had here): a plain
 * Application.
 */
public class FlutterApplication extends Application {
}
