/*
 * Keeps handlers in messenger.streamHandlers instead of registering a binary message handler as
 * Flutter does, and EventSink lacks Flutter's endOfStream().
 */
package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's EventChannel (no Dart VM here): the stream handler is registered under
 * the channel's name with the messenger, where the Dart side listens and cancels.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.streamHandlers.put(name, handler);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }
}
