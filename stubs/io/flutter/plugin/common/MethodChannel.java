/*
 * invokeMethod records the call in messenger.invoked(name) rather than encoding it and sending it
 * to Dart as Flutter does.
 */
package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MethodChannel (no Dart VM here): the handler is registered under the
 * channel's name with the messenger, and invokeMethod is recorded there for the Dart side.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.invoked(name).add(new MethodCall(method, arguments));
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
