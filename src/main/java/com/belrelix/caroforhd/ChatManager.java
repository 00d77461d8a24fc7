/*
 * Owns one connected socket and frames messages on it as a 4-byte length followed by that many
 * bytes. `run()` blocks its calling thread, reading frames and posting each one to the handler as
 * `MESSAGE_READ` until an `IOException`, such as the peer closing, ends the loop. `write()` queues
 * each send on a single background thread, so sends keep their order and never block the caller.
 * `out` is only assigned inside `run()`, and `MY_HANDLE` is posted after that assignment, so the
 * receiver should start writing only after `MY_HANDLE` arrives.
 */
package com.belrelix.caroforhd;

import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Giữ socket nối hai máy: đọc tin của đối thủ đưa cho handler, gửi tin trên một luồng riêng */
public class ChatManager implements Runnable {
    private static final String TAG = "ChatManager";
    /**
     * Receivers compare `msg.what` against these two codes to tell a new connection from an
     * incoming message.
     */
    static final int MESSAGE_READ = 0x400 + 1;
    static final int MY_HANDLE = 0x400 + 2;
    private final Socket socket;
    private final Handler handler;
    /**
     * A single worker thread runs the queued writes one at a time, in submission order.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private DataOutputStream out;

    public ChatManager(Socket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            handler.obtainMessage(MY_HANDLE, this).sendToTarget();
            // mỗi tin gồm độ dài rồi các byte của nó
            while (true) {
                // `readInt` reads the big-endian length written by `writeInt` in `write`.
                // `readFully` then blocks until the whole body has arrived.
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                handler.obtainMessage(MESSAGE_READ, message).sendToTarget();
            }
        } catch (IOException e) {
            Log.d(TAG, "Mất kết nối", e);
        }
    }

    public void write(final byte[] buffer) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.writeInt(buffer.length);
                    out.write(buffer);
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Không gửi được tin", e);
                }
            }
        });
    }
}
