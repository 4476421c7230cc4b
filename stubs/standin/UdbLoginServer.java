/*
 * Stand-in for the UDB login server that the YY UDB open SDK (com.yy.android.udbopensdk) signs in
 * against: a sign-in service, so a plain stand-in. It listens on 127.0.0.1 (the udb.login.host and
 * udb.login.port settings point the SDK here), speaks the SDK's wire format (see
 * com.yy.android.udbopensdk.parser.UdbProtoParser and connect.ConnectorUtils: 4-byte little-endian
 * length frames of JSON, a plain key exchange, then RC4 with the exchanged key) and holds the
 * accounts that a run registers with register(). Plain JDK sockets and Gson, no Android classes.
 *
 * Messages: "ExchangeKeyReq" -> "ExchangeKeyRes" {key}; "UdbLoginReq2" (password login,
 * userTokenType 1) -> "LoginAck2" {resCode, reason, yyuid, callbackData, loginData}, with resCode 0
 * and a new access token on success, 3 for a wrong password, 97 for an unknown account and 100 for
 * a login type other than the password. Any other message is answered with result UNKNOWN.
 * The lobby's HTTP API (ApiServer) asks isValidToken() to check a login it is shown.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UdbLoginServer {

    /** UDB ids of registered accounts start above this value, below the lobby's visitor range. */
    private static final long YYUID_BASE = 50000000L;

    private static class Account {
        final long yyuid;
        final String name;
        final String password;
        String accessToken;

        Account(long yyuid, String name, String password) {
            this.yyuid = yyuid;
            this.name = name;
            this.password = password;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Account> accountsById = new HashMap<>();
    private long lastYyuid = YYUID_BASE;
    private ServerSocket server;

    /**
     * Registers an account that a run can then log in with; returns its UDB id. Registering a name
     * again keeps the first account.
     */
    public synchronized long register(String name, String password) {
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account(++lastYyuid, name, password);
            accounts.put(name, account);
            accountsById.put(account.yyuid, account);
        }
        return account.yyuid;
    }

    /** True when token is the access token that the account's latest login gave. */
    public synchronized boolean isValidToken(long yyuid, String token) {
        Account account = accountsById.get(yyuid);
        return account != null && account.accessToken != null && account.accessToken.equals(token);
    }

    /** The name the account was registered under, or null. */
    public synchronized String accountName(long yyuid) {
        Account account = accountsById.get(yyuid);
        return account == null ? null : account.name;
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free port. Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    Thread worker = new Thread(() -> serve(socket), "udb-login-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "udb-login-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /**
     * One connection: the plain key exchange, then ciphered requests until the client closes.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            JsonObject keyRequest = readFrame(in, null);
            if (keyRequest == null || !"ExchangeKeyReq".equals(str(keyRequest, "uri"))) {
                return;
            }
            byte[] key = new byte[16];
            random.nextBytes(key);
            JsonObject keyData = new JsonObject();
            keyData.addProperty("key", java.util.Base64.getEncoder().encodeToString(key));
            writeFrame(out, reply("ExchangeKeyRes", "SUCCESS", keyData), null);
            EncryptCipher cipher = new EncryptCipher(key);
            for (JsonObject request = readFrame(in, cipher); request != null; request = readFrame(in, cipher)) {
                writeFrame(out, handle(request), cipher);
            }
        } catch (IOException e) {
            // The client went away; its SDK reports the failure on its side.
        }
    }

    private JsonObject handle(JsonObject request) {
        JsonObject data = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        if ("UdbLoginReq2".equals(str(request, "uri"))) {
            return reply("LoginAck2", "SUCCESS", login(data));
        }
        return reply(str(request, "uri"), "UNKNOWN", null);
    }

    private synchronized JsonObject login(JsonObject req) {
        JsonObject ack = new JsonObject();
        ack.addProperty("callbackData", str(req, "callbackData"));
        String user = str(req, "user");
        Account account = user == null ? null : accounts.get(user);
        int tokenType = req.has("userTokenType") ? req.get("userTokenType").getAsInt() : 0;
        if (tokenType != 1) {
            return result(ack, 100, "参数错误");
        }
        if (account == null) {
            return result(ack, 97, "用户不存在");
        }
        if (!account.password.equals(str(req, "userToken"))) {
            ack.addProperty("yyuid", account.yyuid);
            return result(ack, 3, "账号或者密码错误");
        }
        account.accessToken = newToken();
        ack.addProperty("yyuid", account.yyuid);
        JsonObject loginData = new JsonObject();
        loginData.addProperty("yyid", account.yyuid);
        loginData.addProperty("udbuid", account.yyuid);
        loginData.addProperty("passport", account.name);
        loginData.addProperty("accessToken", account.accessToken);
        loginData.addProperty("accountInfo", account.name);
        ack.add("loginData", loginData);
        return result(ack, 0, "成功");
    }

    private static JsonObject result(JsonObject ack, int resCode, String reason) {
        ack.addProperty("resCode", resCode);
        ack.addProperty("reason", reason);
        return ack;
    }

    private static JsonObject reply(String uri, String result, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("uri", uri);
        msg.addProperty("result", result);
        if (data != null) {
            msg.add("data", data);
        }
        return msg;
    }

    /**
     * Reads one frame (the length and the payload both through the cipher, when there is one);
     * null at the end of the stream.
     */
    private static JsonObject readFrame(DataInputStream in, EncryptCipher cipher) throws IOException {
        byte[] head = new byte[4];
        if (!readFully(in, head)) {
            return null;
        }
        if (cipher != null) {
            cipher.decrypt(head, 0, head.length);
        }
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 0 || length > 1 << 20) {
            throw new IOException("bad frame length " + length);
        }
        byte[] payload = new byte[length];
        if (!readFully(in, payload)) {
            return null;
        }
        if (cipher != null) {
            cipher.decrypt(payload, 0, payload.length);
        }
        try {
            return new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad frame", e);
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    private static void writeFrame(OutputStream out, JsonObject msg, EncryptCipher cipher) throws IOException {
        byte[] payload = msg.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array());
        frame.write(payload);
        byte[] bytes = frame.toByteArray();
        out.write(cipher == null ? bytes : cipher.encrypt(bytes));
        out.flush();
    }

    private static String str(JsonObject obj, String name) {
        return obj.has(name) && !obj.get(name).isJsonNull() ? obj.get(name).getAsString() : null;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
