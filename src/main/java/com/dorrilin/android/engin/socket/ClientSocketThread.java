/*
 * Owns one socket connection to a push server. The constructor connects, run reads lines and turns
 * them into packets for the observer, and other threads send packets through write. halt and write
 * synchronize on this thread object, so halt waits for a write in progress before closing the
 * socket.
 */
package com.dorrilin.android.engin.socket;

import com.dorrilin.android.engin.ClientEngineObserver;
import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.util.PKGWriter;
import com.dorrilin.protocol.util.ProtocolCacheData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

public class ClientSocketThread extends Thread {
    boolean stop;
    Socket socket = null;
    ClientEngineObserver observer = null;
    ProtocolCacheData protocolCacheData = new ProtocolCacheData();
    String host;
    int port;

    ClientSocketThread(String host, int port, ClientEngineObserver observer) throws Exception {
        this.observer = observer;
        this.host = host;
        this.port = port;
        socket = new Socket(this.host, this.port);
        // Reads time out after 20 seconds without data. The timeout surfaces as an exception in
        // run, which closes the socket and ends the thread.
        socket.setSoTimeout(1000 * 20);
    }

    /**
     * Closing the socket unblocks readLine with an exception, which ends run(). A later write()
     * throws.
     */
    public synchronized void halt() {
        stop = true;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {

        }
    }

    public void run() {
        try {
            if (observer != null) {
                observer.handleSocketThreadStart(this);
            }

            // Starts from an empty buffer, so leftover partial data is dropped.
            protocolCacheData.truncate();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;

            while (!stop) {

                String raw = in.readLine();
                // end of stream: the server closed the connection
                if (raw == null) {
                    break;
                }
                // readLine strips the line break, so it is put back before buffering. A packet may
                // span several lines, and parse is called until it yields nothing, so every
                // complete packet in the buffer is delivered.
                line = raw + "\n";

                protocolCacheData.append(line);
                while (true) {
                    List<PKG> pkgList = protocolCacheData.parse();
                    int size = pkgList.size();
                    if (size > 0) {
                        for (PKG pkg : pkgList) {
                            if (this.observer != null) {
                                this.observer.handleReceivedPkg(pkg);
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any read failure, including a timeout or the close done by halt, ends the thread
            // after closing the socket.
            try {
                socket.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Throws once halt() has been called, since no thread reads a new connection.
     */
    public synchronized void write(PKG pkg) throws Exception {
        if (stop) {
            throw new java.io.IOException("connection halted");
        }
        if (socket == null) {
            socket = new Socket(host, port);
        }
        PKGWriter.write(socket, pkg);
    }


}
