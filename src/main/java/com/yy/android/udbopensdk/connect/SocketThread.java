/*
 * Runs one request-and-reply exchange over an already open socket on a worker thread, then reports
 * the outcome on the Android main thread. run first sends a key-exchange request and polls until
 * readStream has collected one whole reply, which ConnectorUtils turns into a cipher. It then
 * frames, encrypts and sends the request bytes from socketParams, and collects the encrypted reply
 * the same way. Each frame is a 4-byte little-endian length followed by that many bytes, gathered
 * in repBuf with repIndex as the fill count; readStream, doReadAck, resizeBuffer and getProtoData
 * all share this state. handleResult turns the reply into a callback through socketParams, and the
 * finally block deregisters the connection and closes the streams and socket.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;

import com.yy.android.tools.ErrorCode;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.EncryptCipher;
import com.yy.android.udbopensdk.utils.UdbException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>
 * Description: 消息发送与返回回调工作线程
 * </p>
 *
 */
public class SocketThread implements Runnable {

    private static final String TAG = "SocketThread";

    // 返回包内容， 4 byte acklen + acklen bytes protoData
    private static final int TIME_OUT = 15 * 1000;

    /**
     * Size of the little-endian length prefix that starts every frame sent or received; the prefix
     * counts only the bytes after it, not itself.
     */
    private static final int HEAD_SIZE_LEN = 4;

    /**
     * 每次从网络读取数据的大小。
     */
    private static final int EACH_READ_SIZE = 1024;

    /**
     * 等待返回数据的最长时间（毫秒）
     */
    public static long MAX_INTERVAL = 30;

    /**
     * Static starting capacity of repBuf; resizeBuffer raises it to each new size, so later
     * buffers, including the one run allocates for the data reply, start at the largest size grown
     * so far in the process.
     */
    private static int MAX_BUFFER = 2048;

    /**
     * Reassembly buffer for one incoming frame, where indexes 0 to repIndex-1 hold valid bytes;
     * run sets it to null when it finishes, so an instance serves a single run.
     */
    private byte[] repBuf = new byte[MAX_BUFFER];

    /**
     * Number of frame bytes collected so far, the 4-byte prefix included; run resets it to 0
     * between the key reply and the data reply.
     */
    private int repIndex = 0;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread rather
     * than on the socket thread.
     */
    private Handler handler;

    private Socket socket;

    private ISocketCallBack iSocketCallBack;

    private ISocketParams socketParams;

    private ConnectorUtils connector;

    /**
     * Set by run from the key-exchange reply; until then encrypt and decrypt leave data unchanged.
     */
    private ConnectorUtils.ExchangeKeyResult exchangeKeyResult;

    /**
     * 构造函数初始化SocketThread
     *
     * @param socket         socket对象
     * @param socketParams   长链接管理类接口对象
     * @param iSocketCallBack 长链接回调接口对象
     */
    public SocketThread(Socket socket, ISocketParams socketParams, ISocketCallBack iSocketCallBack) {
        this.socket = socket;
        this.socketParams = socketParams;
        this.iSocketCallBack = iSocketCallBack;
        this.connector = new ConnectorUtils();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Appends one chunk to repBuf and returns true once repIndex equals the prefix value plus 4.
     * Example: with prefix 100 and chunks of 60 and 44 bytes, repIndex becomes 60 and then 104, so
     * only the second call returns true. The prefix is reread from offset 0 on every call.
     */
    private boolean doReadAck(byte[] buffer, int size, boolean isCipher)
            throws IOException, UdbException {
        // Grows first so the chunk fits after the bytes already held.
        resizeBuffer(repIndex + size, isCipher);
        System.arraycopy(buffer, 0,
                repBuf, repIndex, /* size */
                size);
        repIndex += size;
        int acklen = getLittleEndianInt(repBuf, 0);
        LogUtil.i(TAG, "  head length = %s , Index = %s", acklen, repIndex);
        // Makes room for the announced length; a prefix above 2 MB that exceeds the current
        // capacity makes resizeBuffer throw UdbException.
        resizeBuffer(Math.max(acklen, size), isCipher);
        if (repIndex == acklen + HEAD_SIZE_LEN) {
            return true;
        }
        return false;
    }

    /**
     * 按小端序读取int
     */
    public static int getLittleEndianInt(byte[] arr, int offset) {
        // Each shifted byte is masked so sign extension of a negative byte cannot spill into
        // higher bits; bytes 01 02 00 00 give 0x0201, which is 513.
        return (arr[offset + 0] & 0xFF) | ((arr[offset + 1] << 8) & 0xFF00)
                | ((arr[offset + 2] << 16) & 0xFF0000)
                | ((arr[offset + 3] << 24) & 0xFF000000);
    }

    /**
     * Returns the bytes after the prefix as a new array: null when repIndex is below 4, and an
     * empty array when it is exactly 4.
     */
    private byte[] getProtoData() {
        byte[] protoData;
        if ((repIndex - HEAD_SIZE_LEN) < 0) {
            protoData = null;
        } else {
            protoData = new byte[repIndex - HEAD_SIZE_LEN];
            System.arraycopy(repBuf, HEAD_SIZE_LEN, // from
                    protoData, 0, repIndex - HEAD_SIZE_LEN);
        }
        return protoData;
    }

    /**
     * Frames a payload as its length in little-endian followed by the payload; a 10-byte payload
     * gives a 14-byte array starting 0A 00 00 00.
     */
    private byte[] getWriteData(byte[] pReqData) {
        final int size = pReqData.length;
        LogUtil.i(TAG, " getWriteData length = %s ", size);
        ByteBuffer bf = ByteBuffer.allocate(HEAD_SIZE_LEN);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(size);
        bf.flip();

        // 返回包
        byte[] data = new byte[pReqData.length + HEAD_SIZE_LEN];
        System.arraycopy(bf.array(), 0, data, 0, HEAD_SIZE_LEN);
        System.arraycopy(pReqData, 0, data, HEAD_SIZE_LEN, pReqData.length);
        return data;
    }

    /**
     * Parses the reply in three stages through socketParams: ack, reply data, then result object.
     * Success is posted only when the ack result is SUCCESS and all three stages return non-null.
     * Each null stage posts its own error code, and any other ack result goes to the Result
     * overload of transMsgFail.
     */
    private void handleResult() {
        byte[] result = getProtoData();
        UdbProtoParser.TransMsgAck transMsgAck = socketParams.parseResultAck(result);
        if (transMsgAck == null) {
            transMsgFail(iSocketCallBack, ErrorCode.get(-123));
        } else {
            if (transMsgAck.result == UdbProtoParser.TransMsgAck.Result.SUCCESS) {
                UdbProtoParser.UdbProto replyData = socketParams.parseResultData(transMsgAck);
                if (replyData != null) {
                    IUdbResult udbResult = socketParams.transResultData(replyData);
                    if (udbResult != null) {
                        transMsgSuc(iSocketCallBack, udbResult);
                    } else {
                        transMsgFail(iSocketCallBack, ErrorCode.get(-125));
                    }
                } else {
                    transMsgFail(iSocketCallBack, ErrorCode.get(-124));
                }
            } else {
                transMsgFail(iSocketCallBack, transMsgAck.result);
            }
        }
    }

    /**
     * Posts a fixed error code used for a reply that did not complete before the MAX_INTERVAL
     * deadline; nothing happens without a callback.
     */
    private void networkTimeout(final ISocketCallBack iSocketCallBack) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail(ErrorCode.get(-126));
                }
            });
        }
    }

    /**
     * Only ever grows the buffer. A request above 2048*1024 bytes throws UdbException carrying the
     * size, repIndex, which phase was reading, and the first 4 buffered bytes in hex.
     */
    private void resizeBuffer(int len, boolean isCipher) throws IOException, UdbException {
        final boolean needResize = len > repBuf.length;
        LogUtil.i(TAG, String.format("resizeBuffer bytes buffer size len:%d repIndex:%d", len, repIndex));
        if (needResize) {
            if (len > 2048 * 1024) {
                // 2M
                LogUtil.i(TAG, "Expect " + len + " bytes buffer size. maybe OOM. give up");
                byte[] buff16 = new byte[4];
                System.arraycopy(repBuf, 0, buff16, 0, 4);
                throw new UdbException(String.format("too large " +
                        "buffer size(%d) repIndex(%d) read(%s) databuff_16(%s)",
                        len,
                        repIndex,
                        isCipher ? "receive data" : "receive rsa key",
                        CommonUtils.bytes2HexString(buff16)));
            }

            // Rounds up to whole EACH_READ_SIZE blocks plus spare; for example, len 2500 gives
            // (2+2)*1024 = 4096.
            int newSize = (len / EACH_READ_SIZE + 2) * EACH_READ_SIZE;
            byte[] newBuf = new byte[newSize];
            // Copies only the valid bytes, so collected data survives the swap.
            System.arraycopy(repBuf, 0, newBuf, 0, repIndex);
            repBuf = newBuf;
            MAX_BUFFER = newSize;
        }
    }

    /**
     * Maps the ack result to a code on the main thread: INVALID_PARAM and TIMEOUT each get their
     * own code, and every other value shares a third.
     */
    private void transMsgFail(final ISocketCallBack iSocketCallBack,
            final UdbProtoParser.TransMsgAck.Result result) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result == UdbProtoParser.TransMsgAck.Result.INVALID_PARAM) {
                        iSocketCallBack.onFail(ErrorCode
                                .get(-132));
                    } else if (result == UdbProtoParser.TransMsgAck.Result.TIMEOUT) {
                        iSocketCallBack.onFail(ErrorCode.get(-133));
                    } else { // UNKNOWN
                        iSocketCallBack.onFail(ErrorCode.get(-134));
                    }
                }
            });
        }
    }

    private void transMsgFail(final ISocketCallBack iSocketCallBack, final String reason) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail(reason);
                }
            });
        }
    }

    /**
     * The posted task logs how long it waited in the handler queue, then passes the result to the
     * callback together with the account data socketParams derives from it.
     */
    private void transMsgSuc(final ISocketCallBack iSocketCallBack,
            final IUdbResult iUdbResult) {
        LogUtil.i(TAG, " reqData length ,== null %s  ", iUdbResult == null);
        LogUtil.i(TAG, " ISocketCallBack  ,== null %s  ", iSocketCallBack == null);
        final long start = System.currentTimeMillis();
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, " doCallBack  ,time: %s  ",
                            System.currentTimeMillis() - start);
                    iSocketCallBack.onResult(iUdbResult, socketParams.getAccountData(iUdbResult));
                }
            });
        }
    }

    /**
     * Decrypts the range in place with the exchanged cipher; this is a no-op before a successful
     * key exchange or when no cipher is present.
     */
    protected void decrypt(byte[] data, int offset, int length) {
        if (exchangeKeyResult != null) {
            EncryptCipher encrypt = exchangeKeyResult.cipher;
            if (encrypt != null) {
                encrypt.decrypt(data, offset, length);
            }
        }
    }

    /**
     * Returns the cipher's output, or the same array unchanged when there is no key result or
     * cipher.
     */
    protected byte[] encrypt(byte[] data) {
        byte[] encrypted = data;
        if (exchangeKeyResult != null) {
            EncryptCipher encrypt = exchangeKeyResult.cipher;
            if (encrypt != null) {
                LogUtil.i(TAG, " encrypt  begin ");
                encrypted = encrypt.encrypt(data);
            }
        }
        return encrypted;
    }

    /**
     * Reads chunks of up to 1024 bytes until doReadAck reports a complete frame (true) or the
     * stream ends (false). Each read blocks for at most the socket timeout set in run and throws
     * SocketTimeoutException when that runs out.
     */
    public boolean readStream(InputStream ipStream, boolean iscrypt) throws IOException,
            UdbException {
        ByteArrayOutputStream baosServer = new ByteArrayOutputStream();
        byte[] buff = new byte[EACH_READ_SIZE];
        for (;;) {
            int len = ipStream.read(buff);
            if (len == -1) {
                LogUtil.i(TAG, " before return ");
                return false;
            }
            LogUtil.i(TAG, " readStream ");
            baosServer.write(buff, 0, len);
            if (iscrypt) {
                // Decrypts before doReadAck copies the chunk, so the length prefix is read as
                // plaintext.
                decrypt(buff, 0, len);
            }
            if (doReadAck(buff, len, iscrypt)) {
                return true;
            } else {
                baosServer.write(buff, 0, len);
            }
        }
    }

    /**
     * Sends the key request, waits for its reply, derives the cipher, sends the encrypted data
     * request, waits again, and then reports the result. Each path posts exactly one callback, and
     * the finally block always cleans up.
     */
    public void run() {
        OutputStream outputStream = null;
        InputStream ipStream = null;
        Boolean isTimeout = false;
        Boolean canExchangeKey = false;
        Boolean canSendDataReq = false;
        final long beginSendKey = System.currentTimeMillis();
        long beginSendDataReq = System.currentTimeMillis();
        try {
            // Caps each blocking read at 15 s; when it expires, the SocketTimeoutException handler
            // below posts a failure.
            socket.setSoTimeout(TIME_OUT);
            socket.setTcpNoDelay(true);
            outputStream = socket.getOutputStream();

            byte[] sendKey = getWriteData(connector.getExchangeKeyReq());
            LogUtil.i(TAG, " sendData length = %s", sendKey.length);
            outputStream.write(sendKey);
            outputStream.flush();
            // Polls available() instead of blocking, so the deadline check runs between attempts;
            // once data is present, readStream blocks until the frame is complete or the stream
            // ends.
            for (; ; ) {
                ipStream = socket.getInputStream();
                final int isize = ipStream.available();
                if (isize > 0) {
                    LogUtil.i(TAG, " ipStream size = %s", isize);
                    // A false result means the stream ended; polling then continues until the
                    // deadline.
                    if (readStream(ipStream, false)) {
                        break;
                    }
                }
                // Elapsed milliseconds since the key request are compared with MAX_INTERVAL.
                if ((System.currentTimeMillis() - beginSendKey) > MAX_INTERVAL) {
                    isTimeout = true;
                    break;
                }
            }

            // Proceeds to the key exchange only without a timeout and with at least one reply byte
            // collected.
            if (!isTimeout && repBuf != null && repIndex > 0) {
                final byte[] result = getProtoData();
                exchangeKeyResult = connector.doExchangeKey(result);
                if (exchangeKeyResult != null &&
                        exchangeKeyResult.err == ConnectReporter.ConnectErr.UNKNOWN) {
                    canExchangeKey = true;
                    // Resets the fill count and buffer so the data reply is collected from offset
                    // 0, sized by the possibly grown MAX_BUFFER.
                    repIndex = 0;
                    repBuf = null;
                    repBuf = new byte[MAX_BUFFER];
                    LogUtil.i(TAG, "parser result != null");

                    byte[] data = getWriteData(socketParams.getReqByteData());
                    outputStream = socket.getOutputStream();
                    // The whole frame, prefix included, is encrypted; the length logged below is
                    // the size before encryption.
                    outputStream.write(encrypt(data));
                    outputStream.flush();
                    canSendDataReq = true;
                    LogUtil.i(TAG, "server = %s, sendDataRequest length = %s ", socket
                            .getInetAddress().getHostAddress(), data.length);
                    beginSendDataReq = System.currentTimeMillis();
                    for (; ; ) {
                        ipStream = socket.getInputStream();
                        final int repStreamLen = ipStream.available();
                        if (repStreamLen > 0) {
                            LogUtil.i(TAG, " repStreamLen size = %s", repStreamLen);
                            if (readStream(ipStream, true)) {
                                break;
                            }
                        }
                        // The data reply gets its own MAX_INTERVAL window, measured from the
                        // moment the request was sent.
                        if ((System.currentTimeMillis() - beginSendDataReq) > MAX_INTERVAL) {
                            isTimeout = true;
                            LogUtil.e(TAG, " connect too long ,no data back remote_ip["
                                    + CommonUtils.GetPeerIP(socket) + ":"
                                    + CommonUtils.GetPeerPort(socket) + "]");
                            break;
                        }
                    }

                    if (!isTimeout) {
                        handleResult();
                    } else {
                        networkTimeout(iSocketCallBack);
                    }
                } else {
                    // Key-exchange parsing failed or returned an error, so a failure code is
                    // posted and no data request is sent.
                    transMsgFail(iSocketCallBack, ErrorCode.get(-129));
                }
            } else {
                networkTimeout(iSocketCallBack);
            }
            // Clears the shared buffer state once the exchange is over.
            repIndex = 0;
            repBuf = null;
            LogUtil.i(TAG, " finish  run ");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            transMsgFail(iSocketCallBack, ErrorCode.get(-127));
            LogUtil.i(TAG, " SocketTimeoutException :" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            transMsgFail(iSocketCallBack, ErrorCode.get(-128));
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } catch (UdbException e) {
            e.printStackTrace();
            // The failure text is "-131##" followed by the exception message.
            transMsgFail(iSocketCallBack, "-131##"
                    + e.getMessage());
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } catch (Exception e) {
            transMsgFail(iSocketCallBack, ErrorCode.get(-129));
            e.printStackTrace();
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } finally {
            // Runs on every path, removing this connection from SocketConnect before the streams
            // and socket are closed.
            SocketConnect.INSTANCE.removeConnect(socketParams);
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (ipStream != null) {
                    ipStream.close();
                }
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
