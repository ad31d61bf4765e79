package id.co.sydevik;

/**
 * Single no-argument callback, which subclasses implement through onReceived1.
 */
abstract class OnReceivedListener1 {

    abstract void onReceived1();

}
