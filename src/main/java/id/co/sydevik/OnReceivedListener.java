/*
 * Package-private, so only classes in id.co.sydevik can subclass it.
 */
package id.co.sydevik;

/**
 * Single no-argument callback, which subclasses implement through onReceived.
 */
abstract class OnReceivedListener {

    abstract void onReceived();

}
