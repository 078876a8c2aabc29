/*
 * Contract for socket reply types that fill their own state from a raw byte array.
 */
package net.solnofen.android.socket.response;

public interface SocketResponseMessage {

    void fillFromByteArray(byte[] data);

}
