/*
 * Connection reply that ignores its byte payload, so any data, even null, leaves it unchanged.
 */
package net.solnofen.android.socket.response;

public class SocketConnectMessage implements SocketResponseMessage {

    @Override
    public void fillFromByteArray(byte[] data) {
    }
}
