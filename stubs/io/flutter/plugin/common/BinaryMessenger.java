package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Flutter's BinaryMessenger (no Dart VM here). Channels register their handlers by
 * name. In place of the Dart app, a run or a test calls a method, listens or cancels on a named
 * channel, and reads what the app invoked toward Dart. Values pass as they are, not encoded.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> invoked = new ConcurrentHashMap<>();

    /** The names of the channels that have a handler, method and event channels alike. */
    public Set<String> channels() {
        Set<String> names = new TreeSet<>(methodHandlers.keySet());
        names.addAll(streamHandlers.keySet());
        return names;
    }

    /** Dart's invokeMethod: a channel without a handler answers notImplemented, as Flutter does. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // The handler runs at once on the caller's thread, where Flutter delivers the message
            // on the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart's receiveBroadcastStream(arguments).listen: the events arrive in the returned sink. */
    public Events listen(String channel, Object arguments) {
        Events events = new Events();
        streamHandlers.get(channel).onListen(arguments, events);
        return events;
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }

    /** What the app invoked toward Dart on the named channel, oldest first. */
    public List<MethodCall> invoked(String channel) {
        return invoked.computeIfAbsent(channel, name -> new CopyOnWriteArrayList<>());
    }

    /** One call's answer, as the Dart side sees it; answered stays false until the app replies. */
    public static class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the code is kept here; Flutter hands Dart the message and details too, in a
            // PlatformException.
            this.errorCode = errorCode;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            if (!answered) return "no answer yet";
            if (notImplemented) return "notImplemented";
            return errorCode != null ? "error " + errorCode : "success " + value;
        }
    }

    /** One listen's stream: the events and the error codes, in arrival order. */
    public static class Events implements EventChannel.EventSink {
        public final List<Object> values = new CopyOnWriteArrayList<>();
        public final List<String> errors = new ArrayList<>();

        @Override
        public void success(Object event) {
            values.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // The message and details are dropped here, while Flutter passes all three to the Dart
            // stream's error.
            errors.add(errorCode);
        }
    }
}
